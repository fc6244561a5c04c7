/*
 * Turns a tracked Plus1 banner click into three mediation listener calls, made in order: onClick,
 * onPresentScreen, then onLeaveApplication.
 */
package by.briretor.balda.ad;

import by.briretor.balda.AppLog;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import ru.wapstart.plus1.sdk.Plus1BannerView;

final class WapStartTrackClickListener implements Plus1BannerView.OnTrackClickListener {

    final WapStartCustomEvent event;
    final CustomEventBannerListener listener;

    WapStartTrackClickListener(WapStartCustomEvent event, CustomEventBannerListener listener) {
        this.event = event;
        this.listener = listener;
    }

    @Override
    public final void onTrackClick(Plus1BannerView banner) {
        AppLog.debug(WapStartCustomEvent.TAG, "click was tracked");
        // All three calls happen for every tracked click and do not depend on the banner argument.
        listener.onClick();
        listener.onPresentScreen();
        listener.onLeaveApplication();
    }
}
