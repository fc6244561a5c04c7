package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.GameActivity;
import by.briretor.balda.R;

/**
 * Asks whether to leave the game. Yes hands the exit to the GameActivity host, which may show an
 * ad first; no just closes the dialog.
 */
public class DialogExitFragment extends DialogFragment {

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.exit_dialog_title);
        builder.setMessage(R.string.exit_dialog_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((GameActivity) getActivity()).wantToExit();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
