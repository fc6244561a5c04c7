/*
 * Loads a full-screen interstitial ad and hands it to InterstitialActivity. loadBanner builds a
 * request and starts an AdFetchTask on an AdLoadThread. The thread posts the outcome to a
 * ResponseHandler. The handler stores the response and either notifies the AdInterstitialListener
 * or, with no listener set, launches the activity at once. showBanner asks the same handler to
 * launch the stored ad, so it only has an effect after a successful load.
 */
package com.mad.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import unnamed.AdFetchTask;
import unnamed.AdResponse;
import unnamed.DisplayUtils;
import unnamed.LocationHelper;

public final class AdInterstitialView {
    private static final int MSG_AD_LOADED = 1000;
    private static final int MSG_AD_FAILED = 1001;
    private static final String TAG = "AdInterstitialView";
    /**
     * Upper bound for closeButtonDelay, enforced by setCloseButtonDelay.
     */
    private static final Long MAX_CLOSE_DELAY = 5000L;

    private AdInterstitialListener listener;
    /**
     * Package-private so ResponseHandler can read the current value when it launches the activity.
     */
    long closeButtonDelay;
    private Context context;
    private String spaceId;
    private boolean testmode;
    /**
     * When set through setUrl, this address is fetched instead of the request built from
     * AdRequest.
     */
    private String url;
    private ResponseHandler handler;

    /**
     * The handler is built with Handler's no-argument constructor, so this thread needs a Looper
     * and all results arrive on it. The listener is still null here, and setListener supplies it
     * to the handler later.
     */
    public AdInterstitialView(Context context, String spaceId) {
        this.closeButtonDelay = 0L;
        this.context = context;
        this.spaceId = spaceId;
        this.testmode = false;
        this.handler = new ResponseHandler(this, this.context, this.spaceId, this.listener);
    }

    public AdInterstitialView(Context context, String spaceId, boolean testmode) {
        this.closeButtonDelay = 0L;
        this.context = context;
        this.spaceId = spaceId;
        this.testmode = testmode;
        this.handler = new ResponseHandler(this, this.context, this.spaceId, this.listener);
    }

    /**
     * The request string is always built but only used while url is null. The fetch runs on a new
     * thread, so this returns at once and the outcome comes back through the handler.
     */
    public final void loadBanner(AdRequest request) {
        DisplayUtils.prepare(this.context);
        String adRequest = null;
        if (request.isLocationEnabled()) {
            ViewTarget.createHelper(this.context).start();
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

        (new AdLoadThread(this.handler, task)).start();
    }

    public final String getSpaceId() {
        return this.spaceId;
    }

    public final void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    @Deprecated
    public final void setUseInternalBrowser(boolean useInternalBrowser) {
        // Goes straight into the handler, so it affects the next launch, even for an ad that is
        // already loaded.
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

    /**
     * Does nothing until a load has stored an ad, or once the context has been collected.
     */
    public final void showBanner() {
        this.handler.launchActivity();
    }

    /**
     * The handler copied a null listener at construction and reads only its own field, so the
     * listener is pushed into it as well.
     */
    public final void setListener(AdInterstitialListener listener) {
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

    /**
     * Clamps the delay into 0 to MAX_CLOSE_DELAY: -300 becomes 0, 2500 stays 2500 and 8000 becomes
     * 5000.
     */
    public final void setCloseButtonDelay(long delay) {
        if (delay <= 0L) {
            delay = 0L;
        }

        this.closeButtonDelay = delay > MAX_CLOSE_DELAY ? MAX_CLOSE_DELAY : delay;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fetchAd(AdRequest request) {
        String adRequest = null;
        if (request.isLocationEnabled()) {
            ViewTarget.createHelper(this.context).start();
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

        (new AdLoadThread(this.handler, task)).start();
    }

    @Deprecated
    public final void setUrl(String url) {
        this.url = url;
    }

    public interface AdInterstitialListener {

        public void onGetResponse(AdResponseStatus status);

        public void onReady();

    }

    /**
     * Keeps the blocking fetch off the caller's thread and reports only through handler messages.
     */
    static final class AdLoadThread extends Thread {
        private Handler handler;
        private AdFetchTask loader;

        public AdLoadThread(Handler handler, AdFetchTask loader) {
            this.handler = handler;
            this.loader = loader;
        }

        public final void run() {
            AdResponse response = this.loader.fetch();
            // Only a non-empty body counts as loaded. A null response, a null body or an empty
            // body sends MSG_AD_FAILED.
            if (response != null && response.getBody() != null && !response.getBody().isEmpty()) {
                Bundle bundle = new Bundle();
                // handleMessage reads the response back under this same "data" key.
                bundle.putSerializable("data", response);
                Message message = new Message();
                message.setData(bundle);
                message.what = MSG_AD_LOADED;
                this.handler.sendMessage(message);
            } else {
                this.handler.sendEmptyMessage(MSG_AD_FAILED);
            }
        }
    }

    /**
     * Keeps the last loaded response so showBanner can launch it later. It holds the context
     * weakly, so a pending message does not keep the context alive.
     */
    static final class ResponseHandler extends Handler {
        private AdResponse bannerData;
        private AdInterstitialView owner;
        private WeakReference contextRef;
        Boolean useInternalBrowser = true;
        AdInterstitialListener listener;
        /**
         * Copied at construction, so setSpaceId on the view changes later requests but not the
         * space_id extra.
         */
        private String spaceId;

        protected ResponseHandler(AdInterstitialView owner, Context context, String spaceId, AdInterstitialListener listener) {
            super();
            this.owner = owner;
            this.spaceId = spaceId;
            this.contextRef = new WeakReference(context);
            this.listener = listener;
        }

        public final void handleMessage(Message message) {
            Bundle bundle = message.getData();
            switch (message.what) {
                case MSG_AD_LOADED:
                    if (bundle != null) {
                        // Each successful load replaces the stored ad.
                        this.bannerData = (AdResponse) bundle.get("data");
                        if (this.listener != null) {
                            this.listener.onGetResponse(AdResponseStatus.RESPONSE_OK);
                            this.listener.onReady();
                        } else {
                            // Without a listener the interstitial is shown right away
                            this.launchActivity();
                        }
                    }

                    return;
                case MSG_AD_FAILED:
                    // A failure leaves any earlier stored ad in place and is reported only to a
                    // listener.
                    if (this.listener != null) {
                        this.listener.onGetResponse(AdResponseStatus.RESPONSE_ERROR);
                    }
                default:
            }
        }

        /**
         * The close delay is read from the owner at this point, not copied at load time.
         */
        final void launchActivity() {
            if (this.bannerData != null && this.contextRef.get() != null) {
                Intent intent = new Intent((Context) this.contextRef.get(), InterstitialActivity.class);
                intent.putExtra("banner_to_load", this.bannerData);
                intent.putExtra("space_id", this.spaceId);
                intent.putExtra("browser", this.useInternalBrowser);
                intent.putExtra("delay", this.owner.closeButtonDelay);
                ((Context) this.contextRef.get()).startActivity(intent);
            }

        }

        private void setListener(AdInterstitialListener listener) {
            this.listener = listener;
        }

        void clearListener() {
            if (this.listener != null) {
                this.listener = null;
            }

        }
    }
}
