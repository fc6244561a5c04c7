/*
 * Abstract RelativeLayout that floats an ad wrapper over a list, pinned to the top or bottom edge,
 * with an optional close button and scroll-driven slide animations. The attribute constructors
 * call the subclass's readAttributes, then initAdView, which builds the wrapper, asks the subclass
 * for the content view, installs a LayoutCallback and builds a spacer. attachAdViewToContainer
 * then adds the wrapper as the last child, and setListView adds the spacer as a list header or
 * footer so items can scroll clear of the floating ad. Close taps go to an OnCloseListener if one
 * is set, otherwise they remove the ad at once; onCloseApproved finishes a listener-driven close.
 */
package com.mad.ad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import unnamed.AnimationBuilder;
import unnamed.AnimationDirection;
import unnamed.AnimationParams;
import unnamed.ViewUtils;

public abstract class BaseFloatingLayout extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener {
   /**
    * Values for setAdViewPlace; any value other than IN_HEADER places the ad at the bottom.
    */
   public static final int IN_FOOTER = 2;
   public static final int IN_HEADER = 1;
   /**
    * View ids for the wrapper, the close button's alignment anchor and the close button; onClick
    * recognises the close button by its id.
    */
   private static int AD_WRAPPER_ID = 1000000;
   private static int ANCHOR_ID = 1000001;
   private static float CLOSE_BUTTON_DP = 32.0F;
   private static float CLOSE_BUTTON_OFFSET_DP = 14.0F;
   private static int CLOSE_BUTTON_ID = 100002;
   private static String TAG = "BaseFloatingLayout";
   /**
    * true pins the wrapper and spacer to the top (header), false to the bottom (footer); read each
    * time layout params or the spacer are attached.
    */
   protected boolean adAtTop = true;
   /**
    * Defaults to true, but initAdView sets it false, so scroll animations stay off until a
    * subclass turns them back on.
    */
   protected boolean animateOnScroll = true;
   protected View contentView;
   /**
    * Checked only in attachAdViewToContainer, where true adds this class's own close button to the
    * wrapper.
    */
   protected boolean customClose;
   private Animation.AnimationListener hideListener = new HideAnimationListener(this);
   public ImageButton mAdCloseButton;
   public RelativeLayout mAdWrapperView;
   protected boolean overlayEnabled = false;
   protected int padding;
   private String pendingName;
   /**
    * Records which branch animateAdView last took: true after a call with a true first argument,
    * false after the other. onScrollStateChanged uses it so a run of non-idle states starts only
    * one animation.
    */
   private boolean visible;
   /**
    * Cleared once the close button is added, so repeated attaches do not build another.
    */
   private boolean needsCloseButton = true;
   private ListView listView;
   private AbsListView.OnScrollListener scrollListener;
   private AdStaticView.OnCloseListener closeListener;
   private Animation.AnimationListener showListener = new ShowAnimationListener(this);
   /**
    * Height in pixels of the list spacer; it must be set before initAdView, since createSpacerView
    * reads it there. At 0 the spacer takes no room.
    */
   protected int spacerHeight;
   private View spacerView;

   /**
    * Skips readAttributes and initAdView, so a subclass using this constructor must call
    * initAdView itself before attachAdViewToContainer, setListView or removeAdView, which all use
    * the views it creates.
    */
   public BaseFloatingLayout(Context context) {
      super(context);
   }

   public BaseFloatingLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      Log.d(TAG, "child count = " + this.getChildCount());
      // readAttributes and, inside initAdView, createContentView are subclass overrides called
      // from this constructor, so they run before the subclass's own field initializers.
      this.readAttributes(attrs);
      this.initAdView(null);
   }

   public BaseFloatingLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      Log.d(TAG, "child count = " + this.getChildCount());
      this.readAttributes(attrs);
      this.initAdView(null);
   }

   /**
    * Builds the close button, keeps it in mAdCloseButton for LayoutCallback, and appends it as the
    * wrapper's last child so it is drawn over the content.
    */
   private void addCloseButton() {
      StateListDrawable drawable = new StateListDrawable();
      drawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(ViewUtils.loadAssetBitmap(this.getContext(), "close.png")));
      ImageButton button = new ImageButton(this.getContext());
      button.setBackgroundDrawable(drawable);
      button.setOnClickListener(this);
      button.setId(CLOSE_BUTTON_ID);
      button.setVisibility(View.GONE);
      this.mAdCloseButton = button;
      RelativeLayout.LayoutParams params = this.getCloseButtonLayoutParams();
      this.mAdWrapperView.addView(this.mAdCloseButton, this.mAdWrapperView.getChildCount(), params);
   }

   private void addContentToWrapper() {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      this.mAdWrapperView.addView(this.contentView, params);
   }

   /**
    * With hide true, visible becomes true and the wrapper gets a 200L VERTICAL_UP animation
    * (VERTICAL_DOWN when not at top), built with 0 and reported to hideListener. With hide false,
    * visible becomes false and the directions swap (DOWN at top, UP at bottom), built with -1 and
    * reported to showListener.
    */
   private void animateAdView(boolean hide, boolean atTop) {
      Dimension dimension = this.getDimension();
      Animation animation;
      AnimationBuilder builder;
      AnimationParams upParams;
      if(hide) {
         this.visible = true;
         builder = new AnimationBuilder(dimension);
         upParams = new AnimationParams(200L, AnimationDirection.ANIMATION_VERTICAL_UP);
         if(atTop) {
            animation = builder.createAnimation(upParams, 0);
         } else {
            animation = builder.createAnimation(new AnimationParams(200L, AnimationDirection.ANIMATION_VERTICAL_DOWN), 0);
         }

         animation.setAnimationListener(this.hideListener);
      } else {
         this.visible = false;
         builder = new AnimationBuilder(dimension);
         upParams = new AnimationParams(200L, AnimationDirection.ANIMATION_VERTICAL_UP);
         if(atTop) {
            animation = builder.createAnimation(new AnimationParams(200L, AnimationDirection.ANIMATION_VERTICAL_DOWN), -1);
         } else {
            animation = builder.createAnimation(upParams, -1);
         }

         animation.setAnimationListener(this.showListener);
      }

      this.mAdWrapperView.startAnimation(animation);
   }

   private ImageButton createCloseButton() {
      BitmapDrawable bitmapDrawable = new BitmapDrawable(ViewUtils.loadAssetBitmap(this.getContext(), "close.png"));
      StateListDrawable drawable = new StateListDrawable();
      drawable.addState(new int[]{-android.R.attr.state_pressed}, bitmapDrawable);
      ImageButton button = new ImageButton(this.getContext());
      button.setBackgroundDrawable(drawable);
      button.setOnClickListener(this);
      button.setId(CLOSE_BUTTON_ID);
      button.setVisibility(View.GONE);
      return button;
   }

   private RelativeLayout createWrapperLayout() {
      RelativeLayout layout = new RelativeLayout(super.getContext());
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      layout.setLayoutParams(params);
      layout.setId(AD_WRAPPER_ID);
      return layout;
   }

   private View createSpacerView() {
      View view = new View(this.getContext());
      // AbsListView.LayoutParams because the spacer is added to a ListView as a header or footer.
      view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.spacerHeight));
      return view;
   }

   private RelativeLayout.LayoutParams createWrapperLayoutParams() {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.mAdWrapperView.getLayoutParams());
      if(this.adAtTop) {
         params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         return params;
      } else {
         params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         return params;
      }
   }

   /**
    * Builds the same animation as animateAdView's false branch (DOWN at top, UP at bottom, -1),
    * without a listener.
    */
   private static Animation createHideAnimation(Dimension dimension, boolean atTop) {
      AnimationBuilder builder = new AnimationBuilder(dimension);
      AnimationParams downParams = new AnimationParams(200L, AnimationDirection.ANIMATION_VERTICAL_DOWN);
      AnimationParams upParams = new AnimationParams(200L, AnimationDirection.ANIMATION_VERTICAL_UP);
      Animation animation;
      if(atTop) {
         animation = builder.createAnimation(downParams, -1);
      } else {
         animation = builder.createAnimation(upParams, -1);
      }

      return animation;
   }

   /**
    * Builds the same animation as animateAdView's true branch (UP at top, DOWN at bottom, 0),
    * without a listener.
    */
   private static Animation createShowAnimation(Dimension dimension, boolean atTop) {
      AnimationBuilder builder = new AnimationBuilder(dimension);
      AnimationParams upParams = new AnimationParams(200L, AnimationDirection.ANIMATION_VERTICAL_UP);
      AnimationParams downParams = new AnimationParams(200L, AnimationDirection.ANIMATION_VERTICAL_DOWN);
      Animation animation;
      if(atTop) {
         animation = builder.createAnimation(upParams, 0);
      } else {
         animation = builder.createAnimation(downParams, 0);
      }

      return animation;
   }

   private void hideSpacer() {
      this.spacerView.setVisibility(View.GONE);
   }

   /**
    * Order matters: the wrapper must exist before the content is added to it, and createSpacerView
    * reads spacerHeight, so that must already be set. The space id, null from both attribute
    * constructors, is handed unchanged to createContentView.
    */
   protected final void initAdView(String spaceId) {
      this.mAdWrapperView = this.createWrapperLayout();
      this.contentView = this.createContentView(spaceId);
      this.animateOnScroll = false;
      this.initCallbacks();
      this.spacerView = this.createSpacerView();
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      this.mAdWrapperView.addView(this.contentView, params);
   }

   private void attachToListView(ListView listView) {
      this.listView = listView;
      if(this.adAtTop) {
         this.listView.addHeaderView(this.spacerView);
         this.listView.setHeaderDividersEnabled(false);
      } else {
         this.listView.addFooterView(this.spacerView);
         this.listView.setFooterDividersEnabled(false);
      }

   }

   protected abstract View createContentView(String spaceId);

   protected abstract Dimension getDimension();

   protected abstract void layoutCloseButtonFooter(float density, RelativeLayout.LayoutParams params);

   protected abstract void layoutCloseButtonHeader(float density, RelativeLayout.LayoutParams params);

   protected abstract void readAttributes(AttributeSet attrs);

   protected abstract void refreshPlacement();

   protected abstract void setCallback(LayoutCallback callback);

   public void attachAdViewToContainer() {
      int childCount = this.getChildCount();
      // This copy uses the ViewGroup.LayoutParams overload, which carries over only width and
      // height, so the new params hold just the edge rule added below.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.mAdWrapperView.getLayoutParams());
      if(this.adAtTop) {
         params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      } else {
         params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      }

      // Added as the last child so the wrapper draws above the container's other children. Calling
      // this twice throws IllegalStateException, since the wrapper already has a parent.
      this.addView(this.mAdWrapperView, childCount, params);
      if(this.customClose && this.needsCloseButton) {
         this.addCloseButton();
         this.needsCloseButton = false;
      }

   }

   public RelativeLayout.LayoutParams getCloseButtonLayoutParams() {
      float density = ViewUtils.getDensity(this.getContext());
      // Square side of 32 dp in pixels, truncated: density 2.0 gives 64 px. The subclass then adds
      // the header or footer rules for the current adAtTop.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(CLOSE_BUTTON_DP * density), (int)(CLOSE_BUTTON_DP * density));
      params.addRule(RelativeLayout.ALIGN_RIGHT, ANCHOR_ID);
      if(this.adAtTop) {
         this.layoutCloseButtonHeader(density, params);
         return params;
      } else {
         this.layoutCloseButtonFooter(density, params);
         return params;
      }
   }

   protected final void initCallbacks() {
      // The LayoutCallback gives the subclass a way to show, hide and remove the close button and
      // to forward onReady.
      this.setCallback(new LayoutCallback(this));
   }

   /**
    * Second step of a listener-driven close: with a listener set it reports onCloseSuccess and
    * then removes the ad; with none it does nothing.
    */
   public void onCloseApproved() {
      if(this.closeListener != null) {
         this.closeListener.onCloseSuccess(this);
         this.removeAdView();
      }

   }

   @Override
   public void onClick(View view) {
      // Only the close button's id is handled. With a listener the close waits on that listener;
      // without one the ad is removed at once.
      if(view.getId() == CLOSE_BUTTON_ID) {
         Log.w(TAG, "onCLick onCloseButton click");
         if(this.closeListener != null) {
            this.closeListener.onCloseRequested(this);
         } else {
            this.removeAdView();
         }

      }
   }

   public abstract void onReadyFired();

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      if(this.scrollListener != null) {
         this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      }

   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Trace: TOUCH_SCROLL with visible false animates with true and sets visible; a following
      // FLING sees visible true and skips; IDLE animates with false and clears visible. The outer
      // scroll listener is called afterwards whether or not animation is enabled.
      if(this.animateOnScroll) {
         switch(scrollState) {
         case SCROLL_STATE_IDLE:
            this.animateAdView(false, this.adAtTop);
            break;
         default:
            if(!this.visible) {
               this.animateAdView(true, this.adAtTop);
            }
         }
      }

      if(this.scrollListener != null) {
         this.scrollListener.onScrollStateChanged(view, scrollState);
      }

   }

   protected final void removeAdView() {
      // The spacer is hidden so the list stops reserving room for the removed ad. An AdStaticView
      // content view is also dismissed, which reports onCloseSuccess to its own close listener.
      this.spacerView.setVisibility(View.GONE);
      this.removeView(this.mAdWrapperView);
      if(this.contentView instanceof AdStaticView) {
         ((AdStaticView)this.contentView).dismiss();
      }

   }

   public void setAdViewPlace(int place) {
      // IN_FOOTER, 0 and any other value besides IN_HEADER all put the ad at the bottom;
      // refreshPlacement then lets the subclass lay it out again.
      if(place == IN_HEADER) {
         this.adAtTop = true;
      } else {
         this.adAtTop = false;
      }

      this.refreshPlacement();
   }

   public void setListView(ListView listView) {
      this.listView = listView;
      // Reads adAtTop at call time, so setAdViewPlace must run first; a later placement change
      // does not move a spacer already added.
      if(this.adAtTop) {
         this.listView.addHeaderView(this.spacerView);
         this.listView.setHeaderDividersEnabled(false);
      } else {
         this.listView.addFooterView(this.spacerView);
         this.listView.setFooterDividersEnabled(false);
      }

   }

   public void setOnFloatingCloseListener(AdStaticView.OnCloseListener closeListener) {
      this.closeListener = closeListener;
   }

   public void setOnListScrollListener(AbsListView.OnScrollListener scrollListener) {
      this.scrollListener = scrollListener;
   }

   public void useCustomClose(boolean customClose) {
      // Affects only a later attachAdViewToContainer; a close button already added stays.
      this.customClose = customClose;
   }
}
