/*
 * Animates a fling pan over durationMs with a cubic ease-out, reposting itself until the time is
 * up. easeOut gives the total offset reached so far. Only the difference from the previous run is
 * passed to panBy, because suppMatrix adds up translations; centerImage keeps the image within the
 * view on every frame.
 */
package com.mad.ad;

final class PanAnimator implements Runnable {

	private ZoomableImageView view;
	private float durationMs;
	private long startTime;
	private float totalX;
	private float totalY;
	private float lastX;
	private float lastY;
	
	PanAnimator(ZoomableImageView view, float animationMaxTime, long startTime, float targetWidth, float targetHeight) {
		super();
		this.view = view;
		this.durationMs = animationMaxTime;
		this.startTime = startTime;
		this.totalX = targetWidth;
		this.totalY = targetHeight;
		this.lastX = 0f;
		this.lastY = 0f;
	}
	
	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		float currentMs = Math.min(durationMs, now - startTime);
		float deltaX = ZoomableImageView.easeOut(currentMs, 0f, totalX, durationMs);
		float deltaY = ZoomableImageView.easeOut(currentMs, 0f, totalY, durationMs);
		view.panBy(deltaX - lastX, deltaY - lastY);
		view.centerImage(true, true, false);
		lastX = deltaX;
		lastY = deltaY;
		if (currentMs < durationMs) {
			view.post(this);
		}
	}
}
