package by.briretor.balda;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import by.briretor.balda.achievement.AchievementManager;
import by.briretor.balda.achievement.PlayerProgress;
import by.briretor.balda.ad.PersonData;
import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.pages.Page;
import by.briretor.balda.save.GameManager;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.kingsquare.processor.BlackListManager;
import by.briretor.kingsquare.processor.WordProcessor;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android does it: GameActivity is created, started and resumed,
 * then the main looper runs and frames are drawn until LoadTask has finished and the menu is shown.
 */
public class Host {

	public static ActivityController<GameActivity> start() {
		reset();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		runUntil(controller.get(), MenuPage.class);
		return controller;
	}

	/** Runs the main looper until the page of the given class is shown, for 20 seconds at most */
	public static void runUntil(GameActivity activity, Class<? extends Page> pageClass) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			draw(activity);
			Page current = activity.getPageContainer().getCurrent();
			if (current != null && current.getClass() == pageClass && !activity.getPageContainer().isInTransition()) {
				return;
			}
			SystemClock.sleep(20);
		}
		throw new AssertionError(pageClass.getSimpleName() + " not shown");
	}

	/**
	 * A new process: the app's singletons, which outlive a test in Robolectric's class loader, are
	 * set back to their state at a first start.
	 */
	public static void reset() {
		set(SettingsManager.class, null, "instance", null);
		set(BlackListManager.class, null, "instance", null);
		set(PersonData.class, null, "instance", null);
		set(GameManager.class, GameManager.getInstance(), "game", null);
		WordProcessor.getInstance().destroyProcessor();
		set(WordProcessor.class, WordProcessor.getInstance(), "userDictionary", null);
		set(AchievementManager.class, null, "sGamesClient", null);
		try {
			Field progress = AchievementManager.class.getDeclaredField("sPlayerProgress");
			progress.setAccessible(true);
			((PlayerProgress) progress.get(null)).copyFrom(new PlayerProgress());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void set(Class<?> type, Object object, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Draws a frame of the activity's window, as the screen does */
	public static void draw(GameActivity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
	}

	/** Lets background work finish, then runs what it posted to the main looper */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
