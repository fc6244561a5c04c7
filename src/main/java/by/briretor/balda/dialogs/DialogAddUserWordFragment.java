/*
 * Asks the player whether a word that was not found should be added to their own dictionary. The
 * fragment holds the game page and the word from its constructor, and each button drives that page
 * directly. Yes marks the dictionary as edited, stores the word, and accepts the move. No cancels
 * the move. The neutral button opens a web search for the word's meaning.
 */
package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;
import by.briretor.balda.WebSearchActivity;
import by.briretor.balda.achievement.AchievementManager;
import by.briretor.balda.pages.GamePage;
import by.briretor.kingsquare.processor.WordProcessor;

public class DialogAddUserWordFragment extends DialogFragment {
    private final GamePage gamePage;
    private final String word;

    /** Used by the system to bring the dialog back after a restart; onCreate then closes it. */
    public DialogAddUserWordFragment() {
        this(null, null);
    }

    public DialogAddUserWordFragment(GamePage gamePage, String word) {
        this.word = word;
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
        builder.setTitle(R.string.word_not_found_title);
        String message = getString(R.string.word_not_found_message, word);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The page is flagged as edited even when the fragment is detached and the word is
                // not stored.
                gamePage.setWasDictionaryEdited(true);
                // The application context is needed for the achievement and the dictionary, so
                // both steps are skipped when the fragment has no activity.
                if (getActivity() != null) {
                    AchievementManager.handleWordAdded(getActivity().getApplicationContext());
                    // The word is stored before acceptInput runs, so the word is already in the
                    // user dictionary when the move is accepted.
                    WordProcessor.getInstance().addUserWord(getActivity().getApplicationContext(), word);
                }
                // Whichever branch runs, the page always ends up back in NORMAL_INPUT.
                gamePage.setState(GamePage.State.NORMAL_INPUT);
                gamePage.acceptInput();
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The pending move is cancelled before the state is reset, the reverse of the Yes
                // order.
                gamePage.cancelInput();
                gamePage.setState(GamePage.State.NORMAL_INPUT);
                dismiss();
            }
        });
        builder.setNeutralButton(R.string.search_meaning_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), WebSearchActivity.class);
                // WebSearchActivity receives the word under this extra key. This branch leaves the
                // game page's state untouched.
                intent.putExtra("by.briretor.kingsquare.WORD", word);
                getActivity().startActivity(intent);
            }
        });
        return builder.create();
    }
}
