/*
 * Runs a single-player game in which the user plays against a solver and can spend accumulated
 * points on a hint. When the user's word is accepted, onTurn submits a solver job to a one-thread
 * executor, and the job's Result is posted through aiResultHandler back to the page's thread.
 * There onAIResult places the letter and starts the highlight, and onLetterHightlighted scores it
 * letter by letter before handing input back. useHint follows the same route with MSG_HINT, and
 * onHintResult places the hinted letter and types the word in gradually. The inherited state
 * decides what acceptInput and cancelInput do with the current word or the opponent's last word.
 */
package by.briretor.balda.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import by.briretor.balda.Log;
import by.briretor.balda.R;
import by.briretor.balda.WebSearchActivity;
import by.briretor.balda.achievement.Achievement;
import by.briretor.balda.achievement.AchievementManager;
import by.briretor.balda.dialogs.DialogForbidWordFragment;
import by.briretor.balda.dialogs.DialogOnePlayerGameFinishedFragment;
import by.briretor.balda.dialogs.DialogUseHintFragment;
import by.briretor.balda.save.GameManager;
import by.briretor.balda.save.SavedGame;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.statistics.StatisticsFacade;
import by.briretor.balda.statistics.StatisticsFacadeWrapper;
import by.briretor.balda.util.AIBalancer;
import by.briretor.balda.util.HintHandler;
import by.briretor.balda.util.PluralFormatter;
import by.briretor.balda.util.ScoreBalancer;
import by.briretor.balda.view.BulbButton;
import by.briretor.balda.view.PageContainer;
import by.briretor.balda.view.field.GameFieldView;
import by.briretor.kingsquare.processor.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class OnePlayerGame extends GamePage implements GameFieldView.HightlightAnimationListener {

    private final static String TAG = OnePlayerGame.class.getSimpleName();

    /**
     * Message codes that tell the handler whether the posted Result is the opponent's move or a
     * hint.
     */
    private final static int MSG_AI_RESULT = 1;
    private final static int MSG_HINT = 2;

    /**
     * Latest hint found by the solver. It is cleared once any word is accepted, which also stops
     * setHintWordRunnable, and it is read by isWordUsedFromHint.
     */
    private Result hint;
    /**
     * Opponent's last move, kept after the move so undo, the forbid and search actions, and the
     * per-letter highlight callbacks can refer to it.
     */
    private Result aiResult;
    private BulbButton bulbButton;
    private final HintHandler hintHandler;

    @SuppressLint("HandlerLeak")
    private final Handler aiResultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // obj is null when the solver found nothing or threw, and both result handlers check
            // for that.
            Result result = (Result) msg.obj;
            switch (msg.what) {
                case MSG_AI_RESULT:
                    onAIResult(result);
                    break;
                case MSG_HINT:
                    onHintResult(result);
                    break;
            }
        }
    };

    /**
     * Types the hint word into newWord one letter longer every 200 ms. Example: with "CA" shown
     * and hint "CAT", length 3 sets "CAT" and reposts, and the next run computes length 4 > 3 and
     * stops.
     */
    private final Runnable setHintWordRunnable = new Runnable() {

        public void run() {
            // Ends the chain once the hint is cleared, for example after a word is accepted.
            if (hint == null) {
                return;
            }

            String text = newWord.getText().toString();
            int length;
            if (TextUtils.isEmpty(text)) {
                length = 1;
            } else {
                length = text.length() + 1;
            }
            if (length <= hint.getWord().length()) {
                String newText = hint.getWord().substring(0, length);
                newWord.setText(newText);
                newWord.postDelayed(this, 200L);
            }
        }
    };

    /**
     * A single worker runs solver jobs one at a time in submission order, so a hint search and an
     * opponent move never run concurrently. It is shut down in onDestroy.
     */
    private ExecutorService solverExecutor = Executors.newFixedThreadPool(1);

    public OnePlayerGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintHandler = new HintHandler(context.getApplicationContext());
    }

    @Override
    public void onInflated() {
        super.onInflated();
        cellsView.setOnHighlightListener(this);

        bulbButton = (BulbButton) findViewById(R.id.game_extra_btn);
        // Layer types exist only from API 11, so the software layer is requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bulbButton.setLayerType(BulbButton.LAYER_TYPE_SOFTWARE, null);
        }

        bulbButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With too few points, the dialog is skipped: a statistics event is logged and a
                // toast states the points required.
                if (hintHandler.isHintAvailable()) {
                    DialogUseHintFragment dialog = new DialogUseHintFragment();
                    try {
                        dialog.show(getSupportFragmentManager(), DIALOG);
                    } catch (IllegalStateException e) {
                        // can't perform dialog - activity saved state
                    }
                } else {
                    StatisticsFacade.onEvent(getActivity(), StatisticsFacadeWrapper.HINT_EVENT,
                            StatisticsFacadeWrapper.HINT_NOT_ENOUGH_PARAM);
                    String message = getHintNotEnoughScoreMessage();
                    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public HintHandler getHintHandler() {
        return hintHandler;
    }

    /**
     * Builds the toast text from the required points and the plural form chosen for that number.
     */
    private String getHintNotEnoughScoreMessage() {
        int points = hintHandler.getRequiredPoints();
        String plural = PluralFormatter.getPlural(context, R.array.score_plurals, points);
        return context.getString(R.string.hint_not_available, points, plural);
    }

    @Override
    protected void setInputEnabled(boolean b) {
        super.setInputEnabled(b);
        // The bulb follows the rest of the input, so no hint can be requested while a solver job
        // is running.
        bulbButton.setEnabled(b);
    }
    
    public void useHint() {
        StatisticsFacade.onEvent(getActivity(), StatisticsFacadeWrapper.HINT_EVENT,
                StatisticsFacadeWrapper.HINT_USED_PARAM);
        // Clears any pending highlight, then returns to NORMAL_INPUT so the cancelInput call below
        // clears the typed word and selection rather than opening the forbid-word dialog.
        if (cellsView.isClearHighlightScheduled()) {
            cellsView.clearHighlight();
        }
        setState(GamePage.State.NORMAL_INPUT);
        // Spends the hint points and empties the bulb, then saves so the reduced points are stored
        // before the search starts.
        hintHandler.useHint();
        bulbButton.setFilled(0);
        saveGame();

        cancelInput();
        setInputEnabled(false);
        
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Result result = null;
                try {
                    Character[][] letters = cellsView.getLetters();
                    // Hints search with the HARD level's maximum length, so their length is not
                    // limited by the chosen difficulty, and no previous word is passed.
                    result = processor.solve(null, letters, SettingsManager.AILevel.HARD.getMaxLength());
                    // Passes the processor the start word and both word lists, as continueGame and
                    // startNewGame also do.
                    processor.continueGame(context.getApplicationContext(), startWord, firstPlayerWords, secondPlayerWords);
                } catch (Exception ex) {
                    Log.e(TAG, "exception occured while during AI hint", ex);
                } catch (Error e) {
                    Log.e(TAG, "error occured while during AI hint", e);
                }
                
                Message msg = aiResultHandler.obtainMessage(MSG_HINT);
                msg.obj = result;
                aiResultHandler.sendMessage(msg);
            }
        };

        solverExecutor.submit(runnable);
    }

    /**
     * Result coordinates are passed to setUserLetter and addUserInput in y, x order.
     */
    private void onHintResult(Result result) {
        hint = result;
        setInputEnabled(true);
        if (hint != null) {
            int newLetterX = hint.getX();
            int newLetterY = hint.getY();
            char letter = hint.getLetter().charAt(0);
            cellsView.setUserLetter(newLetterY, newLetterX, letter);

            // highlight first letter if possible
            int firstLetterX = hint.getWordX()[0];
            int firstLetterY = hint.getWordY()[0];
            // Pre-selected unless the first letter is the new letter itself.
            if (newLetterX != firstLetterX || newLetterY != firstLetterY) {
                cellsView.addUserInput(firstLetterY, firstLetterX);
                newWordBuffer.append(hint.getWord().charAt(0));
                Log.d(TAG, "hint: first letter highlighted");
            } else {
                Log.d(TAG, "hint: new letter is the first one, no highlight");
            }

            newWord.post(setHintWordRunnable);
        } else {
            // With no hint found, the spent points are restored, the bulb is refilled to the
            // returned fraction and a toast is shown.
            float fill = hintHandler.restore();
            bulbButton.setFilled(fill);
            Toast.makeText(context, R.string.hint_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Places the letter, starts the highlight that calls onLetterHightlighted once per letter, and
     * records the word.
     */
    private void onAIResult(Result result) {
        if (result != null) {
            aiResult = result;

            char c = aiResult.getLetter().charAt(0);
            cellsView.setLetterOnField(aiResult.getX(), aiResult.getY(), c);
            cellsView.highlight(aiResult.getWordX(), aiResult.getWordY());
            secondPlayerWords.add(aiResult.getWord());

            invalidateScore();
            // The saved score already includes the word, because the field only grows as letters
            // are highlighted. Example: score 10 and a 5-letter word save 15 while 10 is still
            // shown.
            saveGame(secondPlayerScore + aiResult.getWord().length());
        } else {
            // With no move found, input and the feather go back to the user.
            setInputEnabled(true);
            animateFeathers(featherSecondPlayer, featherFirstPlayer);
            Toast.makeText(context, R.string.nothing_found_toast, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Undoes the AI move: the word is taken back off its list, its length off its score, and its
     * letter removed before the device moves again.
     */
    @Override
    public void giveTurnAgain() {
        if (aiResult != null) {
            secondPlayerScore -= aiResult.getWord().length();
            secondPlayerWords.remove(aiResult.getWord());
            invalidateScore();
            cellsView.removeLetterOnField(aiResult.getX(), aiResult.getY());
        }
        giveTurn();
    }

    @Override
    public void cancelInput() {
        // NORMAL_INPUT and NOT_FOUND discard the typed word. AI_TURN offers to forbid the
        // opponent's last word.
        switch (state) {
            case NORMAL_INPUT:
            case NOT_FOUND:
                newWord.setText("");
                cellsView.clearSelection();
                break;

            case AI_TURN:
                if (aiResult != null) {
                    DialogForbidWordFragment dialog = new DialogForbidWordFragment(this, aiResult.getWord());
                    dialog.show(getSupportFragmentManager(), DIALOG);
                }
                break;

            default:
                break;
        }
    }

    /**
     * True only if the user's letter sits where the hint put its letter (the Point's y against the
     * hint's x) and the word equals the hint word. This keeps hinted words from earning hint
     * points.
     */
    private boolean isWordUsedFromHint(String word) {
        boolean result = false;
        if (hint != null) {
            Point selectedCell = cellsView.getUserLetterCoords();
            if (selectedCell != null && hint.getX() == selectedCell.y && hint.getY() == selectedCell.x) {
                result = word.equals(hint.getWord());
            }
        }
        return result;
    }

    @Override
    public void acceptInput() {

        switch (state) {
            case NORMAL_INPUT:
                String word = getInputWord();
                // A null word from getInputWord does nothing.
                if (word != null) {
                    if (processor.isAcceptableIncludingUserDictionary(getContext().getApplicationContext(), word)) {
                        // A word scores its length, and the same number feeds the hint meter
                        // unless the word came from the hint.
                        int score = word.length();
                        if (!isWordUsedFromHint(word)) {
                            float fill = hintHandler.handleScore(score);
                            bulbButton.setFilled(fill);
                        }
                        // Clears the hint so the typing runnable stops and later words earn hint
                        // points again.
                        hint = null;

                        firstPlayerWords.add(word);
                        cellsView.confirm();
                        firstPlayerScore += score;
                        invalidateScore();
                        giveTurn(word);
                    } else {
                        // In NOT_FOUND, the next accept adds the word through addNewWord and
                        // cancel clears it.
                        setState(State.NOT_FOUND);
                        String message = context.getString(R.string.word_not_found_toast, word);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case NOT_FOUND:
                word = getInputWord();
                addNewWord(word);
                break;

            // After the opponent's move, accept opens a web search for the opponent's word.
            case AI_TURN:
                if (aiResult != null) {
                    Intent intent = new Intent(getActivity(), WebSearchActivity.class);
                    intent.putExtra("by.briretor.kingsquare.WORD", aiResult.getWord());
                    getActivity().startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the solver thread. It caps the opponent's word length from the AI level, the user's
     * words, both scores and the empty cells.
     */
    private int getMaxWordLength() {
        SettingsManager.AILevel level = settings.getAILevel();
        int emptyCells = getEmptyCellsCount();

        int length = AIBalancer.getMaxWordLength(level, firstPlayerWords, firstPlayerScore, secondPlayerScore, emptyCells);
        Log.d(TAG, "max AI word length = " + length);

        return length;
    }

    @Override
    protected void onTurn(final String word) {
        cellsView.clearSelection();
        cellsView.clearFocus();
        // Input stays disabled until onLetterHightlighted finishes the opponent's word or
        // onAIResult reports nothing found.
        setInputEnabled(false);

        animateFeathers(featherFirstPlayer, featherSecondPlayer);
        // do the async call to processor.solve()
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Result result = null;
                try {
                    Character[][] letters = cellsView.getLetters();
                    result = processor.solve(word, letters, getMaxWordLength());
                } catch (Exception ex) {
                    Log.e(TAG, "exception occured while during AI turn", ex);
                } catch (Error e) {
                    Log.e(TAG, "error occured while during AI turn", e);
                }
                
                Message msg = aiResultHandler.obtainMessage(MSG_AI_RESULT);
                msg.obj = result;
                aiResultHandler.sendMessage(msg);
            }
        };

        solverExecutor.submit(runnable);
    }

    @Override
    public void animateTo(Class<? extends Page> clazz, PageContainer.Direction direction, Bundle data) {
        super.animateTo(clazz, direction, data);
        // The streak survives only a move to the used-words page.
        if (clazz != UsedWordsPage.class) {
            AchievementManager.stopStreak();
        }
    }

    /**
     * Shows each tutorial string once, in order, one per game start or continue. The counter is
     * stored before the 1.5 s delay. Example: with 3 strings and a count of 0, hints[0] is shown
     * and 1 is stored, and from a count of 3 on nothing is shown.
     */
    private void showHintTutorialIfNeeded() {
        final int count = settings.getHintTutorials();
        final String[] hints = getContext().getResources().getStringArray(R.array.hint_tell_news);

        if (count < hints.length) {
            settings.setHintTutorials(count + 1);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    showHintTutorial(hints[count]);
                }
            }, 1500);
        }
    }

    private void showHintTutorial(String hint) {
        Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
        // Wobbles the bulb between -7 and 7 degrees about its centre. With 8 reversing repeats
        // there are 9 passes of 80 ms, about 720 ms in all.
        Animation rotate = new RotateAnimation(-7, 7, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setDuration(80);
        rotate.setRepeatCount(8);
        rotate.setRepeatMode(Animation.REVERSE);
        bulbButton.startAnimation(rotate);
    }

    @Override
    protected void continueGame(SavedGame game) {
        super.continueGame(game);
        processor.continueGame(context.getApplicationContext(), startWord, firstPlayerWords, secondPlayerWords);
        resetFeathers();
        // Restores the saved hint points and shows the resulting fill from the start.
        float fill = hintHandler.resume(game.getHintPoints());
        bulbButton.setFilledFromStart(fill);
        AchievementManager.resumeStreak();
        showHintTutorialIfNeeded();
    }

    @Override
    protected void startNewGame(String word) {
        // Hint points are reset before the superclass sets up the new game.
        float fill = hintHandler.start();
        bulbButton.setFilledFromStart(fill);
        super.startNewGame(word);
        processor.continueGame(context.getApplicationContext(), startWord, firstPlayerWords, secondPlayerWords);
        resetFeathers();
        AchievementManager.resumeStreak();
        showHintTutorialIfNeeded();
    }

    private void resetFeathers() {

        featherFirstPlayer.clearAnimation();
        featherSecondPlayer.clearAnimation();

        featherFirstPlayer.setVisibility(View.VISIBLE);
        // The user moves first, so only the user's feather is visible.
        featherSecondPlayer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running solver job and drops queued ones.
        solverExecutor.shutdownNow();
    }

    /**
     * Called once per highlighted letter of the opponent's word. It shows the prefix and adds one
     * point each time. Example: "CAT" at index 0 shows "C", and at index 2 shows "CAT".
     */
    @Override
    public void onLetterHightlighted(int index) {
        if (aiResult == null || aiResult.getWord() == null) {
            return;
        }

        String s = aiResult.getWord().subSequence(0, index + 1).toString();
        newWord.setText(s);
        secondPlayerScore++;
        invalidateScore();

        // first condition means 'last highlighted letter'
        if (index == aiResult.getWord().length() - 1 && !checkIfGameFinished()) {
            animateFeathers(featherSecondPlayer, featherFirstPlayer);
            setInputEnabled(true);
            setState(State.AI_TURN);
        }
    }

    @Override
    public void onLetterHightlightCompleted() {
    }

    @Override
    protected boolean isSinglePlayerMode() {
        return true;
    }

    @Override
    protected GameManager.Turn getTurn() {
        return GameManager.Turn.FIRST_PLAYER;
    }

    /**
     * The parameter shadows the field, so the caller's score is saved together with the current
     * hint points.
     */
    @Override
    protected void saveGame(int secondPlayerScore) {
        GameManager.getInstance().saveGameAsync(
                context,
                cellsView.getLetters(),
                startWord,
                firstPlayerWords,
                secondPlayerWords,
                firstPlayerScore,
                secondPlayerScore,
                isSinglePlayerMode(),
                getTurn(),
                hintHandler.getHintPoints());
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onGameFinished() {
        Context appContext = getContext().getApplicationContext();
        SettingsManager.AILevel level = settings.getAILevel();
        int points;
        
        // A win scores through ScoreBalancer for the AI level, and a draw or loss submits the raw
        // score. Nothing is submitted if the dictionary was edited.
        if (firstPlayerScore > secondPlayerScore) {
            points = ScoreBalancer.getScore(firstPlayerScore, level);
        } else {
            points = firstPlayerScore;
        }
        if (!wasDictionaryEdited) {
            AchievementManager.saveGameScore(appContext, points);
        } else {
            Log.w(TAG, "dictionary was edited, score not submitted");
        }
        
        Achievement achieve;
        // Logs the outcome with the level and asks AchievementManager for an achievement, which
        // may be null.
        if (firstPlayerScore > secondPlayerScore) {
            StatisticsFacade.onEvent(getActivity(), StatisticsFacadeWrapper.GAME_RESULT, level.toString(),
                    StatisticsFacadeWrapper.GAME_RESULT_WIN);
            achieve = AchievementManager.onVictory(appContext, firstPlayerWords);
        } else if (firstPlayerScore == secondPlayerScore) {
            StatisticsFacade.onEvent(getActivity(), StatisticsFacadeWrapper.GAME_RESULT, level.toString(),
                    StatisticsFacadeWrapper.GAME_RESULT_DRAW);
            achieve = AchievementManager.onDrawGame(appContext);
        } else {
            StatisticsFacade.onEvent(getActivity(), StatisticsFacadeWrapper.GAME_RESULT, level.toString(),
                    StatisticsFacadeWrapper.GAME_RESULT_LOSS);
            achieve = AchievementManager.onLoss(appContext);
        }
        
        if (achieve != null) {
            StatisticsFacade.onEvent(getActivity(), StatisticsFacadeWrapper.ACHIEVEMENT_EVENT,
                    achieve.getType().toString());
        }

        try {
            DialogOnePlayerGameFinishedFragment dialog = DialogOnePlayerGameFinishedFragment.newInstance(achieve, firstPlayerScore, secondPlayerScore);
            dialog.show(getSupportFragmentManager(), DIALOG);
        } catch (IllegalStateException e) {
            // can't perform dialog - activity saved state
        }
        
    }
}
