/*
 * EditText that applies FontManager's SEGOE typeface from both of its constructors.
 */
package by.briretor.balda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import by.briretor.balda.font.FontManager;

public class SegoeEditText extends EditText {

    public SegoeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public SegoeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * isInEditMode is true inside a layout editor, where FontManager is not called and the preview
     * keeps the default typeface.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            setTypeface(FontManager.getTypeface(FontManager.Font.SEGOE, getContext()));
        }
    }
}
