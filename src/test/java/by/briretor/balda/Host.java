package by.briretor.balda;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import by.briretor.balda.pages.MenuPage;
import by.briretor.balda.pages.Page;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android does it: GameActivity is created, started and resumed,
 * then the main looper runs and frames are drawn until LoadTask has finished and the menu is shown.
 */
public class Host {

	public static ActivityController<GameActivity> start() {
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
