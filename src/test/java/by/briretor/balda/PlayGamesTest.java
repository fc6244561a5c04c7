/*
 * Robolectric tests of Play Games from the menu. A score saved while signed out is kept and sent
 * to the leaderboard on sign-in. The profile's gender reaches the ad targeting, and the
 * achievements and scores buttons open the Play Games screens. After sign-out, scores are kept
 * rather than sent. While signed out, those two buttons only show a toast and start an animation
 * on the sign-in button.
 */
package by.briretor.balda;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.games.GamesStore;
import com.google.android.gms.plus.PlusProfile;
import com.google.android.gms.plus.model.people.Person;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import by.briretor.balda.achievement.AchievementManager;
import by.briretor.balda.ad.PersonData;
import by.briretor.balda.dialogs.DialogSignOutFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	/**
	 * The gender is a static setting on PlusProfile, so it is put back to OTHER after each test
	 * and does not carry over.
	 */
	@After
	public void resetProfile() {
		PlusProfile.setGender(Person.Gender.OTHER);
	}

	@Test
	public void signInSendsKeptProgressOpensScreensAndSignsOut() {
		GameActivity activity = Host.start().get();
		// The score store is static, so it is cleared after the start to drop scores from other
		// tests.
		GamesStore.scores().clear();
		PlusProfile.setGender(Person.Gender.FEMALE);
		View signIn = activity.findViewById(R.id.sign_in_button);
		View signOut = activity.findViewById(R.id.sign_out_button);
		AchievementManager.saveGameScore(activity, 31);
		// While signed out, the score is kept and not sent.
		assertTrue(GamesStore.scores().isEmpty());

		signIn.performClick();
		Host.idle();
		assertEquals(View.INVISIBLE, signIn.getVisibility());
		assertEquals(View.VISIBLE, signOut.getVisibility());
		// Sign-in sends the kept 31 to the leaderboard.
		assertEquals(Long.valueOf(31), GamesStore.scores().get(activity.getString(R.string.leaderboard___5__5)));
		assertEquals(AdRequest.GENDER_FEMALE, PersonData.getInstance(activity).getAdmobGender());

		activity.findViewById(R.id.menu_btn_achievements).performClick();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.menu_btn_scores).performClick();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());

		signOut.performClick();
		MenuDialogsTest.answer(MenuDialogsTest.dialog(activity, DialogSignOutFragment.class), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, signIn.getVisibility());
		assertEquals(View.GONE, signOut.getVisibility());
		// signed out, progress is kept again
		AchievementManager.saveGameScore(activity, 40);
		// The value is still 31, because the 40 saved after sign-out is kept, not sent.
		assertEquals(Long.valueOf(31), GamesStore.scores().get(activity.getString(R.string.leaderboard___5__5)));
	}

	@Test
	public void signedOutScreensToastAndShakeSignIn() {
		GameActivity activity = Host.start().get();
		View signIn = activity.findViewById(R.id.sign_in_button);
		// There is no animation before the taps, so the one checked later comes from the first
		// tap.
		assertNull(signIn.getAnimation());

		activity.findViewById(R.id.menu_btn_achievements).performClick();
		assertEquals(activity.getString(R.string.achievements_not_signed), ShadowToast.getTextOfLatestToast());
		assertNotNull(signIn.getAnimation());
		activity.findViewById(R.id.menu_btn_scores).performClick();
		assertEquals(activity.getString(R.string.scores_not_signed), ShadowToast.getTextOfLatestToast());
		// No Play Games screen was started while signed out.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
