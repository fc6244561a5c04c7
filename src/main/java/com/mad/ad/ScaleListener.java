/*
 * Applies pinch gestures. Each scale event multiplies the current zoom by the detector's factor,
 * clamps the result between 1 and getMaxScale, and zooms about the pinch focus, which also
 * recentres the image.
 */
package com.mad.ad;

import android.view.ScaleGestureDetector;

/**
 * Classe per la gestione dello zoom
 *
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private ZoomableImageView view;
	
	ScaleListener(final ZoomableImageView view) {
		super();
		this.view = view;
	}
	
	@Override
	public final boolean onScale(final ScaleGestureDetector detector) {
		if (detector == null || !detector.isInProgress()) {
			return false;
		}
		try
		{
			// For example, a current zoom of 2 and a factor of 1.1 give a target of 2.2.
			float targetScale = view.getScale() * detector.getScaleFactor();
			targetScale = Math.min(view.getMaxScale(), Math.max(targetScale, 1f));
			view.zoomToAt(targetScale, detector.getFocusX(), detector.getFocusY());
			view.invalidate();
		}catch(IllegalArgumentException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
