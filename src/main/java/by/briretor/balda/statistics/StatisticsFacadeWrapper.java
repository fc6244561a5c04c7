/*
 * Sends analytics hits through a Google Analytics Tracker built from the R.xml.analytics
 * configuration. Instance methods turn a page, event or error into an event hit with a category,
 * an action and an optional label. Static methods report activity start and stop for session
 * tracking. Session reports and error hits are skipped when Consts.DEBUG is set, while page and
 * event hits are sent in every build.
 */
package by.briretor.balda.statistics;

import android.app.Activity;
import android.content.Context;

import by.briretor.balda.Consts;
import by.briretor.balda.R;
import by.briretor.balda.pages.Page;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class StatisticsFacadeWrapper {

	public static String REFERRER_RECEIVED_EVENT = "referred_received";
	public static String INSTALL_REFERRER = "install_referrer";
	public static String PAGE_OPENED_EVENT = "page_opened";
	public static String FULL_SCREEN_AD_EVENT = "full_screen_ad";
	public static String PAGE_PARAM = "page";
	public static String GAME_RESULT = "game_result";
	public static String GAME_RESULT_WIN = "win";
	public static String GAME_RESULT_LOSS = "loss";
	public static String GAME_RESULT_DRAW = "draw";
	public static String ACHIEVEMENT_EVENT = "achievement";
	public static String HINT_EVENT = "hint_used";
	public static String HINT_USED_PARAM = "used";
	public static String HINT_CANCELED_PARAM = "canceled";
	public static String HINT_NOT_ENOUGH_PARAM = "not_enough";
	public static String SCORE_EVENT = "score_used";
	public static String SIGN_IN_EVENT = "sign_in";
	public static String SIGN_OUT_EVENT = "sign_out";
	public static String SIGNED_IN = "signed_in";	
	

	private final Tracker tracker;
	
	public StatisticsFacadeWrapper(Context ctx) {
		// Uses the application context so the tracker holds no Activity; each wrapper instance
		// creates its own tracker.
		this.tracker = GoogleAnalytics.getInstance(ctx.getApplicationContext()).newTracker(R.xml.analytics);
	}

	/**
	 * Reports the activity start only outside debug builds; endSession is the matching stop call
	 * for the same activity.
	 */
	public static void startSession(Activity activity) {
		if (!Consts.DEBUG)
			onStartSession(activity);
	}

	public static void endSession(Activity activity) {
		if (!Consts.DEBUG)
			onStopSession(activity);
	}

	/**
	 * The page is identified by the simple name of its runtime class, e.g. an instance of a class
	 * named FooPage is sent with action "FooPage", so renaming a page class changes what is
	 * reported.
	 */
	public void onPageOpened(Page page) {
        Map<String, String> gaParams = new HitBuilders.EventBuilder()
                .setCategory(PAGE_OPENED_EVENT)
                .setAction(page.getClass().getSimpleName())
                .build();
        tracker.send(gaParams);
	}
	
	public void onEvent(String category, String action, String label) {
        Map<String, String> gaParams = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build();
        tracker.send(gaParams);
	}

    /**
     * Same as the three-argument form, but the hit carries no label.
     */
    public void onEvent(String category, String action) {
        Map<String, String> gaParams = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build();
        tracker.send(gaParams);
    }

	/**
	 * Errors go out as ordinary events, with the type as category, the message as action and the
	 * stack trace as label.
	 */
	public void onError(String errorType, String errorMsg, String stackTrace) {
		if (!Consts.DEBUG) {
            Map<String, String> gaParams = new HitBuilders.EventBuilder()
                    .setCategory(errorType)
                    .setAction(errorMsg)
                    .setLabel(stackTrace)
                    .build();
            tracker.send(gaParams);
		}
	}	

	private static void onStartSession(Activity activity) {
		GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);
	}

	private static void onStopSession(Activity activity) {
		GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
	}
}
