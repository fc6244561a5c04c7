/*
 * Banner view that adds a close button and close-listener layer on top of BannerLayout's ad
 * loading. Every constructor ends the same way: it builds a StaticViewListener and a
 * CloseClickListener bound to this view, then a FeatureManager fed that listener and the space id
 * the superclass has just stored in mOptions. Close taps run through CloseClickListener, which
 * either asks the registered OnCloseListener or calls dismiss, and dismiss reports onCloseSuccess
 * before the superclass dismisses the banner. Most getters and setters read or write mOptions, and
 * the static helpers let the options listener reach the close button and options.
 */
package com.mad.ad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mad.ad.simple.BannerLayout;
import com.mad.view.OrmmaView;

import unnamed.AdOptions;
import unnamed.FeatureManager;
import unnamed.StaticViewListener;
import unnamed.ViewUtils;

public final class AdStaticView extends BannerLayout {
   private static final float CLOSE_BUTTON_SIZE_DP = 32.0F;
   private static final String TAG = "AdStaticView";
   /**
    * Shared by every close button built here; it routes taps to closeListener or to dismiss.
    */
   private View.OnClickListener closeClickListener;
   /**
    * Package-private so CloseClickListener can read it; set by setFeatureListener, and while null
    * a close tap dismisses the view directly.
    */
   OnCloseListener closeListener;
   private FeatureManager featureManager;
   private StaticViewListener optionsListener;
   private boolean useInternalBrowser;

   public AdStaticView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.useInternalBrowser = true;
      this.optionsListener = new StaticViewListener(this, (byte)0);
      this.closeClickListener = new CloseClickListener(this);
      // mOptions is read right after super(...), so the superclass constructor must have filled
      // it. The FeatureManager receives the space id held at this moment; a later setSpaceId
      // reassigns only mOptions.spaceId.
      this.featureManager = new FeatureManager(this.optionsListener, this.mOptions.spaceId);
   }

   public AdStaticView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.useInternalBrowser = true;
      this.optionsListener = new StaticViewListener(this, (byte)0);
      this.closeClickListener = new CloseClickListener(this);
      this.featureManager = new FeatureManager(this.optionsListener, this.mOptions.spaceId);
   }

   public AdStaticView(Context context, Dimension dimension, String spaceId) {
      super(context, dimension, spaceId);
      this.useInternalBrowser = true;
      this.optionsListener = new StaticViewListener(this, (byte)0);
      this.closeClickListener = new CloseClickListener(this);
      this.featureManager = new FeatureManager(this.optionsListener, this.mOptions.spaceId);
   }

   @Deprecated
   public AdStaticView(Context context, Dimension dimension, String spaceId, String legacyId, String extraId, boolean flag) {
      // legacyId is ignored
      super(context, dimension, spaceId, extraId, flag);
      this.useInternalBrowser = true;
      this.optionsListener = new StaticViewListener(this, (byte)0);
      this.closeClickListener = new CloseClickListener(this);
      this.featureManager = new FeatureManager(this.optionsListener, this.mOptions.spaceId);
   }

   public AdStaticView(Context context, Dimension dimension, String spaceId, boolean flag) {
      super(context, dimension, spaceId, flag);
      this.useInternalBrowser = true;
      this.optionsListener = new StaticViewListener(this, (byte)0);
      this.closeClickListener = new CloseClickListener(this);
      this.featureManager = new FeatureManager(this.optionsListener, this.mOptions.spaceId);
   }

   protected AdStaticView(Context context, Dimension dimension, String spaceId, boolean flag, boolean otherFlag) {
      super(context, dimension, spaceId, flag, otherFlag);
      this.useInternalBrowser = true;
      this.optionsListener = new StaticViewListener(this, (byte)0);
      this.closeClickListener = new CloseClickListener(this);
      this.featureManager = new FeatureManager(this.optionsListener, this.mOptions.spaceId);
   }

   public final void showBanners(AdRequest request) {
      // The request goes into mOptions before the refresh is scheduled with 0L, so that refresh
      // uses the new request.
      this.mOptions.applyRequest(request);
      this.controller.scheduleRefresh(0L);
   }

   public final void pause() {
      this.controller.pause();
   }

   public final void resume() {
      this.controller.resume();
   }

   public final Long getDuration() {
      return this.mOptions.duration;
   }

   public final String getSpaceId() {
      return this.mOptions.spaceId;
   }

   public final void setSpaceId(String spaceId) {
      this.mOptions.spaceId = spaceId;
   }

   public final boolean isTestmode() {
      return this.mOptions.testMode;
   }

   public final void setTestmode(boolean testmode) {
      this.mOptions.testMode = testmode;
   }

   public final boolean isCurrentlyAnimated() {
      return this.isAnimationInProgress();
   }

   @Deprecated
   public final void setUseInternalBrowser(boolean useInternalBrowser) {
      this.useInternalBrowser = useInternalBrowser;
      WebView webView = this.primaryWebView;
      OrmmaView.updateBrowserSettings();
      webView = this.secondaryWebView;
      OrmmaView.updateBrowserSettings();
   }

   @Deprecated
   public final boolean isUseInternalBrowser() {
      return this.useInternalBrowser;
   }

   public final void setDuration(Long duration) {
      AdOptions options = this.mOptions;
      Long clamped = duration;
      // Clamps to 1..5000: 0 becomes 1, 8000 becomes 5000, 300 stays 300. A null argument throws
      // NullPointerException when it is unboxed for this comparison.
      if(duration < 1L) {
         clamped = 1L;
      }

      if(clamped > 5000L) {
         clamped = 5000L;
      }

      options.duration = clamped;
   }

   @Override
   public final void setListener(BannerLayout.AdListener listener) {
      super.setListener(listener);
   }

   @Override
   public final void clearListener() {
      super.clearListener();
   }

   public final boolean setFeatureListener(String feature, Object listener) {
      boolean accepted = false;
      // Only an OnCloseListener is accepted, and only when the FeatureManager supports the named
      // feature; otherwise closeListener keeps its previous value and false is returned. An
      // accepted listener replaces any earlier one.
      if(listener instanceof OnCloseListener && this.featureManager.supportsFeature(feature)) {
         this.closeListener = (OnCloseListener)listener;
         accepted = true;
      }

      return accepted;
   }

   public final void addFeature(String feature) {
      this.featureManager.addFeature(feature);
   }

   // Helpers used by the options listener.
   public static ImageButton setCloseButton(AdStaticView view, ImageButton button) {
      view.closeButton = button;
      return button;
   }

   public static boolean acceptFlag(AdStaticView view, boolean flag) {
      // Ignores both arguments and returns true.
      return true;
   }

   public static AdOptions getOptions(AdStaticView view) {
      return view.mOptions;
   }

   public static ImageButton getCloseButton(AdStaticView view) {
      return view.closeButton;
   }

   public static ImageButton buildCloseButton(AdStaticView view) {
      StateListDrawable drawable = new StateListDrawable();
      // The bitmap is registered only for the not-pressed state, so while the button is pressed no
      // entry in the list matches.
      drawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(ViewUtils.loadAssetBitmap(view.getContext(), "close.png")));
      ImageButton button = new ImageButton(view.getContext());
      button.setBackgroundDrawable(drawable);
      button.setOnClickListener(view.closeClickListener);
      // The button starts GONE, so whoever adds it must make it visible.
      button.setVisibility(View.GONE);
      return button;
   }

   public static RelativeLayout.LayoutParams buildCloseLayoutParams(AdStaticView view) {
      // The 32 dp side is converted to pixels and truncated: density 1.5 gives 48 px, density
      // 2.625 gives 84 px.
      int size = (int)(ViewUtils.getDensity(view.getContext()) * CLOSE_BUTTON_SIZE_DP);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      return params;
   }

   public static ImageButton closeButtonOf(AdStaticView view) {
      return view.closeButton;
   }

   public static ImageButton currentCloseButton(AdStaticView view) {
      return view.closeButton;
   }

   /**
    * Instance form of buildCloseButton, building the same hidden button wired to
    * closeClickListener.
    */
   private ImageButton createCloseButton() {
      BitmapDrawable bitmapDrawable = new BitmapDrawable(ViewUtils.loadAssetBitmap(this.getContext(), "close.png"));
      StateListDrawable drawable = new StateListDrawable();
      drawable.addState(new int[]{-android.R.attr.state_pressed}, bitmapDrawable);
      ImageButton button = new ImageButton(this.getContext());
      button.setBackgroundDrawable(drawable);
      button.setOnClickListener(this.closeClickListener);
      button.setVisibility(View.GONE);
      return button;
   }

   /**
    * Instance form of buildCloseLayoutParams: a square 32 dp wide in pixels, pinned to the
    * parent's right edge.
    */
   private RelativeLayout.LayoutParams createCloseLayoutParams() {
      int size = (int)(ViewUtils.getDensity(this.getContext()) * CLOSE_BUTTON_SIZE_DP);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      return params;
   }

   @Override
   public final void dismiss() {
      // The listener hears onCloseSuccess before super.dismiss runs, so it is told while the
      // superclass has not yet dismissed the banner.
      if(this.closeListener != null) {
         this.closeListener.onCloseSuccess(this);
      }

      super.dismiss();
   }

   /**
    * Callbacks for a two-step close: onCloseRequested is called instead of closing when a listener
    * is set (CloseClickListener passes the tapped button, BaseFloatingLayout passes itself), and
    * onCloseSuccess is called from AdStaticView.dismiss and BaseFloatingLayout.onCloseApproved
    * when the close goes ahead.
    */
   public interface OnCloseListener {
      void onCloseRequested(View view);

      void onCloseSuccess(View view);
   }
}
