/*
 * Builds a yes/no alert asking whether to sign out of Play Games. Yes calls signOut() on the host
 * activity; no just closes the dialog.
 */
package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.GameActivity;
import by.briretor.balda.R;

/**
 * Asks whether to sign out of Play Games; yes signs out through the GameActivity host.
 */
public class DialogSignOutFragment extends DialogFragment {

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.sign_out_dialog_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            // The host from getActivity() is cast to GameActivity, so the dialog must be shown
            // from a GameActivity for yes to work.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((GameActivity) getActivity()).signOut();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
