/*
 * Base for the new-game drop-down popups. It wraps an inflated view in a focusable,
 * outside-touchable PopupWindow sized to its content. It shifts every one-argument drop-down by
 * two offsets read from dimension resources, and it turns each click into processClick followed by
 * dismissal.
 */
package by.briretor.balda.popups;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import by.briretor.balda.R;

public abstract class NewGamePopup extends PopupWindow implements View.OnClickListener {

  protected final Context context;
  private final int offsetX;
  private final int offsetY;

  protected NewGamePopup(View content) {
    super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Keeps the application context, which subclasses use to reach SettingsManager.
    context = content.getContext().getApplicationContext();
    offsetX = context.getResources().getDimensionPixelSize(R.dimen.start_new_game_spinner_offset_x);
    offsetY = context.getResources().getDimensionPixelSize(R.dimen.start_new_game_spinner_offset_y);
    // The background drawable is set along with outside-touchable and focusable, so a tap outside
    // the popup can close it.
    setBackgroundDrawable(new BitmapDrawable(context.getResources()));
    setOutsideTouchable(true);
    setFocusable(true);
  }

  protected static View inflate(Context ctx, int layoutId) {
    return ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
      layoutId, null);
  }

  @Override
  public void showAsDropDown(View anchor) {
    // Replaces any caller offsets with the resource values, so every popup lands in the same place
    // relative to its anchor.
    super.showAsDropDown(anchor, offsetX, offsetY);
  }

  @Override
  public final void onClick(View v) {
    processClick(v);
    dismiss();
  }

  protected abstract void processClick(View v);
}
