/*
 * Exercises the new-game setup page through popup choices for device level, timer and field size,
 * dialogs for the start word and for both players, and the Start button. It checks both the button
 * labels and what SettingsManager stores. A start word sets the field size to its length, while a
 * word under four letters is refused with a toast and an empty word falls back to a random start
 * word. Text with a digit is rejected by the word field. The second player's choice decides
 * whether Start opens the one-player or the two-players page.
 */
package by.briretor.balda.pages;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import by.briretor.balda.GameActivity;
import by.briretor.balda.Host;
import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartGamePageTest {

	@Test
	public void setsUpAGameAgainstTheDevice() {
		GameActivity activity = open();
		SettingsManager settings = SettingsManager.getInstance(activity);
		choose(activity, R.id.new_game_ai_level, R.id.new_game_ai_level_hard);
		choose(activity, R.id.new_game_timer, R.id.new_game_timer_1_min);
		choose(activity, R.id.new_game_field_size, R.id.new_game_field_size_8_8);
		assertLabel(activity, R.id.new_game_ai_level, activity.getString(R.string.new_game_ai_level_hard));
		assertLabel(activity, R.id.new_game_timer, activity.getString(R.string.new_game_timer_1_min));
		assertLabel(activity, R.id.new_game_field_size, activity.getString(R.string.new_game_field_size_8_8));
		assertEquals(SettingsManager.AILevel.HARD, settings.getAILevel());
		// The one-minute timer is stored as 60 seconds.
		assertEquals(60, settings.getTimeout());

		AlertDialog dialog = dialog(activity, R.id.new_game_word);
		((EditText) dialog.findViewById(R.id.dialog_fragment_edit_text)).setText("Балда");
		ok(dialog);
		// The label shows the word in lower case, and its five letters change the field from 8×8
		// to 5×5.
		assertLabel(activity, R.id.new_game_word, "балда");
		assertLabel(activity, R.id.new_game_field_size, activity.getString(R.string.new_game_field_size_5_5));
		assertEquals(5, settings.getFieldSize());

		dialog = dialog(activity, R.id.new_game_flag_left);
		((EditText) dialog.findViewById(R.id.dialog_fragment_edit_text)).setText("Аня");
		ok(dialog);
		assertLabel(activity, R.id.new_game_flag_left, "Аня");
		assertEquals("Аня", settings.getPlayer1Name());

		dialog = dialog(activity, R.id.new_game_flag_right);
		((RadioGroup) dialog.findViewById(R.id.dialog_fragment_second_player_radio_group))
				.check(R.id.dialog_fragment_second_player_button_android);
		ok(dialog);
		assertLabel(activity, R.id.new_game_flag_right, activity.getString(R.string.default_device_name));
		assertFalse(settings.isPlayer2Human());

		OnePlayerGame game = (OnePlayerGame) start(activity, OnePlayerGame.class);
		// The five-letter start word is laid in the middle row, row 2.
		assertArrayEquals(new Character[] {'Б', 'А', 'Л', 'Д', 'А'}, game.cellsView.getLetters()[2]);
		// After the game starts, the timer must show less than a full minute.
		assertTrue(((TextView) activity.findViewById(R.id.game_timer)).getText().toString().startsWith("00:5"));
	}

	@Test
	public void startWordTakesCyrillicOfFourLettersOrNone() {
		GameActivity activity = open();
		AlertDialog dialog = dialog(activity, R.id.new_game_word);
		EditText edit = (EditText) dialog.findViewById(R.id.dialog_fragment_edit_text);
		edit.setText("Слон");
		ok(dialog);
		assertLabel(activity, R.id.new_game_word, "слон");

		dialog = dialog(activity, R.id.new_game_word);
		edit = (EditText) dialog.findViewById(R.id.dialog_fragment_edit_text);
		edit.setText("Кот1");
		// A digit makes the field reject the whole text, leaving it empty.
		assertEquals("", edit.getText().toString());
		edit.setText("Кот");
		// Done on a three-letter word toasts that it is too short and keeps the dialog open. The
		// label and the field size of 4 keep the earlier word.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.idle();
		assertEquals(activity.getString(R.string.new_game_choose_word_too_short), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertLabel(activity, R.id.new_game_word, "слон");
		assertEquals(4, SettingsManager.getInstance(activity).getFieldSize());

		// an empty word goes back to a random start word of the field's size
		edit.setText("");
		ok(dialog);
		assertLabel(activity, R.id.new_game_word, activity.getString(R.string.new_game_word_default));
		OnePlayerGame game = (OnePlayerGame) start(activity, OnePlayerGame.class);
		// The random start word follows the field size kept from СЛОН, 4, and must be in the
		// dictionary.
		assertEquals(4, game.cellsView.getLetters().length);
		assertTrue(game.processor.isAcceptableIncludingUserDictionary(activity, game.startWord));
	}

	@Test
	public void humanSecondPlayerGetsTheTwoPlayersPage() {
		GameActivity activity = open();
		AlertDialog dialog = dialog(activity, R.id.new_game_flag_left);
		((EditText) dialog.findViewById(R.id.dialog_fragment_edit_text)).setText("");
		ok(dialog);
		assertLabel(activity, R.id.new_game_flag_left, activity.getString(R.string.default_player_1_name));

		dialog = dialog(activity, R.id.new_game_flag_right);
		EditText name = (EditText) dialog.findViewById(R.id.dialog_fragment_second_player_edit_text);
		// The second player's name field is enabled only after the human option is checked.
		assertFalse(name.isEnabled());
		((RadioGroup) dialog.findViewById(R.id.dialog_fragment_second_player_radio_group))
				.check(R.id.dialog_fragment_second_player_button_human);
		assertTrue(name.isEnabled());
		name.setText("Боря");
		ok(dialog);
		assertLabel(activity, R.id.new_game_flag_right, "Боря");
		assertEquals("Боря", SettingsManager.getInstance(activity).getPlayer2Name());
		assertTrue(SettingsManager.getInstance(activity).isPlayer2Human());

		start(activity, TwoPlayersGamePage.class);
	}

	private static GameActivity open() {
		GameActivity activity = Host.start().get();
		activity.findViewById(R.id.menu_btn_new_game).performClick();
		Host.runUntil(activity, StartGamePage.class);
		return activity;
	}

	private static void choose(GameActivity activity, int button, int item) {
		activity.findViewById(button).performClick();
		// The item is clicked in the latest popup window, which the button has just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
	}

	private static AlertDialog dialog(GameActivity activity, int button) {
		activity.findViewById(button).performClick();
		Host.idle();
		// Idling first lets the fragment transaction run, so the dialog can be found under the tag
		// "dialog".
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog"))
				.getDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Also checks that the dialog closed, so an entry that is refused fails here.
		assertFalse(dialog.isShowing());
	}

	private static void assertLabel(GameActivity activity, int button, String text) {
		assertEquals(text, ((Button) activity.findViewById(button)).getText().toString());
	}

	private static Page start(GameActivity activity, Class<? extends Page> pageClass) {
		// Presses Start and waits until the given page class is current, then returns that page.
		activity.findViewById(R.id.new_game_start_btn).performClick();
		Host.runUntil(activity, pageClass);
		return activity.getPageContainer().getCurrent();
	}
}
