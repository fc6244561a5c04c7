/*
 * Full-screen ad activity built on BaseAdActivity: onCreate reads the auto-close delay and
 * installs InterstitialWebViewClient on adView; onStart takes the serialized Banner and browser
 * flag from the extras and loads its creative. The web client later reads delayMillis to schedule
 * closing once the page is loaded.
 */
package com.mad.ad;

import android.content.Intent;
import android.os.Bundle;

import com.mad.ad.simple.BannerLayout;
import com.mad.view.OrmmaView;

import java.util.List;

import unnamed.AdUtils;
import unnamed.Banner;
import unnamed.BaseAdActivity;
import unnamed.Creative;

public final class InterstitialActivity extends BaseAdActivity {
	
	private static final String EXTRA_NONE = null;
	private static String BANNER_KEY ="banner_to_load";
	private static String BROWSER_KEY ="browser";
	private static String DELAY_KEY ="delay";
	
	/**
	 * Package-visible for InterstitialWebViewClient; getLong gives 0 when the delay extra is
	 * missing.
	 */
	Long delayMillis = 0L;
	
	private Boolean openInBrowser = true;

	private static final String TAG = InterstitialActivity.class.getSimpleName();

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();

		Bundle b = i.getExtras();
		delayMillis = b.getLong(DELAY_KEY);
		
		adView.setWebViewClient(new InterstitialWebViewClient(this));
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			Banner banner = (Banner) b.getSerializable(BANNER_KEY);
			// Defaults to true when the extra is absent.
			openInBrowser = b.getBoolean(BROWSER_KEY, true);
			openInBrowser.booleanValue();
			OrmmaView.applyBrowserMode();
			List<Creative> creativesWrap = banner.getCreatives();
			// Only a banner with exactly one creative is loaded; zero or several leave the view
			// empty.
			if (creativesWrap.size() == 1) {
				adView.loadCreative(creativesWrap.get(0));
				Dimension d = AdUtils.getScreenSize(this);
				int column = Math.round(d.getWidth() / AdUtils.getDensity(this));
				int row = Math.round(d.getHeigth() / AdUtils.getDensity(this));
			}
		}
	}
	
	/**
	 * Empty body swallows the back key, so back never closes the ad.
	 */
	@Override
	public final void onBackPressed() {}
	
	@Override
	public final void setAdListener(BannerLayout.AdListener adListener) {
		super.setAdListener(adListener);
	}
	
	@Override
	public final void dismiss() {
		super.dismiss();
	}
}
