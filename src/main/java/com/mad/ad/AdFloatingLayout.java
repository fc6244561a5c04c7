/*
 * A floating ad container whose content view is a single AdStaticView, set inside
 * BaseFloatingLayout's wrapper and close-button layout. Space id, test mode, size, autoload and
 * URL come either from XML attributes or from constructor arguments, and are used when the content
 * view is built. The setters also push changes to an existing view. showBanners posts through
 * AdFloatingLayoutHandler, so the view is reached on the handler's thread. As a
 * BannerStateListener, the layout shows or hides the content and close button when the banner's
 * showable state changes, animating the close button in on the first show after each attach.
 */
package com.mad.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.mad.ad.simple.BannerLayout.AdListener;

import unnamed.AdOptions;
import unnamed.AnimationFactory;
import unnamed.AnimationParams;
import unnamed.AnimationType;
import unnamed.BannerStateListener;
import unnamed.ScreenUtils;

public final class AdFloatingLayout
        extends BaseFloatingLayout
        implements BannerStateListener {

    /**
     * spaceId and dimension are package-private so AdFloatingLayoutHandler can read them when it
     * rebuilds the content view.
     */
    String spaceId;
    private boolean testmode;
    /**
     * Left null by the XML constructors unless the attributes give a non-zero width and height.
     */
    Dimension dimension;

    /**
     * autoLoad and url are read only from XML attributes; the other constructors leave autoLoad
     * false and pass no URL.
     */
    private boolean autoLoad;
    private String url;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the layout.
     */
    private Handler handler = new AdFloatingLayoutHandler(this);

    private static final String TAG = "AdFloatingLayout";
    private static final boolean LOG_ENABLED = false;
    private static final boolean TRACE_ENABLED = false;

    /**
     * With no URL, the view loads by space id, test mode and autoload; with a URL, it gets an
     * empty string and that URL. In both cases this layout is added as a wrapper listener, and the
     * view gets id 1000001, which layoutCloseButtonHeader anchors the close button to.
     */
    @Override
    protected final View createContentView(String url) {
        AdStaticView view;
        if (url == null) {
            view = new AdStaticView(getContext(), this.dimension, this.spaceId, this.testmode, this.autoLoad);
        } else {
            view = new AdStaticView(getContext(), this.dimension, this.spaceId, "", url, true);
        }
        view.addWrapperListener(this);
        view.setId(1000001);
        return view;
    }

    /**
     * Attributes are read before initAdView, so the content view is built with the XML settings
     * and URL; the three-argument constructor uses the same order.
     */
    public AdFloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("AdFloatingLayout", "child count = " + getChildCount());
        readAttributes(attrs);
        initAdView(url);
    }

    public AdFloatingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d("AdFloatingLayout", "child count = " + getChildCount());
        readAttributes(attrs);
        initAdView(url);
    }

    /**
     * Code-configured constructors skip attribute parsing, so padding and spacerHeight are not
     * derived from this dimension here, and no URL is used.
     */
    public AdFloatingLayout(Context context, Dimension dimension, String spaceId) {
        super(context);
        this.dimension = dimension;
        this.spaceId = spaceId;
        initAdView(null);
    }

    public AdFloatingLayout(Context context, Dimension dimension, String spaceId, boolean testmode) {
        super(context);
        this.dimension = dimension;
        this.spaceId = spaceId;
        this.testmode = testmode;
        initAdView(null);
    }

    /**
     * A top ad gets the downward toast animation and a bottom ad the upward one. Nothing changes
     * when the content is not an AdStaticView.
     */
    @Override
    protected final void refreshPlacement() {
        AdStaticView view = getStaticView();
        if (view != null) {
            AdOptions options = view.getOptions();
            if (this.adAtTop) {
                options.animationType = AnimationType.ANIMATION_TOAST_DOWN;
            } else {
                options.animationType = AnimationType.ANIMATION_TOAST_UP;
            }
        }
    }

    /**
     * Only posts message 1 with the request in its data; the handler later calls showBanners on
     * whatever static view exists at that time.
     */
    public final void showBanners(AdRequest request) {
        Message message = this.handler.obtainMessage(1);
        Bundle data = new Bundle();
        data.putSerializable("request", request);
        message.setData(data);
        this.handler.sendMessage(message);
    }

    /**
     * Reads the view, not the field, so the result is null while no static content view exists,
     * even if spaceId has been set.
     */
    public final String getSpaceId() {
        AdStaticView view = getStaticView();
        return view == null ? null : view.getSpaceId();
    }

    /**
     * The field is kept for views built later, and the current view, if any, is updated as well.
     */
    public final void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
        AdStaticView view = getStaticView();
        if (view != null) {
            view.setSpaceId(spaceId);
        }
    }

    public final boolean isTestmode() {
        return this.testmode;
    }

    public final void setTestmode(boolean testmode) {
        this.testmode = testmode;
        AdStaticView view = getStaticView();
        if (view != null) {
            view.setTestmode(testmode);
        }
    }

    @Deprecated
    public final void setUseInternalBrowser(boolean useInternalBrowser) {
        AdStaticView view = getStaticView();
        if (view != null) {
            view.setUseInternalBrowser(useInternalBrowser);
        }
    }

    @Deprecated
    public final boolean isUseInternalBrowser() {
        AdStaticView view = getStaticView();
        return view == null ? false : view.isUseInternalBrowser();
    }

    public final void setDuration(Long duration) {
        AdStaticView view = getStaticView();
        if (view != null) {
            view.setDuration(duration);
        }
    }

    /**
     * The current static view is dismissed and the close button hidden before a URL-based view
     * replaces it. initCallbacks runs before attachContentView, the same order the handler uses.
     */
    @Deprecated
    public final void reinitializeBanner(String url) {
        if (this.contentView != null && this.contentView instanceof AdStaticView) {
            this.mAdCloseButton.setVisibility(View.GONE);
            ((AdStaticView) this.contentView).dismiss();
        }

        this.contentView = new AdStaticView(getContext(), this.dimension, this.spaceId, "", url, true);
        ((AdStaticView) this.contentView).addWrapperListener(this);
        initCallbacks();
        this.contentView.setId(1000001);
        attachContentView();
    }

    @Deprecated
    public final void reinitializeBanner() {
        // The new view inherits test mode from the old view's options. With no current static view
        // it defaults to true, not to the testmode field, and the new view never autoloads.
        boolean testmode = true;
        if (this.contentView != null && this.contentView instanceof AdStaticView) {
            testmode = ((AdStaticView) this.contentView).getOptions().testmode;
            this.mAdCloseButton.setVisibility(View.GONE);
            ((AdStaticView) this.contentView).dismiss();
        }
        this.contentView = new AdStaticView(getContext(), this.dimension, this.spaceId, testmode, false);
        ((AdStaticView) this.contentView).addWrapperListener(this);
        initCallbacks();
        this.contentView.setId(1000001);
        attachContentView();
    }

    /**
     * Inserts the content at index childCount - 1, just before the wrapper's last child; for a
     * wrapper with two children it lands at index 1. The view is centered horizontally, and a
     * fresh default request is sent. overlayEnabled is reset so the next onShowableChanged(true)
     * animates the close button again. refreshPlacement then sets this new view's animation type.
     */
    final void attachContentView() {
        AdStaticView view = getStaticView();
        if (view != null) {
            this.overlayEnabled = false;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.contentView.getLayoutParams());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.mAdWrapperView.addView(this.contentView, this.mAdWrapperView.getChildCount() - 1, params);
            view.showBanners(new AdRequest.Builder().getRequest());
            refreshPlacement();
            this.mAdCloseButton.setLayoutParams(getCloseButtonLayoutParams());
        }
    }

    /**
     * The listener is attached to the current view only; a view built later by reinitializeBanner
     * or the handler is not given it.
     */
    public final void setListener(AdListener listener) {
        AdStaticView view = getStaticView();
        if (view != null) {
            view.setListener(listener);
        }
    }

    public final void clearListener() {
        AdStaticView view = getStaticView();
        if (view != null) {
            view.clearListener();
        }
    }

    @Override
    protected final void onReadyFired() {
    }

    /**
     * The callback is dropped when no static view exists.
     */
    @Override
    protected final void setCallback(LayoutCallback listener) {
        AdStaticView view = getStaticView();
        if (view != null) {
            view.setWrapperListener(listener);
        }
    }

    public final void dismiss() {
        removeAdView();
    }

    /**
     * pause and resume are no-ops unless the content is an AdStaticView.
     */
    public final void pause() {
        if ((this.contentView instanceof AdStaticView)) {
            ((AdStaticView) this.contentView).pause();
        }
    }

    public final void resume() {
        if ((this.contentView instanceof AdStaticView)) {
            ((AdStaticView) this.contentView).resume();
        }
    }

    private AdStaticView createStaticView(String url) {
        AdStaticView view;
        if (url == null) {
            view = new AdStaticView(getContext(), this.dimension, this.spaceId, this.testmode, this.autoLoad);
        } else {
            view = new AdStaticView(getContext(), this.dimension, this.spaceId, "", url, true);
        }
        view.addWrapperListener(this);
        view.setId(1000001);
        return view;
    }

    /**
     * Attribute names are matched exactly, whatever their namespace. A "dimension" attribute
     * replaces the working Dimension, so mad_width or mad_height values read before it are lost.
     * The result is kept only if both sides are non-zero. padding and spacerHeight then become the
     * width and height scaled by density: for example, 320x50 at density 1.5 gives padding 480 and
     * spacerHeight 75.
     */
    @Override
    protected final void readAttributes(AttributeSet attrs) {
        Dimension dimension = new Dimension(0, 0);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("space_id")) {
                this.spaceId = attrs.getAttributeValue(i);
            } else if (attrs.getAttributeName(i).equals("testmode")) {
                this.testmode = attrs.getAttributeBooleanValue(i, false);
            } else if (attrs.getAttributeName(i).equals("dimension")) {
                dimension = Dimension.prepareDimension(attrs.getAttributeValue(i));
            } else if (attrs.getAttributeName(i).equals("mad_width")) {
                dimension.setWidth(attrs.getAttributeIntValue(i, 0));
            } else if (attrs.getAttributeName(i).equals("mad_height")) {
                dimension.setHeigth(attrs.getAttributeIntValue(i, 0));
            } else if (attrs.getAttributeName(i).equals("autoload")) {
                this.autoLoad = attrs.getAttributeBooleanValue(i, false);
            } else if (attrs.getAttributeName(i).equals("mad_url")) {
                this.url = attrs.getAttributeValue(i);
            }
        }
        if ((dimension.getHeigth() != 0) && (dimension.getWidth() != 0)) {
            this.dimension = dimension;

            float scale = ScreenUtils.getDensity(this.getContext());
            this.padding = (int) (dimension.getWidth() * scale);
            this.spacerHeight = (int) (dimension.getHeigth() * scale);
        }
    }

    private void scaleDimension(Context context, Dimension dimension) {
        float scale = ScreenUtils.getDensity(context);
        this.padding = (int) (dimension.getWidth() * scale);
        this.spacerHeight = (int) (dimension.getHeigth() * scale);
    }

    private void animateCloseButton() {
        if (!this.customClose) {
            return;
        }
        Animation animation;
        Dimension dimension = new Dimension(this.padding, this.spacerHeight);
        AnimationFactory verticalAnimation = new AnimationFactory(dimension);
        if (this.adAtTop) {
            animation = verticalAnimation.create(new AnimationParams(1000L, AnimationType.ANIMATION_VERTICAL_DOWN), -1);
        } else {
            animation = verticalAnimation.create(new AnimationParams(1000L, AnimationType.ANIMATION_VERTICAL_UP), -1);
        }
        this.mAdCloseButton.setVisibility(View.VISIBLE);
        if (this.mAdCloseButton.getParent() == null) {
            this.mAdWrapperView.addView(this.mAdCloseButton);
        }
        this.mAdCloseButton.startAnimation(animation);
    }

    private Animation createCloseButtonAnimation() {
        Animation animation;
        Dimension dimension = new Dimension(this.padding, this.spacerHeight);
        AnimationFactory verticalAnimation = new AnimationFactory(dimension);
        if (this.adAtTop) {
            animation = verticalAnimation.create(new AnimationParams(1000L, AnimationType.ANIMATION_VERTICAL_DOWN), -1);
        } else {
            animation = verticalAnimation.create(new AnimationParams(1000L, AnimationType.ANIMATION_VERTICAL_UP), -1);
        }
        return animation;
    }

    /**
     * Gives the close button a negative bottom margin of 14 dp rounded to pixels; at density 2, 14
     * * 2 + 0.5 truncates to 28, so the margin is -28. The content view is laid out below view id
     * 100002.
     */
    @Override
    protected final void layoutCloseButtonFooter(float scale, RelativeLayout.LayoutParams params) {
        ((RelativeLayout.LayoutParams) this.contentView.getLayoutParams()).addRule(RelativeLayout.BELOW, 100002);
        params.bottomMargin = (-(int) (scale * 14.0F + 0.5F));
    }

    @Override
    protected final void layoutCloseButtonHeader(float scale, RelativeLayout.LayoutParams params) {
        // Anchors the close button below the content view (id 1000001) with a negative 14 dp top
        // margin, so it overlaps the content's lower edge by that amount.
        params.addRule(RelativeLayout.BELOW, 1000001);
        params.topMargin = (-(int) (scale * 14.0F + 0.5F));
    }

    /**
     * Reports the density-scaled pixel size held in padding and spacerHeight, not the dimension
     * field.
     */
    @Override
    protected final Dimension getDimension() {
        return new Dimension(this.padding, this.spacerHeight);
    }

    /**
     * Returns null both when there is no content view and when the content is some other view
     * type.
     */
    final AdStaticView getStaticView() {
        return (this.contentView != null) && (this.contentView instanceof AdStaticView) ? (AdStaticView) this.contentView : null;
    }

    /**
     * Load and animation events are ignored; only onShowableChanged reacts to banner state.
     */
    @Override
    public final void onBannerLoaded() {
    }

    @Override
    public final void onMadAnimationStart() {
    }

    @Override
    public final void onMadAnimationEnd() {
    }

    /**
     * animateOnScroll follows the showable flag. On show, the content and close button become
     * visible. Only the first show after attachContentView resets overlayEnabled, and only when
     * customClose is set, does the close button get added to the wrapper if detached and slide in
     * over 1000 ms, down for a top ad and up for a bottom ad. On hide, both become GONE while
     * overlayEnabled stays true, so later shows skip the animation until the next attach.
     */
    @Override
    public final void onShowableChanged(boolean showable) {
        this.animateOnScroll = showable;

        if (showable) {
            this.contentView.setVisibility(View.VISIBLE);

            if ((this.mAdCloseButton != null) && (this.mAdCloseButton.getVisibility() != View.VISIBLE)) {

                this.mAdCloseButton.setVisibility(View.VISIBLE);
            }

            if (!this.overlayEnabled) {
                Animation animation;
                this.overlayEnabled = true;
                if (this.customClose) {
                    Dimension dimension = new Dimension(this.padding, this.spacerHeight);
                    AnimationFactory verticalAnimation = new AnimationFactory(dimension);
                    if (this.adAtTop) {
                        animation = verticalAnimation.create(new AnimationParams(1000L, AnimationType.ANIMATION_VERTICAL_DOWN), -1);
                    } else {
                        animation = verticalAnimation.create(new AnimationParams(1000L, AnimationType.ANIMATION_VERTICAL_UP), -1);
                    }
                    this.mAdCloseButton.setVisibility(View.VISIBLE);
                    if (this.mAdCloseButton.getParent() == null) {
                        this.mAdWrapperView.addView(this.mAdCloseButton);
                    }
                    this.mAdCloseButton.startAnimation(animation);
                }
            }

        } else {
            this.contentView.setVisibility(View.GONE);
            if ((this.mAdCloseButton != null) && (this.mAdCloseButton.getVisibility() != View.GONE)) {

                this.mAdCloseButton.setVisibility(View.GONE);
            }
        }
    }
}
