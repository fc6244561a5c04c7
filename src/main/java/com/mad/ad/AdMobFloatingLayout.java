/*
 * Wraps a legacy AdMob AdView in the floating layout from BaseFloatingLayout and ties its close
 * button to a mediated AdMobMadAdapter. The ad unit and size come from layout attributes or from
 * the programmatic constructor. loadAd looks up the adapter in the request's CustomEventExtras,
 * copies its duration and dimension, and registers this layout as a wrapper listener of the
 * adapter's banner view. Only then does it load the AdView. CloseButtonAdListener shows or hides
 * the close button as AdMob reports success or failure, and onMadAnimationStart animates the
 * button in on the first reported animation start.
 */
package com.mad.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.mediation.customevent.CustomEventExtras;

import unnamed.AnimationFactory;
import unnamed.AnimationParams;
import unnamed.AnimationType;
import unnamed.DisplayUtils;
import unnamed.WrapperListener;

public final class AdMobFloatingLayout extends BaseFloatingLayout implements WrapperListener {
    private AdSize adSize;
    private String adUnitId;
    /**
     * Animation length for the close button. It stays 1000 until loadAd takes the adapter's own
     * value.
     */
    private Long duration = Long.valueOf(1000L);
    /**
     * Key under which loadAd looks up the adapter in the custom event extras; it comes from the
     * admobExtraLabel attribute.
     */
    private String extraLabel;
    /**
     * Taken from the adapter's banner options. getDimension prefers it over the view's measured
     * size.
     */
    private Dimension customDimension;

    public AdMobFloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
        this.initAdView(null);
    }

    public AdMobFloatingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(attrs);
        this.initAdView(null);
    }

    /**
     * This constructor skips attribute parsing, so extraLabel stays null and loadAd looks up the
     * extra under a null key.
     */
    public AdMobFloatingLayout(Context context, AdSize adSize, String adUnitId) {
        super(context);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        this.initAdView(null);
    }

    /**
     * Nothing is loaded unless the extras hold an AdMobMadAdapter under extraLabel. A missing
     * bundle, a missing entry or an object of another type leaves the AdView idle. The adapter
     * learns the vertical position first, so its banner animates from the matching edge.
     */
    public final void loadAd(com.google.ads.AdRequest request) {
        Log.w("BaseFloatingLayout", "load ad =" + request);
        CustomEventExtras extras = (CustomEventExtras) request.getNetworkExtras(CustomEventExtras.class);
        AdMobMadAdapter adapter = null;
        if (extras != null) {
            Object obj = extras.getExtra(this.extraLabel);
            if (obj != null) {
                if (obj instanceof AdMobMadAdapter) {
                    adapter = (AdMobMadAdapter) obj;
                    this.duration = adapter.getDuration();
                    adapter.bannerView.addWrapperListener(this);
                    this.customDimension = adapter.bannerView.getOptions().dimension;
                }

                if (adapter != null) {
                    adapter.setAnimationDirection(this.adAtTop);

                    AdView adView = this.getAdView();
                    if (adView != null) {
                        adView.loadAd(request);
                        adView.setAdListener(new CloseButtonAdListener(this));
                    }
               }
            }
        }
    }

    /**
     * Returns null when the content view is not created yet or is another view type.
     */
    private AdView getAdView() {
        return this.contentView != null && this.contentView instanceof AdView ? (AdView) this.contentView : null;
    }

    /**
     * With the overlay on, re-applies the close button params so the button sits against the
     * laid-out ad.
     */
    protected final void onReadyFired() {
        if (this.overlayEnabled && mAdCloseButton!= null) {
            mAdCloseButton.requestLayout();
            mAdCloseButton.setVisibility(VISIBLE);
            mAdCloseButton.setLayoutParams(getCloseButtonLayoutParams());
        }
    }

    public final void dismiss() {
        removeAdView();
    }

    /**
     * Casts the layout's context to Activity, so the layout must be created with an Activity
     * context. The close button's ALIGN_RIGHT rule refers to this fixed id.
     */
    protected final View createContentView(String url) {
        contentView = new AdView((Activity) this.getContext(), this.adSize, this.adUnitId);
        contentView.setId(1000001);
        return contentView;
    }

    /**
     * Missing or unrecognized sizes fall back to BANNER. Matching ignores case, so "smart_banner"
     * yields SMART_BANNER.
     */
    protected final void readAttributes(AttributeSet attrs) {
        String nsMad = "http://schemas.android.com/apk/lib/com.google.ads";
        this.adUnitId = attrs.getAttributeValue(nsMad, "adUnitId");
        String adSizeString = attrs.getAttributeValue(nsMad, "adSize");
        Log.d("View", "adId =" + this.adUnitId + " adSizeString = " + adSizeString);
        nsMad = "http://schemas.android.com/apk/lib/com.mad.ad";
        this.extraLabel = attrs.getAttributeValue(nsMad, "admobExtraLabel");
        AdSize size;
        if (adSizeString != null && !adSizeString.equalsIgnoreCase("BANNER")) {
            if (adSizeString.equalsIgnoreCase("IAB_BANNER")) {
                size = AdSize.IAB_BANNER;
            } else if (adSizeString.equalsIgnoreCase("IAB_LEADERBOARD")) {
                size = AdSize.IAB_LEADERBOARD;
            } else if (adSizeString.equalsIgnoreCase("IAB_MRECT")) {
                size = AdSize.IAB_MRECT;
            } else if (adSizeString.equalsIgnoreCase("IAB_WIDE_SKYSCRAPER")) {
                size = AdSize.IAB_WIDE_SKYSCRAPER;
            } else if (adSizeString.equalsIgnoreCase("SMART_BANNER")) {
                size = AdSize.SMART_BANNER;
            } else {
                size = AdSize.BANNER;
            }
        } else {
            size = AdSize.BANNER;
        }

        this.adSize = size;
    }

    /**
     * Uses the same mapping as readAttributes, but the argument must be non-null because
     * equalsIgnoreCase is called on it.
     */
    private static AdSize parseAdSize(String adSizeString) {
        AdSize adSize;
        if (adSizeString.equalsIgnoreCase("BANNER")) {
            adSize = AdSize.BANNER;
        } else if (adSizeString.equalsIgnoreCase("IAB_BANNER")) {
            adSize = AdSize.IAB_BANNER;
        } else if (adSizeString.equalsIgnoreCase("IAB_LEADERBOARD")) {
            adSize = AdSize.IAB_LEADERBOARD;
        } else if (adSizeString.equalsIgnoreCase("IAB_MRECT")) {
            adSize = AdSize.IAB_MRECT;
        } else if (adSizeString.equalsIgnoreCase("IAB_WIDE_SKYSCRAPER")) {
            adSize = AdSize.IAB_WIDE_SKYSCRAPER;
        } else if (adSizeString.equalsIgnoreCase("SMART_BANNER")) {
            adSize = AdSize.SMART_BANNER;
        } else {
            adSize = AdSize.BANNER;
        }

        return adSize;
    }

    /**
     * Builds a square 32dp button, which is 48 by 48 pixels at density 1.5. The button's right
     * edge aligns with the ad view, and the vertical rule depends on whether the ad sits at the
     * top or the bottom.
     */
    protected final RelativeLayout.LayoutParams getCloseButtonLayoutParams() {
        float density = DisplayUtils.getDensity(this.getContext());
        int rawsize = (int) (32.0F * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rawsize, rawsize);
        params.addRule(RelativeLayout.ALIGN_RIGHT, 1000001);
        if (this.adAtTop) {
            layoutCloseButtonHeader(density, params);
        } else {
            layoutCloseButtonFooter(density, params);
        }
        return params;
    }

    /**
     * Also changes the ad's own params so the ad lies below view 100002. The bottom margin is
     * minus 14dp rounded by adding 0.5 before truncation: at density 2, 28.5 truncates to 28,
     * giving -28 pixels.
     */
    protected final void layoutCloseButtonFooter(float density, RelativeLayout.LayoutParams params) {
        RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();
        adParams.addRule(RelativeLayout.BELOW, 100002);
        params.bottomMargin =  - (int) (14.0F * density + 0.5F);
    }

    /**
     * Places the button below view 1000000 with the same negative 14dp margin on top.
     */
    protected final void layoutCloseButtonHeader(float density, RelativeLayout.LayoutParams params) {
        params.addRule(RelativeLayout.BELOW, 1000000);
        params.topMargin = - (int) (14.0F * density + 0.5F);
    }

    protected final void refreshPlacement() {
    }

    protected final void setCallback(LayoutCallback callback) {
    }

    /**
     * getWidth and getHeight return 0 before layout, so without an adapter dimension this gives 0
     * by 0 early on.
     */
    protected final Dimension getDimension() {
        return this.customDimension != null ? this.customDimension : new Dimension(contentView.getWidth(), contentView.getHeight());
    }

    public final void onBannerLoaded() {
    }

    public final void onShowableChanged(boolean showable) {
    }

    /**
     * The body runs once, because overlayEnabled is set on the first call and every later call
     * skips it. Only with customClose is the button shown and animated, moving down for top ads
     * and up for bottom ads over duration.
     */
    public final void onMadAnimationStart() {
        AnimationType animType;
        if(!this.overlayEnabled) {
            this.overlayEnabled = true;
            if (this.customClose) {
                animType = this.adAtTop ? AnimationType.ANIMATION_VERTICAL_DOWN : AnimationType.ANIMATION_VERTICAL_UP;
                Dimension dim = this.getDimension();
                AnimationFactory factory = new AnimationFactory(dim);
                AnimationParams param = new AnimationParams(this.duration.longValue(), animType);
                Animation animation = factory.createAnimation(param, -1);
                this.mAdCloseButton.setVisibility(VISIBLE);
                this.mAdCloseButton.startAnimation(animation);
            }
        }
    }

    public final void onMadAnimationEnd() {
    }

    /**
     * Toggles the close button and animateOnScroll as AdMob reports the outcome of loadAd.
     */
    static final class CloseButtonAdListener implements AdListener {
        private AdMobFloatingLayout layout;

        CloseButtonAdListener(AdMobFloatingLayout layout) {
            this.layout = layout;
        }

        /**
         * Shows the button and recomputes its params now that the ad has content.
         */
        public final void onReceiveAd(Ad ad) {
            Log.w("BaseFloatingLayout", "onReceiveAd");
            this.layout.animateOnScroll = true;
            if (this.layout.mAdCloseButton != null) {
                this.layout.mAdCloseButton.requestLayout();
                this.layout.mAdCloseButton.setVisibility(View.VISIBLE);
                this.layout.mAdCloseButton.setLayoutParams(this.layout.getCloseButtonLayoutParams());
            }
        }

        /**
         * GONE hides the button so it takes no space, and scroll animation stops for a layout
         * without an ad.
         */
        public final void onFailedToReceiveAd(Ad ad, ErrorCode type) {
            Log.w("BaseFloatingLayout", "onFailedToReceiveAd + " + type.toString());
            if (this.layout.mAdCloseButton != null) {
                this.layout.mAdCloseButton.setVisibility(View.GONE);
            }

            this.layout.animateOnScroll = false;
        }

        public final void onPresentScreen(Ad ad) {
            Log.w("BaseFloatingLayout", "onPresentScreen");
        }

        public final void onDismissScreen(Ad ad) {
        }

        public final void onLeaveApplication(Ad ad) {
            Log.w("BaseFloatingLayout", "onLeaveApplication");
        }
    }
}
