/*
 * Wraps a button and an image whose ClipDrawable level is animated toward a target fill fraction.
 * setFilled records the start level, the target and the start time. A Handler then re-posts itself
 * every 20 ms, setting the level by linear interpolation until time runs out. Reaching a fill of
 * exactly 1 switches the button to the full bulb image at the end of the animation, while leaving
 * full switches it back to empty at once.
 */
package by.briretor.balda.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import by.briretor.balda.Log;
import by.briretor.balda.R;

@SuppressLint("HandlerLeak")
public class BulbButton extends FrameLayout {
	private static final String TAG = BulbButton.class.getSimpleName();
	/**
	 * A full fill maps to this level rather than the ClipDrawable maximum of 10000.
	 */
	private static final int MAX_LEVEL = 8500;
	public static final int ANIMATION_DURATION = 1500;
	private static final int ANIMATION_DURATION_DOWN = 1000;
	private static final int ANIMATION_UPDATE_INTERVAL = 20;
	private static final int MSG_UPDATE = 40;

	private Button bulbButton;
	private ClipDrawable bulbLight;
	private boolean filled;
	private long lastUpdateTime;
	private int startLevel;
	private int destLevel;

	public BulbButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeMessages(MSG_UPDATE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bulbButton = (Button) findViewById(R.id.bulb_btn);
		ImageView image = (ImageView) findViewById(R.id.bulb_light);
		bulbLight = (ClipDrawable) image.getDrawable();
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		bulbButton.setOnClickListener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		bulbButton.setEnabled(enabled);
	}

	public void setFilledFromStart(float fill) {
		bulbLight.setLevel(0);
		setFilled(fill);
	}

	public void setFilled(float fill) {
		Log.d(TAG, "setFilled: " + fill);
		handler.removeMessages(MSG_UPDATE);
		lastUpdateTime = SystemClock.elapsedRealtime();
		startLevel = bulbLight.getLevel();
		if (fill == 1.0F) {
			filled = true;
			destLevel = MAX_LEVEL;
		} else {
			if (filled) {
				bulbButton.setBackgroundResource(R.drawable.game_bulb_empty);
			}
			filled = false;
			destLevel = (int) (MAX_LEVEL * fill);
		}
		handler.sendEmptyMessage(MSG_UPDATE);
	}
	
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Rising takes 1500 ms and falling 1000 ms for the full range, scaled by distance.
			// From 0 to 4250 takes 750 ms, and at 300 ms the level is 1700.
			float diff = destLevel - startLevel;
			int total = diff > 0 ? ANIMATION_DURATION : ANIMATION_DURATION_DOWN;
			int duration = Math.abs(Math.round(diff / MAX_LEVEL * total));
			final int ellapsed = (int) (SystemClock.elapsedRealtime() - lastUpdateTime);
			// A zero difference gives a zero duration, so the code goes straight to setting the
			// target.
			if (ellapsed < duration && bulbLight.getLevel() != destLevel) {
				final int current = startLevel + Math.round(diff / duration * ellapsed);
				bulbLight.setLevel(current);
				sendEmptyMessageDelayed(MSG_UPDATE, ANIMATION_UPDATE_INTERVAL);
			} else {
				bulbLight.setLevel(destLevel);
				if (filled) {
					bulbButton.setBackgroundResource(R.drawable.game_bulb_full);
				}
			}
		}
	};
}
