/*
 * Plays НОС for the first player and СЛОТ for the second with the shared helpers, then opens the
 * used words page. The test checks each column's words and the player names, and checks that
 * tapping a word starts WebSearchActivity with that word as an extra.
 */
package by.briretor.balda.pages;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.briretor.balda.GameActivity;
import by.briretor.balda.Host;
import by.briretor.balda.R;
import by.briretor.balda.WebSearchActivity;
import by.briretor.balda.settings.SettingsManager;

import java.util.Arrays;

import static by.briretor.balda.pages.ContinueGameTest.words;
import static by.briretor.balda.pages.TwoPlayersGamePageTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsedWordsPageTest {

	@Test
	public void showsBothPlayersWordsAndLooksUpATappedWord() {
		GameActivity activity = Host.start().get();
		GamePage page = newGame(activity, true);
		move(page, 2, 2, 'С', 3, 1, 2, 1, 2, 2);
		move(page, 2, 0, 'Т', 0, 1, 1, 1, 2, 1, 2, 0);
		page.findViewById(R.id.game_used_btn).performClick();
		Host.runUntil(activity, UsedWordsPage.class);

		View used = activity.getPageContainer().getCurrent();
		assertEquals(Arrays.asList("НОС"), words(used, R.id.leftColumn));
		// The start word СЛОН is listed in the second player's column, ahead of СЛОТ.
		assertEquals(Arrays.asList("СЛОН", "СЛОТ"), words(used, R.id.rightColumn));
		SettingsManager settings = SettingsManager.getInstance(activity);
		assertEquals(settings.getPlayer1Name(), text(used, R.id.first_player_name));
		assertEquals(settings.getPlayer2Name(), text(used, R.id.second_player_name));

		((ViewGroup) used.findViewById(R.id.rightColumn)).getChildAt(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("СЛОТ", intent.getStringExtra("by.briretor.kingsquare.WORD"));
	}
}
