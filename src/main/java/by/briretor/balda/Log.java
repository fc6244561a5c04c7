/*
 * Passes tagged debug, warning and error messages straight on to android.util.Log, one static
 * method for each level, plus an error variant that also logs a throwable.
 */
package by.briretor.balda;

/**
 * The app's log, written through android.util.Log.
 */
public class Log {

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable tr) {
		android.util.Log.e(tag, message, tr);
	}
}
