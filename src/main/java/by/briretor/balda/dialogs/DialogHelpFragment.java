/*
 * Builds a plain alert dialog with the rules under a title and a single OK button.
 */
package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;

/**
 * Shows the rules of the game.
 */
public class DialogHelpFragment extends DialogFragment {

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.help_dialog_title);
        builder.setMessage(R.string.help_dialog_message);
        // A null listener leaves the button its default behaviour, which only dismisses the
        // dialog.
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
