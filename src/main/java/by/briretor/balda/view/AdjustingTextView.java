/*
 * Draws its text on one line with its own paint instead of the superclass drawing. It shrinks the
 * font one unit at a time until the text fits the view width, then positions it near the middle.
 */
package by.briretor.balda.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class AdjustingTextView extends SegoeTextView {
	private final Paint paint = new Paint();
	private final Rect bounds = new Rect();

	public AdjustingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public AdjustingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint.setAntiAlias(true);
		paint.setTypeface(getTypeface());
		paint.setTextSize(getTextSize());
		paint.setColor(Color.BLACK);
	}

	/**
	 * The size is lowered after each measurement, so the paint keeps the last size measured.
	 * Starting at 20, text that first fits at 17 leaves the paint at 17. If nothing fits before
	 * the size reaches zero, the paint falls back to 1.
	 */
	private void findOptimalTextSize() {
		float textSize = getTextSize();
		do {
			paint.setTextSize(textSize);
			paint.getTextBounds(getText().toString(), 0, getText().length(), bounds);
			textSize -= 1.0F;
		} while (bounds.width() > getWidth() && textSize > 0);
		if (textSize <= 0) {
			paint.setTextSize(1.0F);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		findOptimalTextSize();
		// The bounds used here come from the last measurement made in findOptimalTextSize.
		final float x = (getWidth() - getPaddingRight() - bounds.width()) / 2f;
		final float y = (getHeight() + bounds.height()) / 2f;
		canvas.drawText(getText().toString(), x, y, paint);
	}
}
