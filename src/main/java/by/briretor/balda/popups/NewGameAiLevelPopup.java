/*
 * Shows a drop-down of three AI difficulty buttons. The static factory inflates the layout and
 * passes it to the private constructor, which makes the popup itself the click handler of each
 * button. A click goes through the base class's onClick to processClick, which stores the chosen
 * level in settings and then tells the listener; the base class dismisses the popup afterwards.
 */
package by.briretor.balda.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;

@SuppressLint("ViewConstructor")
public class NewGameAiLevelPopup extends NewGamePopup {

  private final AiLevelListener listener;

  /**
   * Fails fast on a null listener, because processClick calls it without checking.
   */
  public static NewGameAiLevelPopup newInstance(Context ctx, AiLevelListener listener) {
    if (listener == null) {
      throw new RuntimeException("Listener can't be null");
    }
    View content = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
      R.layout.new_game_ai_level_popup, null);
    return new NewGameAiLevelPopup(content, listener);
  }

  private NewGameAiLevelPopup(View content, AiLevelListener listener) {
    super(content);
    this.listener = listener;
    setupListeners();
  }

  private void setupListeners() {
    View easy = getContentView().findViewById(R.id.new_game_ai_level_easy);
    easy.setOnClickListener(this);
    View normal = getContentView().findViewById(R.id.new_game_ai_level_normal);
    normal.setOnClickListener(this);
    View hard = getContentView().findViewById(R.id.new_game_ai_level_hard);
    hard.setOnClickListener(this);
  }

  @Override
  public void processClick(View v) {
    // Stays null for any view other than the three buttons, and then neither settings nor the
    // listener is touched.
    SettingsManager.AILevel newLevel = null;
    if (v.getId() == R.id.new_game_ai_level_easy) {
      newLevel = SettingsManager.AILevel.EASY;
    } else if (v.getId() == R.id.new_game_ai_level_normal) {
      newLevel = SettingsManager.AILevel.NORMAL;
    } else if (v.getId() == R.id.new_game_ai_level_hard) {
      newLevel = SettingsManager.AILevel.HARD;
    }
    if (newLevel != null) {
      // Settings are written before the callback, so a listener that reads the AI level from
      // settings already sees the new value.
      SettingsManager.getInstance(context).setAILevel(newLevel);
      listener.onAiLevelSelected(newLevel);
    }
  }

  public static interface AiLevelListener {
    void onAiLevelSelected(SettingsManager.AILevel newLevel);
  }
}
