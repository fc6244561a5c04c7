/*
 * Checks that a game in progress is saved and can be continued after the activity starts again,
 * both for two players and against the device. It also checks that an unreadable save is dropped
 * and that deleting a game wins over a save still queued. Board, moves and save waits come from
 * TwoPlayersGamePageTest helpers through the static import. The only helper here reads the word
 * columns of the used-words page.
 */
package by.briretor.balda.pages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import by.briretor.balda.GameActivity;
import by.briretor.balda.Host;
import by.briretor.balda.R;
import by.briretor.balda.save.GameManager;
import by.briretor.balda.settings.SettingsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import static by.briretor.balda.pages.TwoPlayersGamePageTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContinueGameTest {

	@Test
	public void continueResumesTheSavedTwoPlayerGameAfterARestart() {
		GameActivity activity = Host.start().get();
		GamePage page = newGame(activity, true);
		move(page, 2, 2, 'С', 3, 1, 2, 1, 2, 2);
		// Saving runs in the background, so the test waits until the saved game contains the text
		// given, here the second player's turn, before restarting.
		waitForSave(activity, "SECOND_PLAYER");

		// A fresh start must find the save and enable the resume button.
		activity = Host.start().get();
		assertTrue(activity.findViewById(R.id.menu_btn_resume).isEnabled());
		TwoPlayersGamePage restored = (TwoPlayersGamePage) continueGame(activity, TwoPlayersGamePage.class);
		assertArrayEquals(page.cellsView.getLetters(), restored.cellsView.getLetters());
		assertEquals(Arrays.asList("НОС"), restored.firstPlayerWords);
		assertEquals("3", text(restored, R.id.game_first_player_score));
		assertEquals(GameManager.Turn.SECOND_PLAYER, restored.getTurn());
		// The restored turn also sets which player's feather is shown.
		assertEquals(View.VISIBLE, restored.featherSecondPlayer.getVisibility());
		assertEquals(View.INVISIBLE, restored.featherFirstPlayer.getVisibility());
	}

	@Test
	public void onePlayerGameResumesWithTheDevicesWord() {
		GameActivity activity = Host.start().get();
		GamePage page = newGame(activity, false);
		move(page, 2, 2, 'С', 3, 1, 2, 1, 2, 2);
		// the device's answer is saved with its word and its whole score
		waitForSave(activity, "\"secondPlayerWords\":[\"");
		// Read before the restart so it can be compared with what is restored.
		String deviceWord = page.secondPlayerWords.get(0);

		activity = Host.start().get();
		GamePage restored = continueGame(activity, OnePlayerGame.class);
		assertArrayEquals(page.cellsView.getLetters(), restored.cellsView.getLetters());
		assertEquals(3, restored.firstPlayerScore);
		// The device's restored score equals its word's length.
		assertEquals(deviceWord.length(), restored.secondPlayerScore);

		restored.findViewById(R.id.game_used_btn).performClick();
		Host.runUntil(activity, UsedWordsPage.class);
		View used = activity.getPageContainer().getCurrent();
		assertEquals(Arrays.asList("НОС"), words(used, R.id.leftColumn));
		// The right column lists СЛОН before the device's word, and the page labels it with the
		// device's name from settings.
		assertEquals(Arrays.asList("СЛОН", deviceWord), words(used, R.id.rightColumn));
		assertEquals(SettingsManager.getInstance(activity).getDeviceName(), text(used, R.id.second_player_name));
	}

	@Test
	public void anUnreadableSaveIsDroppedAndCannotBeContinued() {
		// Starts with this truncated JSON as the save; it cannot be parsed, so resume is disabled
		// and the stored JSON is cleared.
		GameActivity activity = restartWith("{\"letters\":[[");
		assertFalse(activity.findViewById(R.id.menu_btn_resume).isEnabled());
		assertNull(SettingsManager.getInstance(activity).getSavedGameJson());
	}

	@Test
	public void aDeletedGameStaysDeletedWhenASaveWasStillPending() throws Exception {
		Host.reset();
		Context ctx = RuntimeEnvironment.getApplication();
		GameManager manager = GameManager.getInstance();
		manager.saveGameAsync(ctx, new Character[][]{{'А'}}, "А", new ArrayList<String>(), new ArrayList<String>(), 0, 0,
				false, GameManager.Turn.FIRST_PLAYER);
		// The delete comes right after the save was queued, while that save may still be pending
		// on the manager's executor.
		manager.deleteGame(ctx);
		// waits for what the save thread holds
		Field executor = GameManager.class.getDeclaredField("executor");
		// The private executor is read by reflection so the test can block on a task submitted
		// after the save.
		executor.setAccessible(true);
		((ExecutorService) executor.get(manager)).submit(() -> { }).get();

		assertNull(SettingsManager.getInstance(ctx).getSavedGameJson());
		manager.loadGame(ctx);
		assertNull(manager.getSavedGame());
	}

	/**
	 * Reads each child of the column as a TextView, in order.
	 */
	static List<String> words(View page, int columnId) {
		ViewGroup column = (ViewGroup) page.findViewById(columnId);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < column.getChildCount(); i++) {
			words.add(((TextView) column.getChildAt(i)).getText().toString());
		}
		return words;
	}
}
