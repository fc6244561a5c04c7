/*
 * Drives WebSearchActivity through word lookups against MeaningServer, which runs once for the
 * whole class. Each lookup starts the activity inside the WebSearchActivity class lock and checks
 * that the progress dialog is up. After the lock is released, the test polls the main looper until
 * the activity either shows a meaning dialog or finishes. The tests cover a meaning found on the
 * game server, the fallback to the web dictionary, an unknown word followed by a working lookup,
 * recreation during a search, and cancelling the progress dialog.
 */
package by.briretor.balda;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import by.briretor.balda.dialogs.DialogMeaningFragment;
import by.briretor.balda.dialogs.DialogSearchProgressFragment;
import by.briretor.stub.MeaningServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Looks words up as UsedWordsPage does, against the stand-in MeaningServer (the game's server and
 * the web dictionary site).
 */
@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		MeaningServer.start();
	}

	@AfterClass
	public static void stopServer() {
		MeaningServer.stop();
	}

	/**
	 * Starts the activity while holding the lock its requests take, so the search waits until the
	 * progress dialog has been checked.
	 */
	private static ActivityController<WebSearchActivity> start(String word) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSearchActivity.class)
				.putExtra(WebSearchActivity.EXTRA_WORD, word);
		synchronized (WebSearchActivity.class) {
			ActivityController<WebSearchActivity> controller = Robolectric.buildActivity(WebSearchActivity.class, intent).setup();
			assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("progress_dialog") instanceof DialogSearchProgressFragment);
			return controller;
		}
	}

	private static WebSearchActivity search(String word) {
		return result(start(word).get());
	}

	/** Runs the main looper until the search has shown its meaning or finished the activity */
	private static WebSearchActivity result(WebSearchActivity activity) {
		// The reply comes from another thread, so this is a 20-second wall-clock limit; each pass
		// runs the looper and then sleeps 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Host.idle();
			if (activity.isFinishing() || activity.getSupportFragmentManager().findFragmentByTag("dialog") != null) {
				// Whichever outcome arrives, the progress dialog must already be gone.
				assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
				return activity;
			}
			SystemClock.sleep(20);
		}
		throw new AssertionError("no result");
	}

	private static void assertMeaning(String word, String meaning) {
		WebSearchActivity activity = search(word);
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(fragment instanceof DialogMeaningFragment);
		// The meaning must appear with the word as the dialog title and the meaning text as its
		// message.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment).getDialog();
		assertEquals(word, shadowOf(dialog).getTitle());
		assertEquals(meaning, shadowOf(dialog).getMessage());

		// Confirming the meaning dialog is expected to finish the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsMeaningFromGameServer() {
		assertMeaning("КОТ", "Самец кошки; домашнее животное с мягкой шерстью, ловящее мышей.");
	}

	@Test
	public void fallsBackToWebDictionary() {
		assertMeaning("ЕНОТ", "Небольшой хищный зверь с густым серым мехом, тёмными пятнами вокруг глаз и полосатым хвостом.");
	}

	@Test
	public void unknownWordToastsThenNextLookupWorks() {
		WebSearchActivity activity = search("ЖИРАФ");
		assertTrue(activity.isFinishing());
		// An unknown word shows no dialog; it finishes the activity with a not-found toast.
		assertEquals(activity.getString(R.string.meaning_not_found), ShadowToast.getTextOfLatestToast());

		// the 404 before must have released the shared client's connection; only the server knows КОТ
		assertMeaning("КОТ", "Самец кошки; домашнее животное с мягкой шерстью, ловящее мышей.");
	}

	@Test
	public void searchRecreatedBySystemShowsOneProgressDialogThenTheMeaning() {
		ActivityController<WebSearchActivity> controller;
		// Recreating inside the lock means the search cannot finish before recreation; the
		// recreated activity must still reach the meaning dialog.
		synchronized (WebSearchActivity.class) {
			controller = start("КОТ").recreate();
		}
		WebSearchActivity activity = result(controller.get());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogMeaningFragment);
	}

	@Test
	public void cancellingProgressFinishes() {
		synchronized (WebSearchActivity.class) {
			WebSearchActivity activity = start("КОТ").get();
			((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress_dialog")).getDialog().cancel();
			Host.idle();
			assertTrue(activity.isFinishing());
		}
	}
}
