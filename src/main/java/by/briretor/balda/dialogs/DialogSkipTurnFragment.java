package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;
import by.briretor.balda.pages.GamePage;

/**
 * Asks whether to skip the turn; yes gives the turn to the other player on the page from the
 * constructor.
 */
public class DialogSkipTurnFragment extends DialogFragment {
    private final GamePage gamePage;

    /** Used by the system to bring the dialog back after a restart; onCreate then closes it. */
    public DialogSkipTurnFragment() {
        this(null);
    }

    public DialogSkipTurnFragment(GamePage gamePage) {
        this.gamePage = gamePage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brought back by the system after a restart: what it was given is gone, so it closes.
        if (gamePage == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.skip_turn_dialog_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gamePage.giveTurn();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
