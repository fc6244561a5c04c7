/*
 * Shows a grid of keys, passes the tapped key's letter to a listener and ignores touches while
 * disabled, which KeyboardAnimator switches as it shows and hides.
 */
package by.briretor.balda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class KeyboardView extends GridView implements AdapterView.OnItemClickListener {

    private OnKeyPressedListener keyPressedListener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new KeyboardAdapter(context, this, isInEditMode()));
        setOnItemClickListener(this);
    }

    public void setOnKeyPressedListener(OnKeyPressedListener keyPressedListener) {
        this.keyPressedListener = keyPressedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (keyPressedListener != null) {
            // Each item view must carry its letter as a String tag; a tag of any other type makes
            // this cast throw.
            String letter = (String) view.getTag();
            keyPressedListener.onKeyPressed(letter);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled, returns false without dispatching, so neither the grid nor its keys see
        // the touch.
        return isEnabled() && super.dispatchTouchEvent(ev);
    }

    public interface OnKeyPressedListener {
        public void onKeyPressed(String letter);
    }
}
