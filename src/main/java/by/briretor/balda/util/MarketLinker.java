/*
 * Opens Consts.MARKET_URL with a view intent; if no activity handles it, opens Consts.URL the same
 * way, and an error from that second start is not caught.
 */
package by.briretor.balda.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import by.briretor.balda.Consts;

public class MarketLinker {
	public static void openAppInMarket(Activity activity) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Consts.MARKET_URL);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			//Has no market/GPlay installed
			final Intent webIntent = new Intent(Intent.ACTION_VIEW, Consts.URL);
			activity.startActivity(webIntent);
		}
	}
}
