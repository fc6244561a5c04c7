/*
 * Web client for the interstitial's ad view: a finished page schedules auto close after the
 * activity's delayMillis unless adView disables it, and any load error finishes the activity at
 * once.
 */
package com.mad.ad;

import android.webkit.WebView;

import unnamed.BaseWebViewClient;

final class InterstitialWebViewClient extends BaseWebViewClient {
	private InterstitialActivity activity;
	InterstitialWebViewClient(InterstitialActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!activity.adView.isAutoCloseDisabled()) {
			activity.scheduleAutoClose(activity.delayMillis);
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		activity.finish();
	}
	
}
