/*
 * Redraws the view from a posted callback; onDraw posts it so that an unfiltered software draw is
 * later followed by a filtered one.
 */
package com.mad.ad;

final class InvalidateRunnable implements Runnable {

	private ZoomableImageView view;
	
	InvalidateRunnable(final ZoomableImageView view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.postInvalidate();
	}
}
