/*
 * Looks up the pixel under a touch in the bitmap of the background's current state. An all-zero
 * pixel in the lower half makes it return false instead of passing the event to Button.
 */
package by.briretor.balda.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import by.briretor.balda.Log;

/**
 * Button for view with background borders. Ignores taps on transparent pixels in the lower half of the background
 * 
 */
public class BackgroundButton extends Button {
	public BackgroundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final Drawable background = getBackground();
		if (background != null) {
			// getCurrent gives the drawable for the current state, so a state-list background is
			// checked against the bitmap actually shown.
			final Drawable current = background.getCurrent();
			if (current instanceof BitmapDrawable) {
				final Bitmap bmp = ((BitmapDrawable) current).getBitmap();
				if (bmp != null) {
					int y = (int) event.getY();
					if (y >= getHeight() / 2) {
						int x = (int) event.getX();
						// The background is stretched over the view, so view coordinates are scaled
						// to the bitmap's pixels; this bounds check keeps getPixel inside the bitmap.
						if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
							try {
								int color = bmp.getPixel(x * bmp.getWidth() / getWidth(), y * bmp.getHeight() / getHeight());
								// Only an all-zero ARGB value matches, so a pixel with zero alpha
								// but nonzero color bits still counts as a hit.
								if (color == 0) {
									Log.d("View", "tap on transparent background");
									return false;
								}
							} catch (IllegalArgumentException e) {
								//Ignore failed pixel lookups
							}
						}
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
