/*
 * Shows a drop-down of five board-size buttons and turns the tapped one into a side length from 4
 * to 8. That value is saved to settings and then passed to the listener, after which the base
 * class dismisses the popup.
 */
package by.briretor.balda.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;

@SuppressLint("ViewConstructor")
public class NewGameFieldSizePopup extends NewGamePopup {

  private final FieldSizeListener listener;

  /**
   * Throws on a null listener, since processClick uses it without a null check.
   */
  public static NewGameFieldSizePopup newInstance(Context ctx, FieldSizeListener listener) {
    if (listener == null) {
      throw new RuntimeException("Listener can't be null");
    }
    View content = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
      R.layout.new_game_size_popup, null);
    return new NewGameFieldSizePopup(content, listener);
  }

  private NewGameFieldSizePopup(View content, FieldSizeListener listener) {
    super(content);
    this.listener = listener;
    setupListeners();
  }

  private void setupListeners() {
    // Each id names a square board, so 4_4 maps to side 4 and so on up to 8_8. All five buttons
    // share this popup as their click handler.
    View size4 = getContentView().findViewById(R.id.new_game_field_size_4_4);
    size4.setOnClickListener(this);
    View size5 = getContentView().findViewById(R.id.new_game_field_size_5_5);
    size5.setOnClickListener(this);
    View size6 = getContentView().findViewById(R.id.new_game_field_size_6_6);
    size6.setOnClickListener(this);
    View size7 = getContentView().findViewById(R.id.new_game_field_size_7_7);
    size7.setOnClickListener(this);
    View size8 = getContentView().findViewById(R.id.new_game_field_size_8_8);
    size8.setOnClickListener(this);
  }

  @Override
  public void processClick(View v) {
    // -1 marks "no match". Any other view leaves it there, and the newSize > 0 test then skips
    // both the settings write and the callback. For example, a tap on 6_6 sets 6, calls
    // setFieldSize(6) and then onFieldSizeSelected(6).
    int newSize = -1;
    if (v.getId() == R.id.new_game_field_size_4_4) {
      newSize = 4;
    } else if (v.getId() == R.id.new_game_field_size_5_5) {
      newSize = 5;
    } else if (v.getId() == R.id.new_game_field_size_6_6) {
      newSize = 6;
    } else if (v.getId() == R.id.new_game_field_size_7_7) {
      newSize = 7;
    } else if (v.getId() == R.id.new_game_field_size_8_8) {
      newSize = 8;
    }
    if (newSize > 0) {
      SettingsManager.getInstance(context).setFieldSize(newSize);
      listener.onFieldSizeSelected(newSize);
    }
  }

  public static interface FieldSizeListener {
    void onFieldSizeSelected(int newSize);
  }
}
