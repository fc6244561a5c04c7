/*
 * Connects the Madnet interstitial SDK to the AdMob mediation custom-event interface.
 * requestInterstitialAd builds and loads an AdInterstitialView whose callbacks go to a
 * MadnetInterstitialListener, and showInterstitial displays it. Both the show path and the
 * listener's failure path report back to the hosting GameActivity through notifyActivityAdDone,
 * which reaches the activity through a weak reference. showInterstitial does nothing until a
 * request has created the view.
 */
package by.briretor.balda.ad;

import android.app.Activity;

import by.briretor.balda.AdConfig;
import by.briretor.balda.AppLog;
import by.briretor.balda.GameActivity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mad.ad.AdInterstitialView;
import com.mad.ad.AdRequest;

import java.lang.ref.WeakReference;

public class MadnetInterstitialCustomEvent implements CustomEventInterstitial {

    static final String TAG = MadnetInterstitialCustomEvent.class.getSimpleName();

    private AdInterstitialView interstitial;
    private WeakReference<GameActivity> activityRef;

    @Override
    public void destroy() {
        AppLog.debug(TAG, "destroy");
    }

    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity,
                                      String label, String serverParameter, MediationAdRequest request, Object customEventExtra) {
        AppLog.debug(TAG, "requestInterstitialAd");

        // The host must be a GameActivity: this unchecked cast throws ClassCastException for any
        // other activity, before any SDK object is created.
        activityRef = new WeakReference<GameActivity>((GameActivity) activity);
        interstitial = new AdInterstitialView(activity, "YOUR_MADNET_SPACE_ID", AdConfig.TEST_MODE);
        interstitial.setListener(new MadnetInterstitialListener(this, listener));
        interstitial.loadBanner(new AdRequest.Builder().getRequest());
    }

    /**
     * Does nothing before the first request, and nothing once the activity has been
     * garbage-collected and the reference has been cleared.
     */
    final void notifyActivityAdDone() {
        if (activityRef != null) {
            GameActivity activity = activityRef.get();
            if (activity != null) activity.onInterstitialDone();
        }
    }

    @Override
    public void showInterstitial() {
        AppLog.debug(TAG, "showInterstitial");
        if (interstitial != null) {
            interstitial.showBanner();
            // The activity is told the ad is done as soon as showBanner returns, not when the
            // interstitial is dismissed.
            notifyActivityAdDone();
        }
    }
}
