/*
 * Bridges MADNET banners into legacy AdMob custom-event mediation. The application's instance is
 * built with a context, dimension and space id, creates an AdStaticView, and is passed as the
 * custom event extra. The instance that receives requestBannerAd stores that extra as
 * parentAdapter and works through its fields. On the first request, a PreparationTask calls
 * showBanners and waits up to 5 seconds on the parent's monitor until onShowableChanged or dismiss
 * calls notifyAll. notifyListener then reports the parent's adReceived flag to the mediation
 * listener on the UI thread. Later requests report that flag at once.
 */
package com.mad.ad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.mad.ad.simple.BannerLayout;

import java.util.concurrent.Executors;

import unnamed.AnimationType;
import unnamed.WrapperListener;

public final class AdMobMadAdapter implements WrapperListener, CustomEventBanner {
    private static final String TAG = "AdMobMadAdapter";
    private Context context;
    private Dimension dimension;
    private String spaceId;
    private String adUnitId;
    private Boolean testmode = false;
    /**
     * Set on the mediation-side instance to the application's adapter. All request handling reads
     * and writes the parent's fields.
     */
    AdMobMadAdapter parentAdapter;
    AdStaticView bannerView;
    /**
     * Set on the application's adapter by requestBannerAd. It receives onReceivedAd,
     * onFailedToReceiveAd and click reports.
     */
    CustomEventBannerListener bannerListener;
    AdRequest request = null;
    BannerLayout.AdListener listener = null;
    /**
     * True until the first PreparationTask runs. After that, requests skip preparation and report
     * the current state.
     */
    Boolean firstLoad = true;
    /**
     * Updated by onShowableChanged; it decides what notifyListener reports.
     */
    private boolean adReceived = false;

    /**
     * Leaves context and bannerView unset. Such an instance works only through parentAdapter in
     * requestBannerAd.
     */
    @Deprecated
    public AdMobMadAdapter() {
    }

    public AdMobMadAdapter(Context context, Dimension dimension, String spaceId) {
        this.dimension = dimension;
        this.spaceId = spaceId;
        this.context = context;
        this.initBannerView();
    }

    public AdMobMadAdapter(Context context, Dimension dimension, String spaceId, boolean testmode) {
        this.dimension = dimension;
        this.spaceId = spaceId;
        this.context = context;
        this.testmode = testmode;
        this.initBannerView();
    }

    /**
     * Dereferences bannerView, so it must be called before dismiss clears it.
     */
    public final void setRequest(AdRequest request) {
        this.request = request;
        this.bannerView.getOptions().setRequest(request);
    }

    /**
     * A nonzero duration from an existing banner view carries over to the new one.
     * ForwardingAdListener reads the listener field on each callback, so a later setListener still
     * takes effect.
     */
    private void initBannerView() {
        long currentDuration = 0L;
        if (this.bannerView != null) {
            currentDuration = this.bannerView.getDuration();
        }

        this.bannerView = new AdStaticView(this.context, this.dimension, this.spaceId, this.testmode.booleanValue());
        this.bannerView.addWrapperListener(this);
        this.bannerView.setVisibility(View.VISIBLE);
        if (currentDuration != 0L) {
            this.bannerView.setDuration(currentDuration);
        }

        this.bannerView.setListener(new ForwardingAdListener(this));
    }

    public final Long getDuration() {
        return this.bannerView.getDuration();
    }

    public final void setDuration(Long duration) {
        this.bannerView.setDuration(duration);
    }

    public final void setListener(BannerLayout.AdListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    public final String getSpaceId() {
        return this.bannerView.getSpaceId();
    }

    public final void setSpaceId(String spaceId) {
        this.bannerView.setSpaceId(spaceId);
    }

    public final boolean isTestmode() {
        return this.testmode.booleanValue();
    }

    public final void setTestmode(boolean testmode) {
        this.testmode = testmode;
        if (this.bannerView != null) {
            this.bannerView.setTestmode(testmode);
        }

    }

    public final boolean isCurrentlyAnimated() {
        return this.bannerView.isCurrentlyAnimated();
    }

    /**
     * Reports failure at once when replacementParams is not an adapter or has no banner view.
     * Otherwise it creates an empty request if none exists and fills that request's gaps from
     * mediation targeting. It then starts the first-time preparation or reports the known result
     * synchronously.
     */
    public final void requestBannerAd(CustomEventBannerListener adListener, Activity activity, String serverParam, String adUnitId, AdSize adSize, MediationAdRequest mediationAdRequest, Object replacementParams) {
        Log.i("AdMobMadAdapter", "Loading MADNET Ad...");
        if (replacementParams != null && replacementParams instanceof AdMobMadAdapter) {
            this.parentAdapter = (AdMobMadAdapter) replacementParams;
            if (this.parentAdapter.bannerView != null) {
                this.parentAdapter.bannerListener = adListener;
                if (this.parentAdapter.request == null) {
                    this.parentAdapter.setRequest(new AdRequest.Builder().getRequest());
                }

                applyRequestParams(mediationAdRequest, this.parentAdapter.request);
                PreparationTask task = new PreparationTask(this);
                if (this.parentAdapter.firstLoad) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // A fresh cached pool lets the task block in its 5-second wait without
                        // holding up AsyncTasks on the default serial executor.
                        task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
                    } else {
                        task.execute(new Void[0]);
                    }
                } else {
                    this.notifyListener();
                }
            } else {
                adListener.onFailedToReceiveAd();
            }
        } else {
            adListener.onFailedToReceiveAd();
            Log.w("AdMobMadAdapter", "You should use an AdMobMadAdapter instance as extra for CustomEvent");
        }
    }

    /**
     * Runs on the UI thread after preparation, or directly for later requests. A parent without a
     * banner view produces no callback at all.
     */
    final void notifyListener() {
        if (this.parentAdapter != null && this.parentAdapter.bannerView != null) {
            if (!this.parentAdapter.adReceived) {
                Log.v("AdMobMadAdapter", "MADNET can\'t show Ad right now... return control to AdMob");
                this.parentAdapter.bannerListener.onFailedToReceiveAd();
            } else {
                Log.i("AdMobMadAdapter", "Ad recieved, showing...");
                this.parentAdapter.bannerListener.onReceivedAd(this.parentAdapter.bannerView);
            }
        }

    }

    /**
     * Mediation values only fill fields the request leaves null: with a request age of 30 and a
     * mediation age of 25, 30 stays. Genders other than FEMALE and MALE map to UNKNOWN.
     */
    private static void applyRequestParams(MediationAdRequest mediationRequest, AdRequest adRequest) {
        if (adRequest.getAge() == null && mediationRequest.getAgeInYears() != null) {
            adRequest.setAge(mediationRequest.getAgeInYears());
        }

        if (adRequest.getKeywords() == null && mediationRequest.getKeywords() != null) {
            adRequest.setKeywords(mediationRequest.getKeywords());
        }

        if (adRequest.getGender() == null && mediationRequest.getGender() != null) {
            if (mediationRequest.getGender() == com.google.ads.AdRequest.Gender.FEMALE) {
                adRequest.setGender(AdRequest.Gender.FEMALE);
            } else if (mediationRequest.getGender() == com.google.ads.AdRequest.Gender.MALE) {
                adRequest.setGender(AdRequest.Gender.MALE);
            } else {
                adRequest.setGender(AdRequest.Gender.UNKNOWN);
            }
        }

        if (adRequest.getBirthDay() == null && mediationRequest.getBirthday() != null) {
            adRequest.setBirthDay(mediationRequest.getBirthday());
        }

        if (adRequest.getGps() == null && mediationRequest.getLocation() != null) {
            adRequest.setGps(mediationRequest.getLocation());
        }

    }

    public final void destroy() {
        if (this.parentAdapter != null && this.parentAdapter.bannerView != null) {
            this.parentAdapter.bannerView.collapse();
        }

    }

    /**
     * Top ads use TOAST_DOWN and bottom ads use TOAST_UP, written straight into the banner
     * options.
     */
    final void setAnimationDirection(boolean top) {
        AnimationType type = top?AnimationType.ANIMATION_TOAST_DOWN:AnimationType.ANIMATION_TOAST_UP;
        this.bannerView.getOptions().animationType = type;
    }

    /**
     * Once bannerView is cleared, the preparation task and notifyListener treat the adapter as
     * gone. notifyAll ends a pending 5-second wait early. getDuration, getSpaceId and setRequest
     * need bannerView, so they belong before this call.
     */
    public final void dismiss() {
        if (bannerView != null) {
            this.bannerView.dismiss();
            bannerView = null;
            synchronized(this) {
                this.notifyAll();
            }
        }
    }

    public final void pause() {
        if (bannerView != null) {
            this.bannerView.pause();
        }
    }

    public final void resume() {
        if (bannerView != null) {
            this.bannerView.resume();
        }
    }

    /**
     * A true value makes notifyListener hand the banner view to the mediation listener as
     * received.
     */
    public final void onShowableChanged(boolean showable) {
        this.adReceived = showable;
        // Wakes the preparation task waiting for the first result
        synchronized(this) {
            this.notifyAll();
        }
    }

    public final void onBannerLoaded() {
    }

    public final void onMadAnimationStart() {
    }

    public final void onMadAnimationEnd() {
    }

    /**
     * Relays each banner callback to the application listener when one is set. The null checks let
     * clearListener be called at any time.
     */
    static final class ForwardingAdListener implements BannerLayout.AdListener {
        private AdMobMadAdapter adapter;

        ForwardingAdListener(AdMobMadAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onReady() {
            if (this.adapter.listener != null) {
                this.adapter.listener.onReady();
            }

        }

        public final void onResize() {
            if (this.adapter.listener != null) {
                this.adapter.listener.onResize();
            }

        }

        public final void onExpand() {
            if (this.adapter.listener != null) {
                this.adapter.listener.onExpand();
            }

        }

        public final void onResizeClose() {
            if (this.adapter.listener != null) {
                this.adapter.listener.onResizeClose();
            }

        }

        public final void onExpandClose() {
            if (this.adapter.listener != null) {
                this.adapter.listener.onExpandClose();
            }

        }

        /**
         * Clicks also go to the mediation listener, which requestBannerAd stored on this same
         * adapter.
         */
        public final void onClick() {
            if (this.adapter.listener != null) {
                this.adapter.listener.onClick();
            }

            if (this.adapter.bannerListener != null) {
                this.adapter.bannerListener.onClick();
            }

        }

        public final void onGetResponse(AdResponseStatus status) {
            if (this.adapter.listener != null) {
                this.adapter.listener.onGetResponse(status);
            }

        }
    }

    /**
     * Prepares in the background and notifies in onPostExecute, so mediation callbacks arrive on
     * the UI thread.
     */
    static final class PreparationTask extends AsyncTask {
        private AdMobMadAdapter adapter;

        PreparationTask(AdMobMadAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        protected final Object doInBackground(Object[] args) {
            return this.runPreparation();
        }

        protected final void onPostExecute(Object result) {
            this.notifyResult();
        }

        /**
         * firstLoad is cleared before the checks, so a preparation that aborts is still not
         * repeated.
         */
        private Void runPreparation() {
            Thread.currentThread().setName("AdMob AsyncTask");

            Log.i("AdMobMadAdapter", "This is first time for MADNET at this container, we must prepare...");
            this.adapter.parentAdapter.firstLoad = false;
            if (this.adapter.parentAdapter != null && this.adapter.parentAdapter.bannerView != null) {
                this.adapter.parentAdapter.bannerView.showBanners(this.adapter.parentAdapter.request);
                if (this.adapter.parentAdapter != null && this.adapter.parentAdapter.bannerView != null) {
                    // Waits up to 5 seconds for onShowableChanged or dismiss to report back
                    synchronized(this.adapter.parentAdapter) {
                        try {
                            Log.i("AdMobMadAdapter", "Rotation launched");
                            this.adapter.parentAdapter.wait(5000L);
                            Log.i("AdMobMadAdapter", "Loading complete, see result below");
                        } catch (InterruptedException ignored) {
                        }
                    }
                } else {
                    Log.w("AdMobMadAdapter", "Mediator was destroyed - stop all actions");
                }
            } else {
                Log.w("AdMobMadAdapter", "Mediator was destroyed - stop all actions");
            }

            return null;
        }

        private void notifyResult() {
            this.adapter.notifyListener();
        }
    }
}
