package by.briretor.balda.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import by.briretor.balda.font.FontManager;

/**
 * Keys of the keyboard: the 32 capital letters А-Я without Ё. Each key is a TextView whose tag is
 * its letter; the keyboard hears the taps on it.
 */
public class KeyboardAdapter extends BaseAdapter {

    private static final int LETTERS_COUNT = 32;
    private static final float KEY_TEXT_SIZE_SP = 24;
    private static final float KEY_PADDING_DP = 6;

    private final Context context;
    private final boolean isInEditMode;

    public KeyboardAdapter(Context context, KeyboardView keyboardView, boolean isInEditMode) {
        this.context = context;
        this.isInEditMode = isInEditMode;
    }

    @Override
    public int getCount() {
        return LETTERS_COUNT;
    }

    /**
     * The letters follow each other in Unicode from А (U+0410) to Я (U+042F); Ё lies outside.
     */
    @Override
    public String getItem(int position) {
        return String.valueOf((char) ('\u0410' + position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView key = (TextView) convertView;
        if (key == null) {
            key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, KEY_TEXT_SIZE_SP);
            int padding = Math.round(KEY_PADDING_DP * context.getResources().getDisplayMetrics().density);
            key.setPadding(0, padding, 0, padding);
            // The layout editor preview keeps the default font, as the Segoe views do.
            if (!isInEditMode) {
                key.setTypeface(FontManager.getTypeface(FontManager.Font.SEGOE, context));
            }
        }
        String letter = getItem(position);
        key.setText(letter);
        key.setTag(letter);
        return key;
    }
}
