/*
 * Shows one bitmap that the user can zoom and pan by touch. The drawn transform is baseMatrix,
 * which fits the bitmap into the view, followed by suppMatrix, which holds the user's zoom and
 * pan. getDrawMatrix combines the two, and setDisplayMatrix copies the result into displayMatrix,
 * which is what onDraw uses. Touches go to a ScaleGestureDetector and, while no pinch is running,
 * to a GestureDetector; their listeners and the animator runnables call back into zoomToAt, panBy
 * and centerImage. A bitmap set before the view has a width is held in pendingLayoutAction and
 * applied on the next layout.
 */
package com.mad.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

@TargetApi(Build.VERSION_CODES.FROYO)
final class ZoomableImageView extends View {
	
	/*
	 * Maximum scale relative to the original scale
	 */
	private static float MAX_SCALE = 7.0f;
	
	/* Variation factor scale change */
	private static float ZOOM_STEP = 5f / 4f;
	
	/* Delay to redraw scaled image */
	private static int REDRAW_DELAY_MS = 250;
	
	private static int LONG_DELAY_MS = 500;
	
	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private Paint paint;

	/*
	 * The original matrix drawn on the screen
	 */
	private Matrix baseMatrix = new Matrix();

	/*
	 * Support matrix
	 * which by default is the identity matrix 
	 * used for scaling a coordinate
	 */
	private Matrix suppMatrix = new Matrix();

	/* Combined matrix */

	private Matrix combinedMatrix = new Matrix();

	/* Display matrix */
	private Matrix displayMatrix = new Matrix();

	/* Temporary values for the calculation */
	private float[] matrixValues = new float[9];

	/* Bitmap that we draw on the view */
	private Bitmap bitmap;

	/* View width */
	private int viewWidth = -1;

	/* View height */
	private int viewHeight = -1;

	/**
	 * Upper bound that zoomToAt clamps to. setImageBitmap recomputes it from getMaxScale before
	 * its first zoomTo, which depends on it.
	 */
	private float maxScale;

	/* Action run after layout, once the view has a size */
	private Runnable pendingLayoutAction = null;

	/* Redraws the view after a delayed unfiltered draw */
	private Runnable invalidateRunnable = null;

	TapListener listener;
	
	/* Gesture handling */
	private GestureDetector gestureDetector;

	/* Scale gesture handling */
	ScaleGestureDetector scaleDetector;

	/* Active when fling */
	Runnable flingRunnable = null;

	/**
	 * Time in milliseconds of the last filtered software draw; onDraw compares against it so a
	 * filtered draw happens at most once per REDRAW_DELAY_MS.
	 */
	private double lastDrawTime = 0;

	private void setTapListener(TapListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets up paint, gesture detectors and layer type
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context) {
		// This filtering paint is used only for the occasional high-quality software draw; every
		// other draw passes a null paint.
		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		// A single instance is kept so that removeCallbacks in onDraw can cancel the redraw that
		// is already pending.
		invalidateRunnable = new InvalidateRunnable(this);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		gestureDetector = new GestureDetector(context, new GestureListener(this));
		// On a hardware layer, onDraw always draws unfiltered with no throttling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
        }
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Rilascia il riferimento al bitmap
	 */
	private void clearBitmap() {
		if (bitmap != null) {
			bitmap = null;
		}
	}

	/**
	 * Records the new size, then runs any deferred SetBitmapRunnable so that a bitmap set before
	 * layout is applied with real dimensions. Afterwards the base matrix is refitted to the new
	 * size, while suppMatrix keeps the user's zoom.
	 */
	@Override
	protected final void onLayout(final boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);	
		viewWidth = (right - left);
		viewHeight = (bottom - top);
		final Runnable r = pendingLayoutAction;
		if (r != null) {
			// Cleared before running, because the runnable calls setImageBitmap, which may store a
			// new pending action if the width is still zero.
			pendingLayoutAction = null;
			r.run();
		}
		if (bitmap != null) {
			initBaseMatrix(bitmap, baseMatrix);
			setDisplayMatrix(getDrawMatrix());
		}
	}

	private static void transformPoints(final Matrix matrix, float[] pts) {
		matrix.mapPoints(pts);
	}

	/**
	 * An identity matrix is treated as null, and Matrix.set(null) resets displayMatrix to
	 * identity. The view is invalidated only when the display matrix actually changes.
	 */
	private void setDisplayMatrix(Matrix matrix) {
		if ((matrix != null && matrix.isIdentity())) {
			matrix = null;
		}
		if ((matrix == null && !displayMatrix.isIdentity())
				|| (matrix != null && !displayMatrix.equals(matrix))) {
			displayMatrix.set(matrix);
			invalidate();
		}
	}

	/**
	 * Bitmaps taller than 1800 px switch the view to a software layer, so onDraw takes the
	 * throttled path. If the view has no width yet, the call is deferred to onLayout. Otherwise
	 * the steps are: fit the base matrix, reset the user zoom, recompute maxScale, and zoom to
	 * getMinScale.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void setImageBitmap(Bitmap bitmap) {
		final int viewWidth = getWidth();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && bitmap != null && bitmap.getHeight() > 1800) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
		if (viewWidth <= 0) {
			pendingLayoutAction = new SetBitmapRunnable(this, bitmap);
		} else {
			if (bitmap != null) {
				initBaseMatrix(bitmap, baseMatrix);
				this.bitmap = bitmap;
			} else {
				baseMatrix.reset();
				this.bitmap = bitmap;
			}
			// Clear the support matrix.
			suppMatrix.reset();
			setDisplayMatrix(getDrawMatrix());
			maxScale = getMaxScale();
			// baseMatrix never enlarges, so this step does. For example, a 200x100 bitmap in a
			// 400x400 view gets base scale 1, and getMinScale is max(min(2, 4), 1) = 2, so it is
			// shown at 400x200.
			zoomTo(getMinScale());
		}
	}

	/**
	 * Maps the bitmap's corners to screen coordinates, then pans suppMatrix. An axis smaller than
	 * the view is centred; an axis larger than the view is shifted so that no gap shows at either
	 * edge.
	 */
	protected final void centerImage(boolean vertical, boolean horizontal,
			boolean animate) {
		if (bitmap == null) {
			return;
		}
		Matrix m = getDrawMatrix();
		/* The two points from which we calculate the image is inscribed in the limit of the image itself*/
		float[] corners = {0f, 0f};
		float[] corners1 = {bitmap.getWidth(), bitmap.getHeight()};
		transformPoints(m, corners);
		transformPoints(m, corners1);
		/* Height in pixels of the image within the view*/
		float height = corners1[1]- corners[1];
		/* Wide in pixels of the image within the view*/
		float width = corners1[0]- corners[0];
		/* Vertical quantity of which must be moved to place the image in space */
		float displayVertical = 0f;
		/* Horizontal quantity of which must be moved to place the image in space*/
		float displayHorizontal = 0f;
		final int viewHeight = getHeight();
		if (height < viewHeight) {
			// For example, an image 200 high in a 400-high view with its top at 50 gives
			// (400-200)/2 - 50 = 50, which moves the top to 100.
			displayVertical = ((viewHeight - height) / 2f) - corners[1];
		} else if (corners[1] > 0) {
			// The image is taller than the view but its top sits below the top edge, so it moves
			// up until the top touches 0.
			displayVertical = -corners[1];
		} else if (corners1[1] < viewHeight) {
			displayVertical = getHeight() - corners1[1];
		}
		final int viewWidth = getWidth();
		if (width < viewWidth) {
			displayHorizontal = ((viewWidth - width) / 2f) - corners[0];
		} else if (corners[0] > 0) {
			displayHorizontal = -corners[0];
		} else if (corners1[0] < viewWidth) {
			displayHorizontal = viewWidth - corners1[0];
		}
		panBy(displayHorizontal, displayVertical);
		setDisplayMatrix(getDrawMatrix());
	}

	/**
	 * Reads the horizontal scale factor. All scaling in this view is uniform, so that factor
	 * stands for both axes.
	 */
	private float getMatrixScale(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private float computeScale(Matrix matrix) {
		return (bitmap != null) ? getMatrixScale(matrix, Matrix.MSCALE_X) : 1f;
	}

	/**
	 * Returns the zoom of suppMatrix alone, relative to the fitted base image; it is 1 when there
	 * is no bitmap.
	 */
	public final float getScale() {
		return computeScale(suppMatrix);
	}

	/**
	 * Fits the bitmap inside the view without enlarging it, then centres it. For example, a
	 * 1000x500 bitmap in a 400x400 view gives widthScale 0.4 and heightScale 0.8, so the scale is
	 * 0.4: the image is drawn at 400x200 and offset (400-200)/2 = 100 down.
	 */
	private void initBaseMatrix(final Bitmap bitmap, Matrix matrix) {
		final float viewWidth = getWidth();
		final float viewHeight = getHeight();
		matrix.reset();
		final float widthScale = Math.min(viewWidth / bitmap.getWidth(), 1f);
		final float heightScale = Math.min(viewHeight / bitmap.getHeight(), 1f);
		
		final float scale = (widthScale > heightScale) ? heightScale : widthScale;
		matrix.setScale(scale, scale);
		final float spareHorizontalPadding = viewWidth - (bitmap.getWidth() * scale);
		final float spareVerticalPadding = viewHeight - (scale * bitmap.getHeight());
		matrix.postTranslate(spareHorizontalPadding / 2f, spareVerticalPadding / 2f);
	}

	/**
	 * Returns the shared combinedMatrix, which the next call overwrites; setDisplayMatrix copies
	 * it rather than keeping it.
	 */
	private Matrix getDrawMatrix() {
		combinedMatrix.set(baseMatrix);
		combinedMatrix.postConcat(suppMatrix);
		return combinedMatrix;
	}

	/**
	 * Scales from the ratio of bitmap size to view size, and is never below getMinScale. For
	 * example, a 4000x1000 bitmap in a 400x400 view gives max(10, 2.5) * 16 = 160.
	 */
	protected final float getMaxScale() {
		return (bitmap == null) ? 1f : Math.max(Math.max((float) bitmap.getWidth() / viewWidth, (float) bitmap.getHeight() / viewHeight) * 16f, getMinScale());
	}

	public final float getMinScale() {
		return (bitmap != null) ? Math.max(Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight()), 1f) : 1f;
	}

	/**
	 * Divides by the current zoom to get a relative factor for postScale about the focal point.
	 * For example, going from 2 to 3 posts 1.5. There is no lower clamp here; ScaleListener
	 * applies one.
	 */
	protected final void zoomToAt(float scale, final float focalX, final float focalY) {
		if (scale > maxScale) {
			scale = maxScale;
		}
		final float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
		
		setDisplayMatrix(getDrawMatrix());
		
		centerImage(true, true, false);
	}

	/**
	 * Splits the change into a per-millisecond step over a fixed 200 ms. For example, going from 1
	 * to 3 gives 0.01 per ms.
	 */
	protected final void animateZoom(final float scale, final float focalX, final float focalY, final float animationMaxTime) {
		float targetScale = scale;
		final float delta = (targetScale - getScale()) / 200f;
		final float startScale = getScale();
		final long startTime = System.currentTimeMillis();
		post(new ZoomAnimator(this, 200f, startTime, startScale, delta, focalX, focalY));
	}

	public final void zoomTo(float scale) {
		final float w = getWidth();
		final float h = getHeight();
		zoomToAt(scale, w / 2, h / 2);
	}

	/**
	 * Multiplies the zoom by 5/4 about the view centre, and does nothing once the zoom has reached
	 * maxScale.
	 */
	private void zoomIn() {
		if (getScale() >= maxScale || bitmap == null) {
			return;
		}
		final float w = getWidth();
		final float h = getHeight();
		suppMatrix.postScale(ZOOM_STEP, ZOOM_STEP, w / 2f, h / 2f);
		setDisplayMatrix(getDrawMatrix());
	}

	/**
	 * Tries the 4/5 step on a copy first. If the result would fall below 1, for example 1.1 * 0.8
	 * = 0.88, the zoom is reset to exactly 1, which also drops any pan.
	 */
	private void zoomOut() {
		if (bitmap == null) {
			return;
        }
		final float w = getWidth();
		final float h = getHeight();
		Matrix tmp = new Matrix(suppMatrix);
		tmp.postScale(4f / 5f, 4f / 5f, w / 2f, h / 2f);
		float value = computeScale(tmp);
		if (value < 1) {
			suppMatrix.setScale(1f, 1f, w / 2f, h / 2f);
		} else {
			suppMatrix.postScale(4f / 5f, 4f / 5f, w / 2f, h / 2f);
		}
		setDisplayMatrix(getDrawMatrix());
		centerImage(true, true, false);
	}

	private void zoomInAt(final float scale) {
		if (getScale() >= maxScale || bitmap == null) {
			return;
		}
		final float w = getWidth();
		final float h = getHeight();
		suppMatrix.postScale(ZOOM_STEP, ZOOM_STEP, w / 2f, h / 2f);
		
		setDisplayMatrix(getDrawMatrix());
	}

	private void zoomOutAt(float scale) {
		if (bitmap == null) {
			return;
		}
		final float w = getWidth();
		final float h = getHeight();
		Matrix tmp = new Matrix(suppMatrix);
		tmp.postScale(4f / 5f, 4f / 5f, w / 2f, h / 2f);
		float value = computeScale(tmp);
		if (value < 1) {
			suppMatrix.setScale(1f, 1f, w / 2f, h / 2f);
		} else {
			suppMatrix.postScale(4f / 5f, 4f / 5f, w / 2f, h / 2f);
		}
		setDisplayMatrix(getDrawMatrix());
		centerImage(true, true, false);
	}

	/**
	 * Only moves suppMatrix, in screen pixels. Callers follow it with centerImage or
	 * setDisplayMatrix to clamp the position and redraw.
	 */
	protected final void panBy(float x, float y) {
		suppMatrix.postTranslate(x, y);
	}

	protected final void flingPan(final float x, final float y, final float animationMaxTime) {
		final long startTime = System.currentTimeMillis();
		// Stored so that onScroll can cancel a running fling; the duration is fixed at 300 ms.
		flingRunnable = new PanAnimator(this, 300f, startTime, x, y);
		post(flingRunnable);
	}

	/* Cubic ease-out: b + c at t == d */
	static float easeOut(float t, final float b, final float c, final float d) {
		// At half the duration, t/d - 1 = -0.5, whose cube is -0.125, plus 1 gives 0.875: 87.5% of
		// c has been covered.
		return c * ((t = t / d - 1f) * t * t + 1f) + b;
    }

	/**
	 * In software rendering, a filtered draw happens at most every 250 ms. Draws in between are
	 * unfiltered and push back a single delayed redraw, so the frame after motion stops is
	 * filtered.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected final void onDraw(final Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getLayerType() == LAYER_TYPE_HARDWARE) {
				canvas.drawBitmap(bitmap, displayMatrix, null);
			} else if ((System.currentTimeMillis() - lastDrawTime) > REDRAW_DELAY_MS) {
				canvas.drawBitmap(bitmap, displayMatrix, paint);
				lastDrawTime = System.currentTimeMillis();
			} else {
				canvas.drawBitmap(bitmap, displayMatrix, null);
				removeCallbacks(invalidateRunnable);
				postDelayed(invalidateRunnable, REDRAW_DELAY_MS);
			}
		}
	}
	
	/**
	 * The scale detector sees every event; the gesture detector sees events only when no pinch is
	 * running, so drags and flings don't act during a pinch. The event is always consumed, even
	 * without a bitmap.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		if (bitmap != null) {
			scaleDetector.onTouchEvent(event);
			if (!scaleDetector.isInProgress()) {
				gestureDetector.onTouchEvent(event);
			}
		}
		return true;
	}
}
