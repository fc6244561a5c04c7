/*
 * Turns double taps, flings and one-finger drags into zoom and pan calls on the view. Events with
 * more than one pointer, and any event while a pinch is running, produce no movement.
 */
package com.mad.ad;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener 
{
	private ZoomableImageView view;
	
	GestureListener(final ZoomableImageView view) {
		this.view = view;
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent e) {
		if (view.getScale() > view.getMinScale()) {
			view.zoomTo(view.getMinScale());
		} else {
			view.animateZoom(view.getMinScale() * 3f, e.getX(), e.getY(), 200f);
		}
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		// When a listener is set, the tap is reported as not handled; otherwise the default
		// behaviour applies.
		if (view.listener != null) {
			return false;
		} else {
			return super.onSingleTapConfirmed(e);
		}
		
	}
	
	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		boolean result = false;
		if ((e1 != null && e1.getPointerCount() > 1) || (e2 != null && e2.getPointerCount() > 1) || view.scaleDetector.isInProgress()) {
			result = false;
		} else {
			try
			{
				float diffX = e2.getX() - e1.getX(), diffY = e2.getY() - e1.getY();
				// Only fast flings, above 800 px/s on either axis, pan the image: by half the
				// finger's travel, over 300 ms.
				if (Math.abs(velocityX) > 800f || Math.abs(velocityY) > 800f)
				{
					view.flingPan(diffX / 2f, diffY / 2f, 300f);
					view.invalidate();
				}
			}
			catch (NullPointerException npe) {}
			result = super.onFling(e1, e2, velocityX, velocityY);
		}
		return result;
	}

	@Override
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		boolean result = false;
		if ((e1 != null && e1.getPointerCount() > 1) || (e2 != null && e2.getPointerCount() > 1)
				|| (view.scaleDetector != null && view.scaleDetector.isInProgress())) {
			result = false;
		} else {
			// Signs are inverted because the detector reports the old position minus the new one.
			float deltaX = -distanceX, deltaY = -distanceY;
			// Drags pan only while zoomed past the minimum. A running fling is cancelled first so
			// that the two don't both move suppMatrix.
			if (view.getScale() > view.getMinScale()) {
				view.removeCallbacks(view.flingRunnable);
				view.panBy(deltaX, deltaY);
				view.centerImage(true, true, false);
			}
			result = true;
		}
		return result;
	}
}
