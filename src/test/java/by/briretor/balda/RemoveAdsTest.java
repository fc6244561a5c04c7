/*
 * Tests the ad-removal purchase: the menu's unlock button and the ad placeholder both start it, a
 * failed purchase leaves the ads in place, and an owned product or an installed full-version
 * package unlocks the full version at start, hides the placeholder and removes the ad view.
 * PaidStore holds which products count as owned. It is cleared after each test so that ownership
 * does not leak into the next one.
 */
package by.briretor.balda;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.view.AdStub;
import by.briretor.kingsquare.billing.PaidStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

	/**
	 * Looks only at the menu page's direct children and fails the test when none is an AdStub, so
	 * the later visibility checks never run on a missing view.
	 */
	static AdStub adStub(GameActivity activity) {
		ViewGroup menu = (ViewGroup) activity.getPageContainer().getPage(MenuPage.class);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof AdStub) {
				return (AdStub) menu.getChildAt(i);
			}
		}
		throw new AssertionError("no AdStub on the menu");
	}

	@After
	public void clearPurchases() {
		PaidStore.clear();
	}

	@Test
	public void unlockButtonAndAdStubStartThePurchase() {
		PaidStore.clear();
		GameActivity activity = Host.start().get();
		SettingsManager settings = SettingsManager.getInstance(activity);

		activity.findViewById(R.id.menu_btn_unlock).performClick();
		adStub(activity).performClick();
		Host.idle();
		long unpaid = ShadowLog.getLogsForTag("GameActivity").stream()
				.filter(log -> log.msg.startsWith("Error purchasing")).count();
		// One logged failure per click, because nothing is owned yet; no toast appears and the ad
		// view stays.
		assertEquals(2, unpaid);
		assertFalse(settings.isFullVersionUnlocked());
		assertNull(ShadowToast.getLatestToast());
		assertNotNull(activity.findViewById(R.id.adView));

		// Once the product is owned, the same click completes the purchase: full version unlocked,
		// thank-you toast, ad view removed, placeholder gone.
		PaidStore.own("by.briretor.balda.noads");
		adStub(activity).performClick();
		Host.idle();
		assertTrue(settings.isFullVersionUnlocked());
		assertEquals(activity.getString(R.string.ads_thank_you), ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.adView));
		assertEquals(View.GONE, adStub(activity).getVisibility());

		// After buying, the unlock button only toasts that ads were already purchased.
		activity.findViewById(R.id.menu_btn_unlock).performClick();
		assertEquals(activity.getString(R.string.ads_already_purchased), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownedPurchaseUnlocksAtStart() {
		PaidStore.own("by.briretor.balda.noads");
		GameActivity activity = Host.start().get();
		assertTrue(SettingsManager.getInstance(activity).isFullVersionUnlocked());
		assertNull(activity.findViewById(R.id.adView));
		assertEquals(View.GONE, adStub(activity).getVisibility());
	}

	@Test
	public void fullVersionInstalledUnlocksAtStart() {
		PaidStore.clear();
		PackageInfo full = new PackageInfo();
		full.packageName = "by.briretor.kingsquare.full";
		// Registering the full-version package with the shadow package manager unlocks on its own,
		// with nothing owned in PaidStore.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(full);
		GameActivity activity = Host.start().get();
		assertTrue(SettingsManager.getInstance(activity).isFullVersionUnlocked());
		assertEquals(View.GONE, adStub(activity).getVisibility());
		activity.findViewById(R.id.menu_btn_unlock).performClick();
		assertEquals(activity.getString(R.string.ads_already_purchased), ShadowToast.getTextOfLatestToast());
	}
}
