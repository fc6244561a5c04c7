/*
 * Shows the end-of-game result for a one-player game against the device. It then offers a new game
 * or a return to the menu. newInstance packs the optional achievement and both scores into the
 * fragment arguments. onCreateDialog reads them back and chooses a win, lose or draw text. When an
 * achievement is present, it names the achievement and shows its icon. After a win, onDismiss may
 * show a vote offer and makes the menu skip its ad once.
 */
package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import by.briretor.balda.GameActivity;
import by.briretor.balda.R;
import by.briretor.balda.achievement.AchieveType;
import by.briretor.balda.achievement.Achievement;
import by.briretor.balda.achievement.AchievementManager;
import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.pages.OnePlayerGame;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.util.PluralFormatter;
import by.briretor.balda.util.ScoreBalancer;
import by.briretor.balda.view.PageContainer;

public class DialogOnePlayerGameFinishedFragment extends DialogFragment {
    private static final String ACHIEVE = "achieve";
    private static final String FIRST_SCORE = "first_score";
    private static final String SECOND_SCORE = "second_score";

    /**
     * The achievement is stored by its AchieveType ordinal, so it can be rebuilt from the
     * arguments. A null achievement simply leaves that key out.
     */
    public static DialogOnePlayerGameFinishedFragment newInstance(Achievement achieve, int firstScore, int secondScore) {
        DialogOnePlayerGameFinishedFragment dialog = new DialogOnePlayerGameFinishedFragment();

        Bundle args = new Bundle();
        if (achieve != null) {
            args.putInt(ACHIEVE, achieve.getType().ordinal());
        }
        args.putInt(FIRST_SCORE, firstScore);
        args.putInt(SECOND_SCORE, secondScore);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        final int firstScore = args.getInt(FIRST_SCORE);
        final int secondScore = args.getInt(SECOND_SCORE);

        final Achievement achieve;
        // -1 is the default for a missing key and means there is no achievement. Any stored
        // ordinal is 0 or more.
        int achieveIndex = args.getInt(ACHIEVE, -1);
        if (achieveIndex >= 0) {
            AchieveType achieveType = AchieveType.values()[achieveIndex];
            achieve = AchievementManager.getAchievement(achieveType);
        } else {
            achieve = null;
        }

        final AlertDialog.Builder builder = new GameDialogBuilder(getActivity());
        if (achieve == null) {
            // firstScore is the player's score and secondScore the opponent's. For example, 12
            // against 15 selects the lose text with 12 in it.
            if (firstScore < secondScore) {
                builder.setTitle(R.string.lose_title);
                builder.setMessage(getString(R.string.lose_message, firstScore));
            } else if (firstScore > secondScore) {
                final SettingsManager.AILevel level = SettingsManager.getInstance(getActivity().getApplicationContext()).getAILevel();
                // The displayed reward is derived from the letter score and the AI level by
                // ScoreBalancer. PluralFormatter then chooses the matching plural word for that
                // count.
                final int points = ScoreBalancer.getScore(firstScore, level);
                final String pluralPoints = PluralFormatter.getPlural(getActivity(), R.array.score_plurals, points);
                String message;
                // EASY shows only the letter score and points word. NORMAL and HARD also show the
                // converted points and a plural word for the letters.
                switch (level) {
                    case EASY:
                        message = getString(R.string.win_message_easy, firstScore, pluralPoints);
                        break;
                    case NORMAL:
                        String pluralLettersNormal = PluralFormatter.getPlural(getActivity(), R.array.letters_plurals, firstScore);
                        message = getString(R.string.win_message_normal, points, pluralPoints, firstScore, pluralLettersNormal);
                        break;
                    case HARD:
                        String pluralLettersHard = PluralFormatter.getPlural(getActivity(), R.array.letters_plurals, firstScore);
                        message = getString(R.string.win_message_hard, points, pluralPoints, firstScore, pluralLettersHard);
                        break;
                    default:
                        // Fallback for any other level, formatted with the letter score alone.
                        message = getString(R.string.win_message_easy, firstScore);
                        break;
                }
                builder.setTitle(R.string.win_title);
                // The win texts are passed through Html.fromHtml, so they may contain markup. The
                // lose and draw texts are set as plain strings.
                builder.setMessage(Html.fromHtml(message));
            } else {
                builder.setTitle(R.string.draw_title);
                builder.setMessage(getString(R.string.draw_message, firstScore));
            }
        } else {
            // With an achievement, the icon is shown and the message names it. The AI-level
            // scoring text is not used in this case.
            builder.setIcon(achieve.getIcon());
            if (firstScore < secondScore) {
                builder.setTitle(R.string.lose_title);
                builder.setMessage(getString(R.string.lose_message_achieve,
                        achieve.getName(), firstScore));
            } else if (firstScore > secondScore) {
                builder.setTitle(R.string.win_title);
                builder.setMessage(getString(R.string.win_message_achieve,
                        achieve.getName(), firstScore));
            } else {
                builder.setTitle(R.string.draw_title);
                builder.setMessage(getString(R.string.draw_message_achieve,
                        achieve.getName(), firstScore));
            }
        }
        // The host must be a GameActivity whose page container holds a OnePlayerGame page. Both
        // buttons act on that page.
        final GameActivity activity = (GameActivity) getActivity();
        final OnePlayerGame gamePage = (OnePlayerGame) activity.getPageContainer().getPage(OnePlayerGame.class);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gamePage.startNewGame();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gamePage.animateTo(MenuPage.class, PageContainer.Direction.LEFT);
            }
        });
        return builder.create();
    }

    /**
     * Runs whenever the dialog closes, including through either button. Everything is skipped once
     * the fragment has no activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            Bundle args = getArguments();
            if (args != null) {
                int firstScore = args.getInt(FIRST_SCORE);
                int secondScore = args.getInt(SECOND_SCORE);
                // The vote offer follows only a win, is never made once accepted, and stops once
                // the offered count reaches 5.
                if (firstScore > secondScore) {
                    Context ctx = getActivity().getApplicationContext();
                    SettingsManager settings = SettingsManager.getInstance(ctx);
                    int count = settings.getVoteOfferedCount();
                    if (!settings.isVoteOfferAccepted() && count < 5) {
                        settings.incrementExitsCount();
                        DialogVoteOfferFragmentAfterGame voteDialog = new DialogVoteOfferFragmentAfterGame();
                        voteDialog.show(getFragmentManager(), "dialog");
                        GameActivity activity = (GameActivity) getActivity();
                        MenuPage menuPage = (MenuPage) activity.getPageContainer().getPage(MenuPage.class);
                        // The menu's next ad is suppressed once when the vote dialog is shown.
                        menuPage.skipAdOnce();
                    }
                }
            }
        }
    }

    /**
     * Builder that remembers any custom view passed to setView. After that, a title set through
     * setTitle(CharSequence) is written into the view's game_finished_dialog_text instead of the
     * dialog's title bar. Before a view is set, titles take the normal path.
     */
    private static class GameDialogBuilder extends AlertDialog.Builder {
        private View view;

        public GameDialogBuilder(Context ctx) {
            super(ctx);
        }

        @Override
        public AlertDialog.Builder setView(View view) {
            this.view = view;
            return super.setView(view);
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            if (view == null) {
                return super.setTitle(title);
            } else {
                TextView text = (TextView) view.findViewById(R.id.game_finished_dialog_text);
                text.setText(title);
                return this;
            }
        }
    }
}
