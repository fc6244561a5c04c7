package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;
import by.briretor.balda.pages.GamePage;
import by.briretor.kingsquare.processor.BlackListManager;

/**
 * Offers to forbid the word the device has just played. Yes puts the word on the black list and
 * lets the device take its move again; no only closes the dialog.
 */
public class DialogForbidWordFragment extends DialogFragment {
    private final GamePage gamePage;
    private final String word;

    /** Used by the system to bring the dialog back after a restart; onCreate then closes it. */
    public DialogForbidWordFragment() {
        this(null, null);
    }

    public DialogForbidWordFragment(GamePage gamePage, String word) {
        this.gamePage = gamePage;
        this.word = word;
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
        builder.setTitle(R.string.forbid_word_title);
        builder.setMessage(getString(R.string.forbid_word_message, word));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BlackListManager.getInstance(getActivity().getApplicationContext()).add(word);
                // The forbid and meaning buttons of the device's move no longer apply.
                gamePage.setState(GamePage.State.NORMAL_INPUT);
                gamePage.giveTurnAgain();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
