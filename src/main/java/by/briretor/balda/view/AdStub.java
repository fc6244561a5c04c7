/*
 * A placeholder view that reserves a fixed block of space, sized from dimension resources. It
 * collapses to zero size when the full version is unlocked or when it is shown in edit mode. While
 * attached, it listens on the app-local broadcast manager: one action hides it, and two others
 * switch its background between a drawable and transparent. Tapping it asks a hosting GameActivity
 * to start a purchase.
 */
package by.briretor.balda.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;

import by.briretor.balda.GameActivity;
import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;

public class AdStub extends View implements View.OnClickListener {
	public static final String ACTION_DISABLE_ADS = "by.briretor.balda.HIDE_ADS";
	public static final String ACTION_HIDE_BACKGROUND = "by.briretor.balda.HIDE_BG";
	public static final String ACTION_SHOW_BACKGROUND = "by.briretor.balda.SHOW_BG";

	private int width;
	private int height;

	/**
	 * The sizes are zeroed as well as the view made gone, because onMeasure reports these fields.
	 * requestLayout then makes the parent take the new size.
	 */
	private BroadcastReceiver hideReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setVisibility(View.GONE);
			width = 0;
			height = 0;
			setBackgroundColor(Color.TRANSPARENT);
			requestLayout();
		}

	};

	private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				if (ACTION_SHOW_BACKGROUND.equals(action)) {
					setBackgroundResource(R.drawable.ad_stub);
				} else if (ACTION_HIDE_BACKGROUND.equals(action)) {
					setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

	};

	public AdStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		boolean unlocked = false;
		if (!isInEditMode()) {
			unlocked = SettingsManager.getInstance(getContext().getApplicationContext()).isFullVersionUnlocked();
		}
		if (unlocked || isInEditMode()) {
			setVisibility(View.GONE);
			setBackgroundColor(Color.TRANSPARENT);
			width = 0;
			height = 0;
		} else {
			width = getResources().getDimensionPixelSize(R.dimen.admob_block_width);
			height = getResources().getDimensionPixelSize(R.dimen.admob_block_height);
			setOnClickListener(this);
		}
	}

	/**
	 * Ignores the parent's measure specs and always reports the stored size, which is zero
	 * whenever the stub is hidden.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only broadcasts sent through this same application-level local manager reach these
		// receivers, and they are registered again on every attach.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext().getApplicationContext());
		lbm.registerReceiver(hideReceiver, new IntentFilter(ACTION_DISABLE_ADS));
		IntentFilter bgFilter = new IntentFilter();
		bgFilter.addAction(ACTION_HIDE_BACKGROUND);
		bgFilter.addAction(ACTION_SHOW_BACKGROUND);
		lbm.registerReceiver(backgroundReceiver, bgFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext().getApplicationContext());
		// Each unregister has its own catch, so a failure on the first still lets the second run.
		try {
			lbm.unregisterReceiver(hideReceiver);
		} catch (Exception ignored) {
		}
		try {
			lbm.unregisterReceiver(backgroundReceiver);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onClick(View v) {
		Context ctx = getContext();
		// A click does nothing unless the view's context is a GameActivity; the listener is set
		// only when the stub is shown.
		if (ctx instanceof GameActivity) {
			((GameActivity) ctx).startPurchase();
		}
	}
}
