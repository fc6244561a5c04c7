/*
 * Robolectric tests of the menu's dialogs, driven by helpers that AdsTest and PlayGamesTest also
 * use. dialog() finds the fragment tagged "dialog" and checks its class, and answer() clicks an
 * alert button. message() reads the alert's text, and back() sends the back key.
 * assertOpensStorePage() checks the store intent. One test covers rate, help and exit from the
 * menu. The other covers the vote offer after a won game and the offer the menu makes on leaving,
 * including the running count of offers.
 */
package by.briretor.balda;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.briretor.balda.dialogs.DialogExitFragment;
import by.briretor.balda.dialogs.DialogHelpFragment;
import by.briretor.balda.dialogs.DialogOnePlayerGameFinishedFragment;
import by.briretor.balda.dialogs.DialogVoteFragment;
import by.briretor.balda.dialogs.DialogVoteOfferFragment;
import by.briretor.balda.dialogs.DialogVoteOfferFragmentAfterGame;
import by.briretor.balda.settings.SettingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

	static DialogFragment dialog(GameActivity activity, Class<?> type) {
		// Idling first lets a pending show() commit run, so the fragment can be found.
		Host.idle();
		// Every dialog here is shown under the tag "dialog". If none is found, fragment is null
		// and getClass() throws, which fails the test.
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(type, fragment.getClass());
		return fragment;
	}

	static void answer(DialogFragment fragment, int button) {
		((AlertDialog) fragment.getDialog()).getButton(button).performClick();
		// Idling runs what the click posted, such as the next dialog or a finish.
		Host.idle();
	}

	static String message(DialogFragment fragment) {
		return shadowOf((AlertDialog) fragment.getDialog()).getMessage().toString();
	}

	static void back(GameActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void assertOpensStorePage(GameActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The intent must carry Consts.MARKET_URL, the market: address, not the web URL.
		assertEquals(Consts.MARKET_URL, intent.getData());
	}

	@Test
	public void rateHelpAndExitFromTheMenu() {
		GameActivity activity = Host.start().get();
		SettingsManager settings = SettingsManager.getInstance(activity);

		activity.findViewById(R.id.menu_btn_rate).performClick();
		answer(dialog(activity, DialogVoteFragment.class), AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isVoteOfferAccepted());
		assertOpensStorePage(activity);

		activity.findViewById(R.id.menu_btn_help).performClick();
		DialogFragment help = dialog(activity, DialogHelpFragment.class);
		assertEquals(activity.getString(R.string.help_dialog_message), message(help));
		answer(help, AlertDialog.BUTTON_POSITIVE);

		back(activity);
		DialogFragment exit = dialog(activity, DialogExitFragment.class);
		assertFalse(activity.isFinishing());
		answer(exit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void voteOfferAfterWonGameKeepsAppOpenAndOnExitFinishes() {
		GameActivity activity = Host.start().get();
		SettingsManager settings = SettingsManager.getInstance(activity);

		DialogOnePlayerGameFinishedFragment.newInstance(null, 12, 7).show(activity.getSupportFragmentManager(), "dialog");
		// Cancelling the finished-game dialog, rather than pressing a button, is enough to bring
		// up the offer.
		dialog(activity, DialogOnePlayerGameFinishedFragment.class).getDialog().cancel();
		DialogFragment offer = dialog(activity, DialogVoteOfferFragmentAfterGame.class);
		assertEquals(activity.getString(R.string.vote_message_after_game), message(offer));
		// The offer is counted when it is created, so this first offer makes the count 1.
		assertEquals(1, settings.getVoteOfferedCount());
		answer(offer, AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isVoteOfferAccepted());
		assertOpensStorePage(activity);
		// The after-game offer leaves the activity open, unlike the menu's offer.
		assertFalse(activity.isFinishing());

		// once accepted, a won game offers no more
		DialogOnePlayerGameFinishedFragment.newInstance(null, 12, 7).show(activity.getSupportFragmentManager(), "dialog");
		dialog(activity, DialogOnePlayerGameFinishedFragment.class).getDialog().cancel();
		Host.idle();
		// With the offer already accepted, nothing is shown after the finished-game dialog closes.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

		// the offer the menu makes on leaving
		new DialogVoteOfferFragment().show(activity.getSupportFragmentManager(), "dialog");
		offer = dialog(activity, DialogVoteOfferFragment.class);
		assertEquals(activity.getString(R.string.vote_message), message(offer));
		// The count is 2, because the skipped after-game offer in the second round was never
		// counted.
		assertEquals(2, settings.getVoteOfferedCount());
		answer(offer, AlertDialog.BUTTON_NEGATIVE);
		// No also finishes the activity, because onDismiss() finishes it however the dialog
		// closes.
		assertTrue(activity.isFinishing());
	}
}
