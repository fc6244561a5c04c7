/*
 * Announces the result of a two-player game and offers a new game or a return to the menu. A draw
 * shows the shared score. Otherwise, the title announces a win and the message names the higher
 * scorer, taking the name from settings, together with that score. The game page and both scores
 * come from the constructor and are kept in final fields for the button handlers.
 */
package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;
import by.briretor.balda.pages.GamePage;
import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.view.PageContainer;

public class DialogTwoPlayerGameFinishedFragment extends DialogFragment {

    private final int firstScore;
    private final int secondScore;
    private final GamePage gamePage;

    /** Used by the system to bring the dialog back after a restart; onCreate then closes it. */
    public DialogTwoPlayerGameFinishedFragment() {
        this(null, 0, 0);
    }

    public DialogTwoPlayerGameFinishedFragment(GamePage page, int firstScore, int secondScore) {
        gamePage = page;
        this.firstScore = firstScore;
        this.secondScore = secondScore;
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
        // Equal scores mean a draw, and the message carries the shared score.
        if (firstScore == secondScore) {
            builder.setTitle(R.string.draw_title);
            builder.setMessage(getString(R.string.draw_message, firstScore));
        } else {
            builder.setTitle(R.string.win_title);
            // firstScore belongs to player one and secondScore to player two. For example, 20
            // against 17 names player one with 20, and 9 against 14 names player two with 14.
            String winnerName = firstScore > secondScore ?
                    SettingsManager.getInstance(getActivity().getApplicationContext()).getPlayer1Name() :
                    SettingsManager.getInstance(getActivity().getApplicationContext()).getPlayer2Name();
            int score = Math.max(firstScore, secondScore);
            String message = getString(R.string.win_message_with_name, winnerName, score);
            builder.setMessage(message);
        }
        // Yes starts a new game on the same page. No slides back to the menu page to the left.
        return builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gamePage.startNewGame();
            }
        })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gamePage.animateTo(MenuPage.class, PageContainer.Direction.LEFT);
                    }
                })
                .create();
    }
}
