/*
 * Moves the zoom linearly toward its target, reposting itself until durationMs has passed. Each
 * run derives the scale from elapsed time rather than from a step count, so a late frame catches
 * up. For example, start 1, step 0.01 and 100 ms elapsed give a scale of 2.
 */
package com.mad.ad;

final class ZoomAnimator implements Runnable {

	private ZoomableImageView view;
	
	private float durationMs;
	private long startTime;
	private float startScale;
	private float scaleStep;
	private float focusX;
	private float focusY;
	
	ZoomAnimator(ZoomableImageView view, float animationMaxTime, long startTime, float startScale, float deltaScale, float focalX, float focalY) {
		super();
		this.view = view;
		this.durationMs = animationMaxTime;
		this.startTime = startTime;
		this.startScale = startScale;
		this.scaleStep = deltaScale;
		this.focusX = focalX;
		this.focusY = focalY;
	}
	
	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		// The clamp makes the last run land exactly on startScale + scaleStep * durationMs and
		// stop reposting.
		float currentMs = Math.min(durationMs, now - startTime);
		float target = startScale + (scaleStep * currentMs);
		view.zoomToAt(target, focusX, focusY);
		if (currentMs < durationMs) {
			view.post(this);
		}
	}
}
