/*
 * Shows a drop-down with three timer choices: no timer, one minute or two minutes. The chosen
 * timeout is saved to settings and then passed to the listener, and the base class dismisses the
 * popup after the click.
 */
package by.briretor.balda.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;

@SuppressLint("ViewConstructor")
public class NewGameTimerPopup extends NewGamePopup {

  private final TimerListener listener;

  /**
   * Throws on a null listener, since processClick calls it unconditionally.
   */
  public static NewGameTimerPopup newInstance(Context ctx, TimerListener listener) {
    if (listener == null) {
      throw new RuntimeException("Listener can't be null");
    }
    View content = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
      R.layout.new_game_timer_popup, null);
    return new NewGameTimerPopup(content, listener);
  }

  protected NewGameTimerPopup(View content, TimerListener listener) {
    super(content);
    this.listener = listener;
    setupListeners();
  }

  private void setupListeners() {
    View noTimeout = getContentView().findViewById(R.id.new_game_timer_not_set);
    noTimeout.setOnClickListener(this);
    View timeout1Min = getContentView().findViewById(R.id.new_game_timer_1_min);
    timeout1Min.setOnClickListener(this);
    View timeout2Min = getContentView().findViewById(R.id.new_game_timer_2_min);
    timeout2Min.setOnClickListener(this);
  }

  @Override
  public void processClick(View v) {
    // timeout in seconds, -1 means no timer
    int newTimeout = SettingsManager.TIMEOUT_NOT_SET;
    // Unlike the sibling popups, every click saves and notifies. A view that matches no id keeps
    // TIMEOUT_NOT_SET and so clears the timer.
    if (v.getId() == R.id.new_game_timer_not_set) {
      newTimeout = SettingsManager.TIMEOUT_NOT_SET;
    } else if (v.getId() == R.id.new_game_timer_1_min) {
      newTimeout = SettingsManager.TIMEOUT_1_MIN;
    } else if (v.getId() == R.id.new_game_timer_2_min) {
      newTimeout = SettingsManager.TIMEOUT_2_MIN;
    }
    // Settings are updated before the listener runs, so the listener sees the stored value.
    SettingsManager.getInstance(context).setTimeout(newTimeout);
    listener.onTimerChanged(newTimeout);
  }

  public interface TimerListener {
    void onTimerChanged(int newTimeout);
  }
}
