/*
 * Plays one-player games against the device through the real UI: touches on the board, clicks on
 * the on-screen keyboard and buttons, and answers to dialogs. Each test starts at the HARD level,
 * set before it runs. Helpers turn board rows and columns into touch points and advance the main
 * looper's clock for delayed work such as letter highlighting, hint typing and the timer. Other
 * helpers poll, with a 20-second limit, for results that arrive off the main looper. The tests
 * cover scoring, word checks, adding a word to the user dictionary, skips, forbidding the device's
 * word, hints, the timer and the end of the game.
 */
package by.briretor.balda.pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import by.briretor.balda.GameActivity;
import by.briretor.balda.Host;
import by.briretor.balda.R;
import by.briretor.balda.WebSearchActivity;
import by.briretor.balda.achievement.AchieveType;
import by.briretor.balda.achievement.AchievementManager;
import by.briretor.balda.dialogs.DialogAddUserWordFragment;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.view.KeyboardView;
import by.briretor.balda.view.field.GameFieldView;
import by.briretor.kingsquare.processor.BlackListManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnePlayerGameTest {

	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private SettingsManager settings;
	private OnePlayerGame game;

	@Before
	public void start() {
		controller = Host.start();
		activity = controller.get();
		settings = SettingsManager.getInstance(activity);
		// The hint test switches to EASY itself before starting its game.
		settings.setAILevel(SettingsManager.AILevel.HARD);
	}

	@Test
	public void playerWordScoresAndTheDeviceAnswers() throws Exception {
		newGame("слон");
		// Touching the empty cell above the start word's third letter must open the keyboard.
		touch(MotionEvent.ACTION_DOWN, 0, 2);
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_keyboard).getVisibility());
		press('Т');
		// Traces Т at (0,2), then О and Н of the start word in row 1, forming ТОН.
		trace(0, 2, 1, 2, 1, 3);
		assertEquals("ТОН", text(R.id.game_new_word));
		click(R.id.game_accept_btn);
		assertEquals(Character.valueOf('Т'), game.cellsView.getLetters()[0][2]);
		// Three points, one per letter of ТОН.
		assertEquals("3", text(R.id.game_first_player_score));

		String word = deviceWord(1);
		// its score grows with each letter highlighted
		for (int i = 0; i <= word.length() && game.state != GamePage.State.AI_TURN; i++) {
			String shown = text(R.id.game_new_word);
			assertTrue(word.startsWith(shown));
			assertEquals(String.valueOf(shown.length()), text(R.id.game_second_player_score));
			later(GameFieldView.HIGHLIGHT_LETTER_DELAY);
		}
		assertEquals(GamePage.State.AI_TURN, game.state);
		assertEquals(word, text(R.id.game_new_word));
		assertEquals(String.valueOf(word.length()), text(R.id.game_second_player_score));
		// Six letters: the start word's four, the player's Т and the device's one new letter.
		assertEquals(6, letters());
		assertTrue(game.processor.isAcceptableIncludingUserDictionary(activity, word));

		// Accepting during AI_TURN opens WebSearchActivity for the device's word.
		click(R.id.game_accept_btn);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(word, search.getStringExtra("by.briretor.kingsquare.WORD"));
	}

	@Test
	public void wordIsCheckedBeforeItCounts() throws Exception {
		newGame("слон");
		// the hint tutorial's toast comes first
		later(2000);
		touch(MotionEvent.ACTION_DOWN, 0, 2);
		press('Н');
		// Accepting with a letter placed but no word traced must show no toast.
		int toasts = ShadowToast.shownToastCount();
		click(R.id.game_accept_btn);
		assertEquals(toasts, ShadowToast.shownToastCount());

		// Tracing only СЛОН leaves out the placed Н, so the word is refused for not using the new
		// letter.
		trace(1, 0, 1, 1, 1, 2, 1, 3);
		click(R.id.game_accept_btn);
		assertEquals(activity.getString(R.string.game_input_error_letter_not_used, "Н"), ShadowToast.getTextOfLatestToast());
		click(R.id.game_cancel_btn);
		// This trace uses the new Н but spells the start word again, which counts as already used.
		trace(1, 0, 1, 1, 1, 2, 0, 2);
		click(R.id.game_accept_btn);
		assertEquals(activity.getString(R.string.already_used), ShadowToast.getTextOfLatestToast());
		click(R.id.game_cancel_btn);

		touch(MotionEvent.ACTION_DOWN, 2, 2);
		press('Х');
		// Х at (2,2), then О and Н from row 1, forms ХОН, which the dictionary lacks, so the state
		// becomes NOT_FOUND and nothing is scored.
		trace(2, 2, 1, 2, 1, 3);
		click(R.id.game_accept_btn);
		assertEquals(GamePage.State.NOT_FOUND, game.state);
		assertEquals(activity.getString(R.string.word_not_found_toast, "ХОН"), ShadowToast.getTextOfLatestToast());
		assertTrue(game.firstPlayerWords.isEmpty());

		// A second accept in NOT_FOUND offers to add the word. Confirming adds ХОН to the user
		// dictionary, scores it, marks the dictionary edited and lets the device answer.
		click(R.id.game_accept_btn);
		assertTrue(fragment() instanceof DialogAddUserWordFragment);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.processor.isAcceptableIncludingUserDictionary(activity, "ХОН"));
		assertEquals(3, game.firstPlayerScore);
		assertTrue(game.wasDictionaryEdited);
		deviceWord(1);
	}

	@Test
	public void addWordDialogClosesWhenTheSystemRecreatesTheActivity() {
		newGame("слон");
		touch(MotionEvent.ACTION_DOWN, 2, 2);
		press('Х');
		trace(2, 2, 1, 2, 1, 3);
		click(R.id.game_accept_btn);
		click(R.id.game_accept_btn);
		assertTrue(fragment() instanceof DialogAddUserWordFragment);

		// After recreation the activity goes back to the menu, and the add-word dialog must not
		// come back.
		activity = controller.recreate().get();
		Host.runUntil(activity, MenuPage.class);
		assertNull(fragment());
	}

	@Test
	public void deviceTakesSkippedTurnsAndItsWordCanBeForbidden() throws Exception {
		newGame("слон");
		// The first skip is declined, so the device does not move. The second is confirmed and the
		// device plays.
		click(R.id.game_skip_btn);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.secondPlayerWords.isEmpty());
		click(R.id.game_skip_btn);
		answer(AlertDialog.BUTTON_POSITIVE);
		String word = deviceWord(1);
		later(GameFieldView.HIGHLIGHT_LETTER_DELAY * word.length());
		assertEquals(GamePage.State.AI_TURN, game.state);
		assertEquals(0, game.firstPlayerScore);

		// Cancel during AI_TURN asks about the device's word. Declining keeps the word, its score
		// and the five letters.
		click(R.id.game_cancel_btn);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(word.length(), game.secondPlayerScore);
		assertEquals(5, letters());

		// Confirming blacklists the word for the session, and the device plays a different one in
		// its place: still one word, with its own score and five letters.
		click(R.id.game_cancel_btn);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(BlackListManager.getInstance(activity).getCurrentSessionBlackWords().contains(word));
		until(() -> game.secondPlayerWords.size() == 1 && !game.secondPlayerWords.contains(word));
		String next = game.secondPlayerWords.get(0);
		later(GameFieldView.HIGHLIGHT_LETTER_DELAY * next.length());
		assertEquals(1, game.secondPlayerWords.size());
		assertEquals(next.length(), game.secondPlayerScore);
		assertEquals(5, letters());
	}

	@Test
	public void hintTypesTheEnginesWordOrGivesThePointsBack() throws Exception {
		// an easy game starts with a hint's worth of points
		settings.setAILevel(SettingsManager.AILevel.EASY);
		// With this start word the hint finds nothing, and the hint stays available afterwards.
		newGame("ъъъъ");
		click(R.id.bulb_btn);
		answer(AlertDialog.BUTTON_POSITIVE);
		until(() -> activity.getString(R.string.hint_not_found).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(game.getHintHandler().isHintAvailable());

		click(R.id.game_menu_btn);
		Host.runUntil(activity, MenuPage.class);
		newGame("слон");
		click(R.id.bulb_btn);
		answer(AlertDialog.BUTTON_POSITIVE);
		until(() -> game.cellsView.getUserLetter() != null);
		// the hint is typed a letter every 200 ms
		later(200 * 16);
		String hint = text(R.id.game_new_word);
		assertTrue(game.processor.isAcceptableIncludingUserDictionary(activity, hint));
		// The typed hint must be a word in the dictionary, must contain the letter the hint
		// placed, and must use up the hint points.
		assertTrue(hint.indexOf(game.cellsView.getUserLetter()) >= 0);
		assertEquals(0, game.getHintHandler().getHintPoints());
	}

	@Test
	public void timerGivesTheTurnWhenItRunsOut() throws Exception {
		// With a one-minute timer, the device has not moved after 30 seconds, but it has after 61
		// in total.
		settings.setTimeout(SettingsManager.TIMEOUT_1_MIN);
		newGame("слон");
		later(30000);
		assertTrue(game.secondPlayerWords.isEmpty());
		later(31000);
		deviceWord(1);
	}

	@Test
	public void fullBoardEndsTheGame() throws Exception {
		newGame("слон");
		// Leaves only (0,2) empty, so the player's ТОН fills the board and ends the game, won by
		// 3.
		fill(true);
		touch(MotionEvent.ACTION_DOWN, 0, 2);
		press('Т');
		trace(0, 2, 1, 2, 1, 3);
		click(R.id.game_accept_btn);
		String winner = AchievementManager.getAchievement(AchieveType.WINNER).getName();
		assertEquals(activity.getString(R.string.win_message_achieve, winner, 3), message(dialog()));
		String progress = settings.getPlayerProgressJson();
		assertTrue(progress, progress.contains("\"score4\":12") && progress.contains("WINNER"));

		answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming the result leaves score 0 and only the start word's four letters.
		assertEquals(0, game.firstPlayerScore);
		assertEquals(4, letters());
		// the vote offer that follows a win
		answer(AlertDialog.BUTTON_NEGATIVE);

		// This time every cell is filled, so a confirmed skip ends the game as a draw at 0.
		fill(false);
		click(R.id.game_skip_btn);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.draw_message, 0), message(dialog()));
		answer(AlertDialog.BUTTON_NEGATIVE);
		Host.runUntil(activity, MenuPage.class);
	}

	private void newGame(String word) {
		activity.findViewById(R.id.menu_btn_new_game).performClick();
		Host.runUntil(activity, StartGamePage.class);
		activity.findViewById(R.id.new_game_word).performClick();
		Host.idle();
		((EditText) dialog().findViewById(R.id.dialog_fragment_edit_text)).setText(word);
		answer(AlertDialog.BUTTON_POSITIVE);
		activity.findViewById(R.id.new_game_start_btn).performClick();
		Host.runUntil(activity, OnePlayerGame.class);
		game = (OnePlayerGame) activity.getPageContainer().getCurrent();
	}

	private void touch(int action, int row, int col) {
		GameFieldView field = game.cellsView;
		// The board is square, so the cell size is the content width divided by the number of
		// rows, and the touch lands at the cell's centre. For example, 400 px on a 4-row board
		// gives 100 px cells, so cell (0,2) is touched at x 250, y 50.
		float step = (float) (field.getWidth() - field.getPaddingLeft() - field.getPaddingRight())
				/ field.getLetters().length;
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (col + 0.5f) * step, (row + 0.5f) * step, 0));
	}

	private void press(char letter) {
		KeyboardView keyboard = (KeyboardView) game.findViewById(R.id.game_keyboard);
		// The key index is the letter's offset from 'А'; for example, 'Т' gives 18.
		int key = letter - 'А';
		keyboard.performItemClick(keyboard.getAdapter().getView(key, null, keyboard), key, key);
	}

	/** Traces the cells given as row, column pairs */
	private void trace(int... cells) {
		// The first pair is pressed and the rest are moves, with no release sent.
		touch(MotionEvent.ACTION_DOWN, cells[0], cells[1]);
		for (int i = 2; i < cells.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, cells[i], cells[i + 1]);
		}
	}

	/** Puts a letter in every empty cell but the one above the start word's third letter, when asked */
	private void fill(boolean leaveOne) {
		Character[][] letters = game.cellsView.getLetters();
		for (int row = 0; row < letters.length; row++) {
			for (int col = 0; col < letters.length; col++) {
				if (letters[row][col] == null && !(leaveOne && row == 0 && col == 2)) {
					game.cellsView.setLetterOnField(row, col, 'Ъ');
				}
			}
		}
	}

	/**
	 * Counts the filled cells on the board.
	 */
	private int letters() {
		int count = 0;
		for (Character[] row : game.cellsView.getLetters()) {
			for (Character letter : row) {
				count += letter == null ? 0 : 1;
			}
		}
		return count;
	}

	private void click(int id) {
		game.findViewById(id).performClick();
		Host.idle();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private DialogFragment fragment() {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private AlertDialog dialog() {
		return (AlertDialog) fragment().getDialog();
	}

	private void answer(int button) {
		dialog().getButton(button).performClick();
		Host.idle();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Waits for the device's move number count to be shown and returns its word */
	private String deviceWord(int count) throws InterruptedException {
		until(() -> game.secondPlayerWords.size() >= count);
		return game.secondPlayerWords.get(count - 1);
	}

	/**
	 * Polls every 10 ms, running the main looper each time, and fails the test after 20 seconds of
	 * wall-clock time.
	 */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
			Host.idle();
		}
	}

	private static void later(long millis) {
		// Advances the main looper's clock and runs tasks that fall due, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
