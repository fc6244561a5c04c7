/*
 * TextView that applies FontManager's ROBOTO typeface from both of its constructors.
 */
package by.briretor.balda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import by.briretor.balda.font.FontManager;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * isInEditMode is true inside a layout editor, where FontManager is not called and the preview
     * keeps the default typeface.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            setTypeface(FontManager.getTypeface(FontManager.Font.ROBOTO, getContext()));
        }
    }
}
