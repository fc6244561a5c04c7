package com.mad.ad.simple;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mad.ad.AdRequest;
import com.mad.ad.AdResponseStatus;
import com.mad.ad.LayoutCallback;
import com.mad.ad.Dimension;
import com.mad.view.OrmmaView;

import unnamed.AnimationType;
import unnamed.BannerController;
import unnamed.BannerOptions;
import unnamed.DeviceUtils;
import unnamed.RotatingLayout;
import unnamed.ThreadUtils;
import unnamed.WrapperListener;

public class BannerLayout extends RotatingLayout {

	protected BannerController controller;

	protected boolean loaded;

	public BannerOptions mOptions = new BannerOptions();

	/**
	 * Create a simple banner from a XML declaration.
	 * 
	 * @param context
	 * @param attrs
	 *            Attributes of the XML tag that is inflating the view.
	 */
	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs, new BannerOptions(attrs).size);
		mOptions = new BannerOptions(attrs);
		controller = new BannerController(this);
		if (mOptions.autoStart)
			controller.start(0);
		setVisibility(View.GONE);
	}

	/**
	 * Create a simple banner from a XML declaration.
	 * 
	 * @param context
	 * @param attrs
	 *            Attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            The default style to apply to this view.
	 */
	public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, new BannerOptions(attrs).size);
		mOptions = new BannerOptions(attrs);
		controller = new BannerController(this);
		if (mOptions.autoStart)
			controller.start(0);
		setVisibility(View.GONE);
	}

	/**
	 * Create a simple banner.
	 * 
	 * @param context
	 * @param dimension
	 *            Banner size
	 * @param siteId
	 *            Site identifier
	 * @param isInterstitial
	 *            Whether the banner is an interstitial
	 */
	public BannerLayout(Context context, Dimension dimension, String siteId, boolean isInterstitial) {
		super(context, dimension);
		mOptions.siteId = siteId;
		mOptions.isInterstitial = isInterstitial;
		mOptions.size = dimension;
		mOptions.scaledSize = DeviceUtils.scaleDimension(context, dimension);
		controller = new BannerController(this);
		setVisibility(View.GONE);
	}

	/**
	 * Create a simple banner.
	 * 
	 * @param context
	 * @param dimension
	 *            Banner size
	 * @param siteId
	 *            Site identifier
	 */
	public BannerLayout(Context context, Dimension dimension, String siteId) {
		this(context, dimension, siteId, false);
	}

	/**
	 * Create a simple banner.
	 * 
	 * @param context
	 * @param dimension
	 *            Banner size
	 * @param siteId
	 *            Site identifier
	 * @param domain
	 *            Domain
	 * @param isInterstitial
	 *            Whether the banner is an interstitial
	 */
	@Deprecated
	public BannerLayout(Context context, Dimension dimension, String siteId, String domain, boolean isInterstitial) {
		this(context, dimension, siteId, isInterstitial);
		mOptions.domain = domain;
		mOptions.siteId = siteId;
		mOptions.useDefaultDomain = false;
	}

	/**
	 * Create a simple banner.
	 * 
	 * @param context
	 * @param dimension
	 *            Banner size
	 * @param siteId
	 *            Site identifier
	 * @param isInterstitial
	 *            Whether the banner is an interstitial
	 * @param autoStart
	 *            Whether to automatically launch the ad request
	 */
	public BannerLayout(Context context, Dimension dimension, String siteId, boolean isInterstitial,
			boolean autoStart) {
		this(context, dimension, siteId, isInterstitial);
		mOptions.autoStart = autoStart;
		mOptions.setAdRequest(new AdRequest.Builder().getRequest());
		if (autoStart)
			controller.start(0);
	}

	public final void rotateRandom() {
		if (mOptions.animationType == null) {
			Integer rnd = (int) (Math.random() * 4 + 1);
			if (rnd == null)
				rnd = 0;

			AnimationType animationType = AnimationType.ANIMATION_VERTICAL_DOWN;
			switch (rnd) {
			case 1:
				animationType = AnimationType.ANIMATION_VERTICAL_UP;
				break;
			case 2:
				animationType = AnimationType.ANIMATION_HORIZONTAL_RIGHT;
				break;
			case 3:
				animationType = AnimationType.ANIMATION_HORIZONTAL_LEFT;
				break;
			case 4:
			default:
				// DEFAULT : VERTICAL DOWN
				break;
			}
			rotate(animationType, mOptions.animationDuration);
		} else
			rotate(mOptions.animationType, mOptions.animationDuration);

	}

	/** Collapse any expanded element. */
	public void collapse() {
		((OrmmaView) firstView).closeResized();
		((OrmmaView) firstView).closeExpanded();
		((OrmmaView) secondView).closeResized();
		((OrmmaView) secondView).closeExpanded();
	}

	/**
	 * Set the ad request for this banner.
	 * 
	 * @param request
	 *            an AdRequest
	 */
	public void setAdRequest(AdRequest request) {
		mOptions.setAdRequest(request);
	}

	/**
	 * Get the ad request for this banner.
	 * 
	 * @return the local AdRequest
	 */
	public AdRequest getAdRequest() {
		return mOptions.getAdRequest();
	}

	public synchronized BannerOptions getOptions() {
		return mOptions;
	}

	/**
	 * Add a wrapper listener if it is not registered yet.
	 * 
	 * @param wrapper
	 *            the wrapper to add
	 */
	public void addWrapperListener(WrapperListener wrapper) {
		BannerController controller = this.controller;
		if (!controller.wrapperListeners.contains(wrapper))
			controller.wrapperListeners.add(wrapper);
	}

	/**
	 * Set the listener for this banner.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void setListener(AdListener listener) {
		controller.listener = listener;
	}

	/**
	 * Clear the ad banner listener.
	 */
	public void clearListener() {
		controller.listener = null;
	}

	public void dismiss() {
		BannerController controller = this.controller;

		controller.active = false;
		Log.d("BannerLayoutController", "BANNERKIT View destroyed");

		for (Thread currentlyRunning : controller.threadManager.threads.values())
			ThreadUtils.stopThread(currentlyRunning);

		controller.banner.collapse();

		if (controller.banner.getParent() != null && controller.banner.getParent() instanceof ViewGroup)
			((ViewGroup) controller.banner.getParent()).removeView(controller.banner);
		controller.listener = null;
		controller.wrapperListeners.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (controller.active) {
			if (controller.isDemoMode()) {
				BannerController controller = this.controller;
				if (!controller.paused) {
					controller.paused = true;
					controller.threadManager.interruptThread("MADNET Demostration Thread");
				}
			} else
				controller.pause();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (controller.active) {
			if (controller.isDemoMode()) {
				controller.paused = false;
				// wakes up the demonstration thread waiting on this lock
				synchronized ("hold") {
					"hold".notifyAll();
				}
			} else
				controller.resume();
		}
	}

	public void setWrapperListener(LayoutCallback callback) {
		((OrmmaView) firstView).setLayoutCallback(callback);
		((OrmmaView) secondView).setLayoutCallback(callback);
	}

	public void clearWrapperListener() {
		((OrmmaView) firstView).clearLayoutCallback();
		((OrmmaView) secondView).clearLayoutCallback();
	}

	/**
	 * Banner listener interface.
	 */
	public interface AdListener {
		public void onGetResponse(AdResponseStatus response);

		public void onReady();

		public void onClick();

		public void onExpand();

		public void onExpandClose();

		public void onResize();

		public void onResizeClose();
	}
}
