/*
 * Base page for the word game on a letter grid, shared by the single- and two-player pages.
 * onInflated binds the field, keyboard, buttons and score views and registers this page as their
 * listener. Letters picked on the field are appended to newWordBuffer and mirrored in newWord;
 * getInputWord validates the result before subclasses act in acceptInput. A turn flows through
 * giveTurn, which either ends the game on a full board or restarts the countdown and calls onTurn.
 * The countdown is paused on page change, loss of window focus and onStop, and resumed when focus
 * or the page returns; games are saved and deleted through GameManager.
 */
package by.briretor.balda.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import by.briretor.balda.Log;
import by.briretor.balda.R;
import by.briretor.balda.dialogs.DialogAddUserWordFragment;
import by.briretor.balda.dialogs.DialogSkipTurnFragment;
import by.briretor.balda.save.GameManager;
import by.briretor.balda.save.SavedGame;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.util.CountDownTimerPausable;
import by.briretor.balda.view.KeyboardAnimator;
import by.briretor.balda.view.KeyboardView;
import by.briretor.balda.view.PageContainer.Direction;
import by.briretor.balda.view.field.GameFieldView;
import by.briretor.kingsquare.processor.WordProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All descendants handle the timer automatically (pause/resume it).
 */
public abstract class GamePage extends Page implements GameFieldView.OnEmptyPositionClickListener,
    GameFieldView.OnFocusListener, KeyboardView.OnKeyPressedListener, GameFieldView.SelectionListener {

    /**
     * Keys read from the Bundle in onPrepare: START_NEW_GAME with an optional EXTRA_START_WORD, or
     * CONTINUE_GAME.
     */
    public static final String EXTRA_START_WORD = "extra_start_word";
    public static final String START_NEW_GAME = "start_new_game";
    public static final String CONTINUE_GAME = "continue_game";

    /**
     * A word longer than this is not offered to the add-word dialog; addNewWord shows a toast
     * instead.
     */
    private static final int MAX_RUSSIAN_WORD_LENGTH = 24;
    /**
     * Length in milliseconds of each feather fade in animateFeathers.
     */
    private static final int FEATHER_ANIMATION_DURATION = 600;

    private static final String TAG = GamePage.class.getSimpleName();
    private static final String FORMAT = "%02d:%02d";

    /**
     * Remaining seconds at or below which the timer text turns red.
     */
    private static final int TIME_WARN = 5;

    protected final WordProcessor processor = WordProcessor.getInstance();
    protected GameFieldView cellsView;
    private TextView firstPlayerName;
    private TextView firstPlayerScoreText;
    protected View featherFirstPlayer;
    private TextView secondPlayerScoreText;
    protected View featherSecondPlayer;

    protected int firstPlayerScore;
    protected int secondPlayerScore;

    private KeyboardAnimator keyboardAnimator;
    private Button cancel;
    private Button accept;
    private Button skip;

    protected TextView newWord;
    /**
     * Letters selected on the field, appended by onSelection and emptied by onClear and
     * startNewGame.
     */
    protected StringBuilder newWordBuffer;
    /**
     * Cell last tapped in onEmptyPositionClick; onKeyPressed writes the typed letter there.
     */
    private Point selectedCell;

    /**
     * Both lists are created as ArrayList, which the casts in showUsedWordsList depend on.
     */
    protected final List<String> firstPlayerWords;
    protected final List<String> secondPlayerWords;

    /**
     * Null when no countdown runs or the timeout setting is off; startTimer replaces it and
     * onFinish clears it.
     */
    private CountDownTimerPausable timer;
    private TextView timerText;

    protected String startWord;
    protected State state;
    protected final SettingsManager settings;
    /**
     * Reset to false by every new game; set from outside through setWasDictionaryEdited.
     */
    protected boolean wasDictionaryEdited;

    public GamePage(Context context, AttributeSet attrs) {
        super(context, attrs);

        state = State.NORMAL_INPUT;
        newWordBuffer = new StringBuilder();
        firstPlayerWords = new ArrayList<String>();
        secondPlayerWords = new ArrayList<String>();
        wasDictionaryEdited = false;
        settings = SettingsManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void onInflated() {
        // Every later method that touches views assumes these bindings are already made.
        cellsView = (GameFieldView) findViewById(R.id.game_cells_view);
        cellsView.setOnEmptyPositionClickListener(this);
        cellsView.setOnFocusListener(this);
        cellsView.setSelectionListener(this);

        firstPlayerName = (TextView) findViewById(R.id.game_first_player_name);
        firstPlayerScoreText = (TextView) findViewById(R.id.game_first_player_score);
        secondPlayerScoreText = (TextView) findViewById(R.id.game_second_player_score);

        newWord = (TextView) findViewById(R.id.game_new_word);
        KeyboardView keyboard = (KeyboardView) findViewById(R.id.game_keyboard);
        keyboard.setOnKeyPressedListener(this);
        View bottomButtonsPanel = findViewById(R.id.game_buttons_panel);
        View newWordPanel = findViewById(R.id.game_new_word_panel);
        keyboardAnimator = new KeyboardAnimator(keyboard, bottomButtonsPanel, newWordPanel);

        cancel = (Button) findViewById(R.id.game_cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelInput();
            }
        });
        accept = (Button) findViewById(R.id.game_accept_btn);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInput();
            }
        });

        Button menu = (Button) findViewById(R.id.game_menu_btn);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateTo(MenuPage.class, Direction.LEFT);
            }
        });

        skip = (Button) findViewById(R.id.game_skip_btn);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DialogSkipTurnFragment dialog = new DialogSkipTurnFragment(GamePage.this);
                    dialog.show(getSupportFragmentManager(), "dialog");
                } catch (IllegalStateException e) {
                    // the dialog cannot be shown at the moment
                }
            }
        });

        Button wordsList = (Button) findViewById(R.id.game_used_btn);
        wordsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUsedWordsList();
            }
        });

        featherFirstPlayer = findViewById(R.id.game_first_player_feather);
        featherSecondPlayer = findViewById(R.id.game_second_player_feather);

        timerText = (TextView) findViewById(R.id.game_timer);
    }

    public void setWasDictionaryEdited(boolean wasDictionaryEdited) {
        this.wasDictionaryEdited = wasDictionaryEdited;
    }

    /**
     * Null input is ignored.
     */
    protected void addNewWord(String newWordText) {// Unknown word found: ask to go to the add word page
        if (newWordText != null) {
            if (newWordText.length() <= MAX_RUSSIAN_WORD_LENGTH) {
                DialogAddUserWordFragment dialog = new DialogAddUserWordFragment(this, newWordText);
                dialog.show(getSupportFragmentManager(), "dialog");
            } else {// too long to store: just show error
                Context context = getContext().getApplicationContext();
                Toast.makeText(context, R.string.word_not_found_too_long, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Locks or unlocks the field and the skip, accept and cancel buttons together; used to freeze
     * the board when the game ends.
     */
    protected void setInputEnabled(boolean enabled) {
        cellsView.setEnabled(enabled);
        skip.setEnabled(enabled);
        accept.setEnabled(enabled);
        cancel.setEnabled(enabled);
    }

    /**
     * Passes the start word, both word lists and both display names to the used-words page; in
     * single-player mode the second name is the device name.
     */
    private void showUsedWordsList() {
        Bundle data = new Bundle();
        data.putString("start_word", startWord);
        data.putStringArrayList("user_words", (ArrayList<String>) firstPlayerWords);
        data.putStringArrayList("ai_words", (ArrayList<String>) secondPlayerWords);
        data.putString("user_1_name", settings.getPlayer1Name());
        data.putString("user_2_name", isSinglePlayerMode() ? settings.getDeviceName() : settings
                        .getPlayer2Name());
        animateTo(UsedWordsPage.class, Direction.RIGHT, data);
    }

    /**
     * Saves the board, start word, word lists, scores, mode and turn in the background; the
     * parameter lets a caller store a second-player score other than secondPlayerScore.
     */
    protected void saveGame(int scoreSecondPlayer) {
        GameManager.getInstance().saveGameAsync(context, cellsView.getLetters(), startWord, firstPlayerWords,
                        secondPlayerWords, firstPlayerScore, scoreSecondPlayer, isSinglePlayerMode(), getTurn());
    }

    protected void saveGame() {
        saveGame(secondPlayerScore);
    }

    /**
     * Returns the built word, or null when it is rejected. Checks run in order: an empty buffer
     * gives null without a message, then the letter placed this turn must be part of the word,
     * then the word must differ from the start word and from every word in both lists. Each
     * rejection after the first shows a toast.
     */
    protected String getInputWord() {
        String word = newWordBuffer.toString();
        if (TextUtils.isEmpty(word)) {// EMPTY
            word = null;
        } else if (!cellsView.isNewLetterUsed()) {// ERROR: letter is not used
            Character letter = cellsView.getUserLetter();
            if (letter != null) {
                String message = context.getString(R.string.game_input_error_letter_not_used, letter.toString());
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            word = null;
        } else if (word.equals(startWord) || firstPlayerWords.contains(word) || secondPlayerWords.contains(word)) {// ERROR: word
                                                                                                                   // was used
            Toast.makeText(getActivity(), R.string.already_used, Toast.LENGTH_SHORT).show();
            word = null;
        }
        return word;
    }

    /**
     * Uses to give a turn to someone.
     * Method manages the timer automatically.
     */
    protected final void giveTurn(String aiWord) {
        // On a full board the game ends and input is disabled; otherwise the timer restarts before
        // the subclass handles the turn, so every turn gets the full timeout.
        if (!checkIfGameFinished()) {
            startTimer();
            onTurn(aiWord);
        } else {
            setInputEnabled(false);
        }
    }

    /**
     * Uses to give a turn to someone.
     * Method manages the timer automatically.
     */
    public void giveTurn() {
        // Also called from the timer's onFinish, so a timeout passes the turn with no AI word.
        giveTurn(null);
    }

    protected static void animateFeathers(View featherToHide, View featherToShow) {
        featherToHide.startAnimation(getFeatherOutAnimation());
        featherToShow.startAnimation(getFeatherInAnimation());
    }

    private static Animation getFeatherInAnimation() {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(FEATHER_ANIMATION_DURATION);
        // fillAfter keeps the final alpha, so a hidden feather stays invisible after the fade.
        animation.setFillAfter(true);
        return animation;
    }

    private static Animation getFeatherOutAnimation() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(FEATHER_ANIMATION_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    public void setState(State state) {
        // Setting the current state again does nothing. NOT_FOUND changes only the accept button,
        // so cancel keeps the background of the previous state.
        if (this.state != state) {
            Log.d(TAG, "state changed: " +this.state + " => " + state);
            this.state = state;
            switch (state) {
                case NORMAL_INPUT:
                    cancel.setBackgroundResource(R.drawable.game_cancel_button);
                    accept.setBackgroundResource(R.drawable.game_accept_button);
                    break;
	            case NOT_FOUND:
		            accept.setBackgroundResource(R.drawable.game_add_button);
		            break;
                case AI_TURN:
                    cancel.setBackgroundResource(R.drawable.game_forbid_button);
                    accept.setBackgroundResource(R.drawable.game_meaning_button);
                    break;
                }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onPrepare(Bundle data) {
        super.onPrepare(data);
        // A null Bundle means the page is shown again without new-game data, so only an existing
        // timer is resumed; otherwise input is reset and a new or saved game is loaded.
        if (data == null) {
            if (timer != null) {
                Log.d(TAG, "prepare: timer resumed");
                timerStart();
            }
        } else {
            setState(GamePage.State.NORMAL_INPUT);

            firstPlayerName.setText(settings.getPlayer1Name());

            onClear();
            cellsView.clearFocus();

            if (data.getBoolean(START_NEW_GAME)) {
                String startWord = data.getString(EXTRA_START_WORD);
                if (startWord != null) {
                    // A given start word is upper-cased; without one the processor picks the word.
                    startNewGame(startWord.toUpperCase());
                } else {
                    startNewGame();
                }
            } else if (data.getBoolean(CONTINUE_GAME)) {
                SavedGame savedGame = GameManager.getInstance().getSavedGame();
                if (savedGame != null) {
                    continueGame(savedGame);
                } else {
                    // A new game is started when no saved game exists.
                    startNewGame();
                }
            }

            // we start the timer
            if (isAnyEmptyCell()) {
                startTimer();
            }
        }
    }

    private void timerStart() {
        // Used both for the first start and to resume after pause(); nothing runs once the board
        // is full.
        if (timer != null && isAnyEmptyCell()) {// pause or start
            timer.start();
        } else {
            Log.w(TAG, "timer start: timer not started, no timer or no empty cells");
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateTimer(long millis) {
        // The countdown is shown as minutes and seconds: 65400 ms gives 65 s, shown as 01:05 in
        // black; 4900 ms gives 4 s, shown in red.
        int timeOverall = (int) millis / 1000;

        int seconds = timeOverall % 60;
        int minutes = timeOverall / 60;

        int color = timeOverall <= TIME_WARN ? Color.RED : Color.BLACK;

        String s = String.format(FORMAT, minutes, seconds);
        timerText.setText(s);
        timerText.setTextColor(color);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Focus events count only while this page is visible: losing window focus, as when a
        // dialog opens, pauses the timer, and regaining it resumes.
        if (getVisibility() == VISIBLE) {
            Log.d(TAG, "hasFocus: " + hasWindowFocus);

            if (timer != null) {
                if (hasWindowFocus) {// no dialog
                    Log.d(TAG, "focus changed: timer resumed");
                    timerStart();
                } else {// dialog is shown
                    Log.d(TAG, "focus changed: timer paused");
                    timer.pause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            Log.d(TAG, "onStop: timer paused");
            timer.pause();
        }
    }

    private void startTimer() {
        if (timer != null) {
            Log.d(TAG, "startTimer: timer cancelled first");
            // The old countdown is canceled first so two timers never run together.
            timer.cancel();
        }

        final long timeout = settings.getTimeout();
        // When the timeout is TIMEOUT_NOT_SET, no timer exists and the timer text shows the
        // inactive label.
        if (timeout != SettingsManager.TIMEOUT_NOT_SET) {// not inactive
            Log.d(TAG, "startTimer: timeout is " + timeout);
            // The setting is in seconds: 30 gives 30000 ms counted in 1000 ms ticks, each tick
            // redrawing the text.
            timer = new CountDownTimerPausable(timeout * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateTimer(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "timer: give turn by timeout");
                    updateTimer(0);
                    // Cleared before giveTurn, so the next startTimer has nothing to cancel and a
                    // full board leaves no timer to resume.
                    GamePage.this.timer = null;
                    giveTurn();
                }
            };
            timerStart();
        } else {
            Log.d(TAG, "startTimer: timer disabled");
            timer = null;
            timerText.setText(R.string.game_field_inactive_timer);
        }
    }

    @Override
    public void animateTo(Class<? extends Page> nextPage, Direction direction, Bundle data) {
        // Leaving the page pauses the countdown; onPrepare with a null Bundle resumes it on
        // return.
        super.animateTo(nextPage, direction, data);
        if (timer != null) {
            Log.d(TAG, "animate: timer paused");
            timer.pause();
        }
    }

    protected void continueGame(SavedGame savedGame) {
        // Restores board, scores and both word lists; onPrepare starts the timer after this
        // returns.
        Character[][] letters = savedGame.getLetters();

        setInputEnabled(true);
        cellsView.setLetters(letters);

        startWord = savedGame.getStartWord();
        firstPlayerScore = savedGame.getFirstPlayerScore();
        secondPlayerScore = savedGame.getSecondPlayerScore();
        invalidateScore();

        firstPlayerWords.clear();
        Collections.addAll(firstPlayerWords, savedGame.getFirstPlayerWords());
        secondPlayerWords.clear();
        Collections.addAll(secondPlayerWords, savedGame.getSecondPlayerWords());
    }

    protected void invalidateScore() {
        firstPlayerScoreText.setText(String.valueOf(firstPlayerScore));
        secondPlayerScoreText.setText(String.valueOf(secondPlayerScore));
    }

    @SuppressLint("DefaultLocale")
    public void startNewGame() {
        int fieldSize = settings.getFieldSize();
        // The processor returns a start word for a field of the configured size.
        String startWord = processor.startNewGame(context, fieldSize);

        startNewGame(startWord);
    }

    protected void startNewGame(String startWord) {
        // Resets scores, word lists and the typed word before placing the start word.
        wasDictionaryEdited = false;
        newWord.setText("");
        newWordBuffer.setLength(0);
        firstPlayerWords.clear();
        secondPlayerWords.clear();
        firstPlayerScore = 0;
        secondPlayerScore = 0;

        invalidateScore();
        this.startWord = startWord;
        setInputEnabled(true);
        cellsView.setStartWord(this.startWord);
        // Saved right away so CONTINUE_GAME finds the fresh game.
        saveGame();
    }

    @Override
    public void onBackPressed() {
        // Back steps out one level per press: hide the keyboard, dropping focus if no letter was
        // placed; then cancel partial input; then leave the AI-turn state and clear its text; only
        // then go to the menu.
        if (keyboardAnimator.isVisible()) {
            keyboardAnimator.hideKeyboard();
            if (cellsView.getUserLetter() == null) {
                cellsView.clearFocus();
            }
        } else if (newWordBuffer.length() > 0 || cellsView.getUserLetter() != null) {
            cancelInput();
        } else if (state == State.AI_TURN) {
            setState(State.NORMAL_INPUT);
            if (!TextUtils.isEmpty(newWord.getText())) {
                newWord.setText("");
            }
        } else {
            animateTo(MenuPage.class, Direction.LEFT);
        }
    }

    // listeners

    @Override
    public void onEmptyPositionClick(int x, int y) {
        setState(State.NORMAL_INPUT);
        // A tap while the keyboard is hidden shows it and clears leftover word text; tapping the
        // same cell again while it is open hides it. The tapped cell is recorded in every case.
        if (!keyboardAnimator.isVisible()) {
            keyboardAnimator.showKeyboard();
            if (!TextUtils.isEmpty(newWord.getText())) {
                newWord.setText("");
            }
        } else if (selectedCell != null) {
            if (selectedCell.x == x && selectedCell.y == y) {
                keyboardAnimator.hideKeyboard();
            }
        }
        selectedCell = new Point(x, y);
    }

    @Override
    public void onFocusReset() {
        if (keyboardAnimator.isVisible()) {
            keyboardAnimator.hideKeyboard();
        }
    }

    @Override
    public void onKeyPressed(String key) {
        if (key != null && selectedCell != null) {
            // Only the first character of the key string is placed.
            cellsView.setUserLetter(selectedCell.x, selectedCell.y, key.charAt(0));
        }
    }

    @Override
    public void onSelection(int x, int y, char letter) {
        // Selecting a letter returns to normal input, so a NOT_FOUND or AI_TURN button state does
        // not survive new input.
        setState(State.NORMAL_INPUT);
        newWordBuffer.append(letter);
        newWord.setText(newWordBuffer.toString());
    }

    @Override
    public void onClear() {
        setState(State.NORMAL_INPUT);
        newWordBuffer.setLength(0);
        newWord.setText("");
    }

    @Override
    public void onConfirmed() {
        acceptInput();
    }

    // more data checking

    protected boolean checkIfGameFinished() {
        // A full board ends the game: the saved game is deleted, the timer is stopped and
        // onGameFinished runs.
        boolean gameFinished = false;
        if (!isAnyEmptyCell()) {
            GameManager.getInstance().deleteGame(context);

            if (timer != null) {
                timer.pause();
                timer.cancel();
            }
            onGameFinished();
            gameFinished = true;
        }
        return gameFinished;
    }

    protected int getEmptyCellsCount() {
        Character[][] letters = cellsView.getLetters();

        int empty = 0;
        // A null grid counts as zero empty cells, which checkIfGameFinished treats as a full
        // board.
        if (letters != null) {
            for (int i = 0; i < letters.length; i++) {
                for (int j = 0; j < letters[i].length; j++) {
                    if (letters[i][j] == null) {
                        empty++;
                    }
                }
            }
        }
        return empty;
    }

    // abstract methods

    /**
     * Processes user input.
     */
    public abstract void acceptInput();

    /**
     * Processes cancel/forbid button and back key press.
     */
    public abstract void cancelInput();

    /**
     * Initiates the received turn.
     */
    protected abstract void onTurn(String aiWord);

    /**
     * Initiates game finishing logic.
     */
    protected abstract void onGameFinished();

    /**
     * Starts a new turn for the current player again.
     */
    public abstract void giveTurnAgain();

    protected abstract boolean isSinglePlayerMode();

    protected abstract GameManager.Turn getTurn();

    private boolean isAnyEmptyCell() {
        return getEmptyCellsCount() > 0;
    }

    /**
     * setState maps each value to button backgrounds; Back from AI_TURN returns to NORMAL_INPUT.
     */
    public enum State {
        NORMAL_INPUT, NOT_FOUND, AI_TURN
    }
}
