package com.mad.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;

import unnamed.AdFetchTask;
import unnamed.DisplayUtils;
import unnamed.LocationHelper;

public final class AdInterstitialView {
    private static final int MSG_AD_LOADED = 1000;
    private static final int MSG_AD_FAILED = 1001;
    private static final String TAG = "AdInterstitialView";
    private static final Long MAX_CLOSE_DELAY = 5000L;

    private AdInterstitialView$AdInterstitialListener listener;
    long closeButtonDelay;
    private Context context;
    private String spaceId;
    private boolean testmode;
    private String url;
    private AdInterstitialView$ResponseHandler handler;

    public AdInterstitialView(Context context, String spaceId) {
        this.closeButtonDelay = 0L;
        this.context = context;
        this.spaceId = spaceId;
        this.testmode = false;
        this.handler = new AdInterstitialView$ResponseHandler(this, this.context, this.spaceId, this.listener);
    }

    public AdInterstitialView(Context context, String spaceId, boolean testmode) {
        this.closeButtonDelay = 0L;
        this.context = context;
        this.spaceId = spaceId;
        this.testmode = testmode;
        this.handler = new AdInterstitialView$ResponseHandler(this, this.context, this.spaceId, this.listener);
    }

    public final void loadBanner(AdRequest request) {
        DisplayUtils.prepare(this.context);
        String adRequest = null;
        if (request.isLocationEnabled()) {
            ImageActivity$ViewTarget.createHelper(this.context).start();
            Location location = LocationHelper.getLocation(this.context);
            request.setGps(location);
        }

        Dimension adDimension = DisplayUtils.getAdDimension(this.context);
        adRequest = request.createHTTPrequest(this.context, adDimension, this.spaceId, 1, "interstitial", this.testmode);
        AdFetchTask task;
        if (this.url == null) {
            task = new AdFetchTask(this.context, adRequest);
        } else {
            task = new AdFetchTask(this.context, this.url, (byte) 0);
        }

        (new AdInterstitialView$AdLoadThread(this.handler, task)).start();
    }

    public final String getSpaceId() {
        return this.spaceId;
    }

    public final void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    @Deprecated
    public final void setUseInternalBrowser(boolean useInternalBrowser) {
        this.handler.useInternalBrowser = useInternalBrowser;
    }

    @Deprecated
    public final boolean isUseInternalBrowser() {
        return this.handler.useInternalBrowser.booleanValue();
    }

    public final boolean isTestmode() {
        return this.testmode;
    }

    public final void setTestmode(boolean testmode) {
        this.testmode = testmode;
    }

    public final void showBanner() {
        this.handler.launchActivity();
    }

    public final void setListener(AdInterstitialView$AdInterstitialListener listener) {
        if (this.handler != null) {
            this.handler.listener = listener;
        }

        this.listener = listener;
    }

    public final void clearListener() {
        if (this.listener != null) {
            this.listener = null;
            if (this.handler != null) {
                this.handler.clearListener();
            }
        }

    }

    public final void setCloseButtonDelay(long delay) {
        if (delay <= 0L) {
            delay = 0L;
        }

        this.closeButtonDelay = delay > MAX_CLOSE_DELAY ? MAX_CLOSE_DELAY : delay;
    }

    @TargetApi(11)
    private void fetchAd(AdRequest request) {
        String adRequest = null;
        if (request.isLocationEnabled()) {
            ImageActivity$ViewTarget.createHelper(this.context).start();
            Location location = LocationHelper.getLocation(this.context);
            request.setGps(location);
        }

        Dimension adDimension = DisplayUtils.getAdDimension(this.context);
        adRequest = request.createHTTPrequest(this.context, adDimension, this.spaceId, 1, "interstitial", this.testmode);
        AdFetchTask task;
        if (this.url == null) {
            task = new AdFetchTask(this.context, adRequest);
        } else {
            task = new AdFetchTask(this.context, this.url, (byte) 0);
        }

        (new AdInterstitialView$AdLoadThread(this.handler, task)).start();
    }

    @Deprecated
    public final void setUrl(String url) {
        this.url = url;
    }

}
