/*
 * Serves a mediation banner from the AdMob fallback ad unit. requestBannerAd builds an AdView at
 * the requested size, and AdmobAdListener passes that view's load, failure and close events to the
 * mediation listener. The lifecycle methods act on the latest view and do nothing before the first
 * request.
 */
package by.briretor.balda.ad;

import android.content.Context;
import android.os.Bundle;

import by.briretor.balda.Log;
import by.briretor.balda.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Custom banner event that loads an AdMob banner using the fallback ad unit
 * and forwards its results to the mediation listener.
 */
public class AdmobFallbackWrapper implements CustomEventBanner {
    
    private static final String TAG = AdmobFallbackWrapper.class.getSimpleName();
    /**
     * Replaced on every request, so only the latest view receives lifecycle calls.
     */
    private AdView adView;
    
    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener bannerListener,
            String serverExtras, AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        Log.d(TAG, "requestBannerAd");
        adView = new AdView(context);
        adView.setAdSize(size);
        // The listener is attached before loadAd so events from this load reach mediation.
        adView.setAdListener(new AdmobAdListener(bannerListener, adView));
        final String adUnitId = context.getString(R.string.admob_unit_fallback_id);
        adView.setAdUnitId(adUnitId);
        // A plain request: serverExtras, mediationAdRequest and customEventExtras are not passed
        // on.
        adView.loadAd(new AdRequest.Builder().build());
    }
    
    @Override
    public void onDestroy() {
        // Null until requestBannerAd runs, hence the checks here and in the methods below.
        if (adView != null) {
            adView.destroy();
        }
    }
    
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }
    
    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }
    
    /**
     * Static, so it keeps only the listener and the view, not the wrapper.
     */
    static class AdmobAdListener extends AdListener {
        private CustomEventBannerListener mBannerListener;
        private AdView mAdView;
        
        public AdmobAdListener(CustomEventBannerListener listener, AdView adView) {
            this.mBannerListener = listener;
            this.mAdView = adView;
        }
        
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d(TAG, "onAdLoaded");
            // Mediation receives the loaded view itself.
            mBannerListener.onAdLoaded(mAdView);
        }
        
        @Override
        public void onAdFailedToLoad(int error) {
            super.onAdFailedToLoad(error);
            Log.d(TAG, "onAdFailedToLoad: " + error);
            // The AdMob error code is forwarded unchanged.
            mBannerListener.onAdFailedToLoad(error);
        }
        
        @Override
        public void onAdClosed() {
            mBannerListener.onAdClosed();
        }
    }
}
