/*
 * Forwards Madnet interstitial callbacks to the mediation listener. On a failed response it also
 * asks the owning custom event to tell the game activity that the ad is done.
 */
package by.briretor.balda.ad;

import by.briretor.balda.AppLog;

import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mad.ad.AdInterstitialView;
import com.mad.ad.AdResponseStatus;

final class MadnetInterstitialListener implements AdInterstitialView.AdInterstitialListener {

    final MadnetInterstitialCustomEvent event;
    final CustomEventInterstitialListener listener;

    MadnetInterstitialListener(MadnetInterstitialCustomEvent event, CustomEventInterstitialListener listener) {
        this.event = event;
        this.listener = listener;
    }

    @Override
    public final void onReady() {
        AppLog.debug(MadnetInterstitialCustomEvent.TAG, "onReady");
        listener.onReceivedAd();
    }

    @Override
    public final void onGetResponse(AdResponseStatus status) {
        AppLog.debug(MadnetInterstitialCustomEvent.TAG, "status = " + status);
        // Any status other than RESPONSE_OK counts as a failure; a successful response and onReady
        // can each report onReceivedAd.
        if (status == AdResponseStatus.RESPONSE_OK) {
            listener.onReceivedAd();
        } else {
            listener.onFailedToReceiveAd();
            event.notifyActivityAdDone();
        }
    }
}
