/*
 * Robolectric tests of where ads appear. The banner shows on the menu and the start page, and is
 * gone during a one-player game. Going back from a game to the menu asks for an interstitial,
 * which the log records as failing to show. A banner asked for again after pause and resume fails
 * and shows the ad_stub drawable in its place. Both tests call PaidStore.clear() before starting
 * the host.
 */
package by.briretor.balda;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import by.briretor.balda.dialogs.DialogExitFragment;
import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.pages.OnePlayerGame;
import by.briretor.balda.pages.StartGamePage;
import by.briretor.kingsquare.billing.PaidStore;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void bannerOutsideGamesInterstitialAfterGameAndOnExit() {
		PaidStore.clear();
		GameActivity activity = Host.start().get();
		View banner = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// past the minutes an interstitial waits for
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));

		activity.findViewById(R.id.menu_btn_new_game).performClick();
		Host.runUntil(activity, StartGamePage.class);
		assertEquals(View.VISIBLE, banner.getVisibility());
		activity.findViewById(R.id.new_game_start_btn).performClick();
		Host.runUntil(activity, OnePlayerGame.class);
		assertEquals(View.GONE, banner.getVisibility());

		// Back from the game leads to the menu. There the interstitial is requested, and the log
		// line checks that the request was made.
		MenuDialogsTest.back(activity);
		Host.runUntil(activity, MenuPage.class);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(ShadowLog.getLogsForTag("MenuPage").stream()
				.anyMatch(log -> log.msg.equals("interstitial ad requested but failed to show")));

		// A second back on the menu opens the exit dialog, and yes finishes the activity.
		MenuDialogsTest.back(activity);
		MenuDialogsTest.answer(MenuDialogsTest.dialog(activity, DialogExitFragment.class), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedBannerShowsAdStubPlaceholder() {
		PaidStore.clear();
		// The controller is kept, not just the activity, so the test can drive pause and resume.
		ActivityController<GameActivity> controller = Host.start();
		GameActivity activity = controller.get();
		// A plain start leaves the stub with no background yet.
		assertNull(RemoveAdsTest.adStub(activity).getBackground());

		// back from another app: the banner is asked for again, and fails
		controller.pause().resume();
		Host.idle();
		assertEquals(R.drawable.ad_stub, shadowOf(RemoveAdsTest.adStub(activity).getBackground()).getCreatedFromResId());
	}
}
