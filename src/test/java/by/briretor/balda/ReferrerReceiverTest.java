/*
 * Checks that an install-referrer broadcast is stored in settings, then sent exactly once as an
 * analytics event when the game activity next starts, after which the stored referrer is cleared.
 */
package by.briretor.balda;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.TrackerHits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import by.briretor.balda.settings.SettingsManager;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	@Test
	public void storedReferrerIsSentOnceAtNextStart() {
		Host.reset();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
		// The broadcast is delivered through the main looper, so pending work runs before the
		// stored value is read.
		Host.idle();
		assertEquals("utm_source=test", SettingsManager.getInstance(app).getInstallReferrer());

		List<Map<String, String>> hits = TrackerHits.of(GoogleAnalytics.getInstance(app).newTracker(R.xml.analytics));
		// Cleared first so that only hits sent during the activity start are counted.
		hits.clear();
		GameActivity activity = Host.start().get();
		long sent = hits.stream().filter(hit -> "referred_received".equals(hit.get("&ec"))
				&& "install_referrer".equals(hit.get("&ea")) && "utm_source=test".equals(hit.get("&el"))).count();
		assertEquals(1, sent);
		assertNull(SettingsManager.getInstance(activity).getInstallReferrer());
	}
}
