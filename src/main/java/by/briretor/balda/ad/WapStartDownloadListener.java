/*
 * Handles Plus1 banner download results. A loaded banner is reported to the hosting activity if it
 * is a GameActivity, and a failed load is reported to the mediation listener.
 */
package by.briretor.balda.ad;

import android.app.Activity;

import by.briretor.balda.AppLog;
import by.briretor.balda.GameActivity;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import ru.wapstart.plus1.sdk.Plus1BannerDownloadListener;

final class WapStartDownloadListener implements Plus1BannerDownloadListener {

    final WapStartCustomEvent event;
    final Activity activity;
    final CustomEventBannerListener listener;

    WapStartDownloadListener(WapStartCustomEvent event, Activity activity, CustomEventBannerListener listener) {
        this.event = event;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onBannerLoaded() {
        AppLog.debug(WapStartCustomEvent.TAG, "banner loaded");

        // Success is not sent to the mediation listener here, because requestBannerAd already
        // reported the view as received.
        if (activity instanceof GameActivity) ((GameActivity) activity).onBannerLoaded();
    }

    @Override
    public final void onBannerLoadFailed(LoadError e) {
        listener.onFailedToReceiveAd();
        AppLog.debug(WapStartCustomEvent.TAG, "banner failed to load");
    }
}
