/*
 * Robolectric tests that play the two-player game through the real activity by clicking views and
 * dispatching touches, then check turns, word lists, scores, the end-of-game dialog and the saved
 * game JSON. A game is either started from the menu with newGame or resumed from a JSON built by
 * save and stored in SettingsManager by restartWith. Each move goes through move: tap the empty
 * cell, pick the letter, tap the path, accept. The static helpers are also imported by other tests
 * in this package.
 */
package by.briretor.balda.pages;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import by.briretor.balda.GameActivity;
import by.briretor.balda.Host;
import by.briretor.balda.R;
import by.briretor.balda.save.GameManager;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.view.KeyboardView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayersGamePageTest {

	@Test
	public void playersTakeTurnsAndEachWordScoresForItsPlayer() {
		GameActivity activity = Host.start().get();
		TwoPlayersGamePage page = (TwoPlayersGamePage) newGame(activity, true);

		// On the start word row, columns 0 to 3 hold С, Л, О, Н. С goes on (2, 2) and the path
		// Н(3, 1), О(2, 1), С(2, 2) spells НОС, so the first player scores 3.
		move(page, 2, 2, 'С', 3, 1, 2, 1, 2, 2);
		assertEquals(GameManager.Turn.SECOND_PLAYER, page.getTurn());
		assertEquals(1f, alpha(page.featherSecondPlayer), 0);

		// Т goes on (2, 0) and the path С, Л, О, Т spells СЛОТ, so the second player scores 4.
		move(page, 2, 0, 'Т', 0, 1, 1, 1, 2, 1, 2, 0);
		assertEquals(GameManager.Turn.FIRST_PLAYER, page.getTurn());
		assertEquals(1f, alpha(page.featherFirstPlayer), 0);
		assertEquals(Arrays.asList("НОС"), page.firstPlayerWords);
		assertEquals(Arrays.asList("СЛОТ"), page.secondPlayerWords);
		assertEquals("3", text(page, R.id.game_first_player_score));
		assertEquals("4", text(page, R.id.game_second_player_score));
	}

	@Test
	public void fullBoardEndsWithADrawOrTheWinnerAndANewGameStartsWithTheFirstPlayer() {
		// The first player starts at 5 against 8, and НОС adds 3, which gives the 8 to 8 draw.
		GameActivity activity = restartWith(save(5, 8, "FIRST_PLAYER"));
		GamePage page = continueGame(activity, TwoPlayersGamePage.class);
		move(page, 2, 2, 'С', 3, 1, 2, 1, 2, 2);
		assertEquals(activity.getString(R.string.draw_message, 8), message(activity));
		assertFalse(page.cellsView.isEnabled());
		// A finished game removes its save, so the menu's resume button is disabled once the
		// player goes back with the negative button.
		assertNull(SettingsManager.getInstance(activity).getSavedGameJson());
		dialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.runUntil(activity, MenuPage.class);
		assertFalse(activity.findViewById(R.id.menu_btn_resume).isEnabled());

		// the restored turn is the second player's: the last word is theirs
		activity = restartWith(save(8, 6, "SECOND_PLAYER"));
		page = continueGame(activity, TwoPlayersGamePage.class);
		// 6 + 3 = 9 for the second player beats the first player's 8.
		move(page, 2, 2, 'С', 3, 1, 2, 1, 2, 2);
		String winner = SettingsManager.getInstance(activity).getPlayer2Name();
		assertEquals(activity.getString(R.string.win_message_with_name, winner, 9), message(activity));

		// The positive button starts a new game with the first player to move. The zero score is
		// written by GameManager's thread, so it is polled for.
		dialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(GameManager.Turn.FIRST_PLAYER, page.getTurn());
		waitForSave(activity, "\"secondPlayerScore\":0");
	}

	@Test
	public void gameFinishedDialogClosesWhenTheSystemRecreatesTheActivity() {
		Host.reset();
		SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setSavedGameJson(save(5, 8, "FIRST_PLAYER"));
		ActivityController<GameActivity> controller = Host.start();
		move(continueGame(controller.get(), TwoPlayersGamePage.class), 2, 2, 'С', 3, 1, 2, 1, 2, 2);
		assertNotNull(dialog(controller.get()));

		// After recreation the activity is back on the menu and no fragment tagged "dialog" is
		// left.
		GameActivity activity = controller.recreate().get();
		Host.runUntil(activity, MenuPage.class);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** From the menu to a new game on the start word СЛОН, row 1 of a 4x4 board */
	static GamePage newGame(GameActivity activity, boolean human) {
		activity.findViewById(R.id.menu_btn_new_game).performClick();
		Host.runUntil(activity, StartGamePage.class);
		activity.findViewById(R.id.new_game_word).performClick();
		Host.idle();
		((EditText) dialog(activity).findViewById(R.id.dialog_fragment_edit_text)).setText("слон");
		dialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Only this branch makes the second player human; otherwise the game opens on
		// OnePlayerGame.
		if (human) {
			activity.findViewById(R.id.new_game_flag_right).performClick();
			Host.idle();
			dialog(activity).findViewById(R.id.dialog_fragment_second_player_button_human).performClick();
			dialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
		}
		activity.findViewById(R.id.new_game_start_btn).performClick();
		Host.runUntil(activity, human ? TwoPlayersGamePage.class : OnePlayerGame.class);
		return (GamePage) activity.getPageContainer().getCurrent();
	}

	/** Puts the letter on the empty cell (column, row), taps the path's (column, row) cells, accepts */
	static void move(GamePage page, int column, int row, char letter, int... path) {
		tap(page, column, row);
		KeyboardView keyboard = (KeyboardView) page.findViewById(R.id.game_keyboard);
		// The key index is the letter's offset from 'А' in Unicode, for example 'С' - 'А' = 17 and
		// 'Т' - 'А' = 18. This works only if the keyboard lists the letters in that order.
		int key = letter - 'А';
		keyboard.performItemClick(keyboard.getAdapter().getView(key, null, keyboard), key, key);
		for (int i = 0; i < path.length; i += 2) {
			tap(page, path[i], path[i + 1]);
		}
		page.findViewById(R.id.game_accept_btn).performClick();
		Host.idle();
	}

	private static void tap(GamePage page, int column, int row) {
		// Each cell is width / columns wide, and the touch lands on its centre. For example, a 400
		// px wide 4x4 board gives a step of 100, so (2, 2) becomes the point (250, 250). Only
		// ACTION_DOWN is sent.
		float step = (float) page.cellsView.getWidth() / page.cellsView.getLetters().length;
		page.cellsView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (column + 0.5f) * step,
				(row + 0.5f) * step, 0));
	}

	/** A saved two-player game whose only empty cell, (2, 2), makes НОС */
	static String save(int firstScore, int secondScore, String turn) {
		// Row 1 holds СЛОН, and the one null is at [2][2], so a single move fills the board and
		// ends the game.
		return "{\"letters\":[[\"А\",\"А\",\"А\",\"А\"],[\"С\",\"Л\",\"О\",\"Н\"],[\"А\",\"А\",null,\"А\"],"
				+ "[\"А\",\"А\",\"А\",\"А\"]],\"startWord\":\"СЛОН\",\"firstPlayerWords\":[],\"secondPlayerWords\":[],"
				+ "\"firstPlayerScore\":" + firstScore + ",\"secondPlayerScore\":" + secondScore + ",\"turn\":\"" + turn + "\"}";
	}

	/** A new process started with this saved game in the preferences */
	static GameActivity restartWith(String json) {
		Host.reset();
		SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setSavedGameJson(json);
		return Host.start().get();
	}

	static GamePage continueGame(GameActivity activity, Class<? extends GamePage> pageClass) {
		activity.findViewById(R.id.menu_btn_resume).performClick();
		Host.runUntil(activity, pageClass);
		return (GamePage) activity.getPageContainer().getCurrent();
	}

	/** Waits for GameManager's thread to save JSON containing the part */
	static void waitForSave(GameActivity activity, String part) {
		// Polls for up to 10 s, running Host.idle and sleeping 20 ms between reads. It throws an
		// AssertionError naming the missing part.
		long end = System.currentTimeMillis() + 10000;
		String json;
		while ((json = SettingsManager.getInstance(activity).getSavedGameJson()) == null || !json.contains(part)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not saved: " + part);
			}
			Host.idle();
			SystemClock.sleep(20);
		}
	}

	static AlertDialog dialog(GameActivity activity) {
		// If no fragment has the tag "dialog", the cast yields null and getDialog throws a
		// NullPointerException.
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String message(GameActivity activity) {
		return text(dialog(activity).getWindow().getDecorView(), android.R.id.message);
	}

	/** The feather's alpha once its last animation has ended */
	private static float alpha(View feather) {
		// The first call, at time 0, starts the animation. The second call, at a time far past any
		// duration, leaves the end state in the transformation.
		Transformation transformation = new Transformation();
		feather.getAnimation().getTransformation(0, transformation);
		feather.getAnimation().getTransformation(Long.MAX_VALUE / 2, transformation);
		return transformation.getAlpha();
	}
}
