/*
 * Checks a first start. After Host.reset() the activity opens on the splash page and reaches the
 * menu. The word processor is then initialized and accepts a dictionary word, and resume is
 * disabled.
 */
package by.briretor.balda;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.pages.SplashPage;
import by.briretor.kingsquare.processor.WordProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void startsFromSplashToMenuWithDictionaryLoaded() {
		Host.reset();
		// The activity is built directly rather than through Host.start(). That method would
		// already have run on to the menu, and the splash page could no longer be checked.
		GameActivity activity = org.robolectric.Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals(SplashPage.class, activity.getPageContainer().getCurrent().getClass());

		Host.runUntil(activity, MenuPage.class);
		assertTrue(WordProcessor.getInstance().isInitialized());
		assertTrue(WordProcessor.getInstance().isAcceptableIncludingUserDictionary(activity, "СЛОН"));
		// a first start has no saved game to continue
		assertFalse(((Button) activity.findViewById(R.id.menu_btn_resume)).isEnabled());
	}
}
