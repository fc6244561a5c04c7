/*
 * Receives a broadcast carrying a "referrer" string extra, saves it through the settings singleton
 * as the install referrer, and writes it to the debug log.
 */
package by.briretor.balda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import by.briretor.balda.settings.SettingsManager;

public class ReferrerReceiver extends BroadcastReceiver {
	private static final String TAG = ReferrerReceiver.class.getSimpleName();
	
	/**
	 * Key of the intent extra that onReceive reads.
	 */
	private static final String REFERRER = "referrer";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stores whatever referrer string arrives, including null when the extra is absent.
		String referrerString = intent.getStringExtra(REFERRER);
		SettingsManager.getInstance(context).setInstallReferrer(referrerString);
		Log.d(TAG, "Referrer is: " + referrerString);                 
	}
}
