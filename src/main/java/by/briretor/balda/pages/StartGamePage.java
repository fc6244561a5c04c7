/*
 * Lets the player set up a new game and then starts it. When the layout is inflated, each option
 * button gets its label from the saved settings, and a tap opens a popup or dialog for that
 * option. The chosen value comes back through one of the listener callbacks this page implements,
 * and that callback rewrites the button label. The callbacks that run at inflation time also set
 * the second-player flag. That flag and the start word are the only state kept on the page, and
 * the start button passes them on to pick and feed the game page.
 */
package by.briretor.balda.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import by.briretor.balda.R;
import by.briretor.balda.dialogs.DialogFirstPlayerFragment;
import by.briretor.balda.dialogs.DialogSecondPlayerFragment;
import by.briretor.balda.dialogs.DialogStartWordFragment;
import by.briretor.balda.popups.NewGameAiLevelPopup;
import by.briretor.balda.popups.NewGameFieldSizePopup;
import by.briretor.balda.popups.NewGameTimerPopup;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.view.PageContainer;

public class StartGamePage extends Page implements
        NewGameAiLevelPopup.AiLevelListener,
        NewGameFieldSizePopup.FieldSizeListener,
        NewGameTimerPopup.TimerListener,
        DialogStartWordFragment.EditStartWordDialogListener,
        DialogFirstPlayerFragment.EditFirstPlayerNameDialogListener,
        DialogSecondPlayerFragment.EditSecondPlayerDialogListener
{

    /**
     * Shared application-wide settings: they give the initial labels, and they receive the field
     * size implied by a custom start word.
     */
    private final SettingsManager settings;
    private Button aiLevel;
    private Button fieldSize;
    private Button timer;
    private Button word;
    private Button flagLeft;
    private Button flagRight;
    /**
     * Chooses the target page in startNewGame: true opens the two-player page, false opens the
     * single-player game.
     */
    private boolean secondPlayerHuman;
    /**
     * Null means no custom start word; onPrepare resets it each time the page is shown.
     */
    private String startWord;

    public StartGamePage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        settings = SettingsManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void onInflated()
    {
        // Each button field is assigned before its label callback runs, because the callbacks
        // write into these fields and would fail on a null button.
        aiLevel = (Button) findViewById(R.id.new_game_ai_level);
        onAiLevelSelected(settings.getAILevel());
        aiLevel.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                final NewGameAiLevelPopup popup = NewGameAiLevelPopup.newInstance(getActivity(), StartGamePage.this);
                // The popup is made as wide as the button it drops down from, so the choices line
                // up under it.
                popup.setWidth(v.getWidth());
                popup.showAsDropDown(v);
            }
        });
        fieldSize = (Button) findViewById(R.id.new_game_field_size);
        onFieldSizeSelected(settings.getFieldSize());
        fieldSize.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                final NewGameFieldSizePopup popup = NewGameFieldSizePopup.newInstance(getActivity(),
                        StartGamePage.this);
                popup.setWidth(v.getWidth());
                popup.showAsDropDown(v);
            }
        });
        timer = (Button) findViewById(R.id.new_game_timer);
        onTimerChanged(settings.getTimeout());
        timer.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                final NewGameTimerPopup popup = NewGameTimerPopup.newInstance(getActivity(), StartGamePage.this);
                popup.setWidth(v.getWidth());
                popup.showAsDropDown(v);
            }
        });
        // This button gets no label here; onPrepare gives it the default label.
        word = (Button) findViewById(R.id.new_game_word);
        word.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                final DialogStartWordFragment dialog = new DialogStartWordFragment();
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        flagLeft = (Button) findViewById(R.id.new_game_flag_left);
        // An empty saved name leaves whatever text the layout gave this button.
        onFinishEditFirstPlayerName(settings.getPlayer1Name());
        flagLeft.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                final DialogFirstPlayerFragment dialog = new DialogFirstPlayerFragment();
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        flagRight = (Button) findViewById(R.id.new_game_flag_right);
        // Besides the label, this call sets secondPlayerHuman from the saved settings, so Start
        // picks the right page even if the dialog is never opened.
        onFinishEditSecondPlayer(settings.getPlayer2Name(), settings.isPlayer2Human());
        flagRight.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                final DialogSecondPlayerFragment dialog = new DialogSecondPlayerFragment();
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        final Button start = (Button) findViewById(R.id.new_game_start_btn);
        start.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startNewGame();
            }
        });
    }

    private void startNewGame()
    {
        // The bundle always carries the new-game flag; the start word is added only when one was
        // entered, so the game page can tell a custom word from none.
        final Bundle data = new Bundle();
        data.putBoolean("start_new_game", true);
        if (startWord != null)
        {
            data.putString("extra_start_word", startWord);
        }
        animateTo(secondPlayerHuman ? TwoPlayersGamePage.class : OnePlayerGame.class, PageContainer.Direction.RIGHT,
                data);
    }

    @Override
    public void onAiLevelSelected(SettingsManager.AILevel level)
    {
        // Only the label changes here; the popup's choice is not written back to settings by this
        // page.
        switch (level)
        {
            case EASY:
                aiLevel.setText(R.string.new_game_ai_level_easy);
                break;
            case NORMAL:
                aiLevel.setText(R.string.new_game_ai_level_normal);
                break;
            case HARD:
                aiLevel.setText(R.string.new_game_ai_level_hard);
                break;
        }
    }

    @Override
    public void onFieldSizeSelected(int size)
    {
        // Sizes 4 to 9 each have a label; any other value leaves the previous text unchanged.
        switch (size)
        {
            case 4:
                fieldSize.setText(R.string.new_game_field_size_4_4);
                break;
            case 5:
                fieldSize.setText(R.string.new_game_field_size_5_5);
                break;
            case 6:
                fieldSize.setText(R.string.new_game_field_size_6_6);
                break;
            case 7:
                fieldSize.setText(R.string.new_game_field_size_7_7);
                break;
            case 8:
                fieldSize.setText(R.string.new_game_field_size_8_8);
                break;
            case 9:
                fieldSize.setText(R.string.new_game_field_size_9_9);
                break;
        }
    }

    @Override
    public void onTimerChanged(int timeout)
    {
        switch (timeout)
        {
            // Matches the SettingsManager timeout constants; an unknown value leaves the label as
            // it was.
            case SettingsManager.TIMEOUT_NOT_SET:
                timer.setText(R.string.new_game_timer_not_set);
                break;
            case SettingsManager.TIMEOUT_1_MIN:
                timer.setText(R.string.new_game_timer_1_min);
                break;
            case SettingsManager.TIMEOUT_2_MIN:
                timer.setText(R.string.new_game_timer_2_min);
                break;
        }
    }

    @Override
    public void onFinishEditStartWord(String word)
    {
        // An empty or null word clears the custom start word and restores the default label,
        // keeping the current field size.
        if (TextUtils.isEmpty(word))
        {
            startWord = null;
            this.word.setText(R.string.new_game_word_default);
        }
        else
        {
            this.word.setText(word);
            startWord = word;
            // The board side follows the word length: a 5-letter word saves field size 5 and
            // relabels the size button to 5×5. The size is saved to settings, so it persists even
            // after onPrepare drops the word.
            final int newSize = word.length();
            settings.setFieldSize(newSize);
            onFieldSizeSelected(newSize);
        }
    }

    @Override
    public void onPrepare(Bundle data)
    {
        super.onPrepare(data);
        // The start word is not carried over between visits, unlike the settings-backed options.
        startWord = null;
        word.setText(R.string.new_game_word_default);
    }

    @Override
    public void onFinishEditFirstPlayerName(String word)
    {
        // An empty name keeps the current label rather than blanking the button.
        if (!TextUtils.isEmpty(word))
        {
            flagLeft.setText(word);
        }
    }

    @Override
    public void onFinishEditSecondPlayer(String name, boolean human)
    {
        secondPlayerHuman = human;
        // A non-human second player always shows the device name, whatever name was passed in.
        if (human)
        {
            if (TextUtils.isEmpty(name))
            {
                flagRight.setText(R.string.default_player_2_name);
            }
            else
            {
                flagRight.setText(name);
            }
        }
        else
        {
            flagRight.setText(R.string.default_device_name);
        }
    }
}
