/*
 * Static helpers that forward page-view, event and error reports to the statistics object owned by
 * the given GameActivity, so callers need only an activity reference; each is a single delegation
 * with no checks.
 */
package by.briretor.balda.statistics;

import by.briretor.balda.GameActivity;
import by.briretor.balda.pages.Page;

public class StatisticsFacade {

    public static void onPageOpened(GameActivity activity, Page page) {
        activity.getStatistics().onPageOpened(page);
    }

    public static void onEvent(GameActivity activity, String category, String action, String label) {
        activity.getStatistics().onEvent(category, action, label);
    }

    public static void onEvent(GameActivity activity, String category, String action) {
        activity.getStatistics().onEvent(category, action);
    }

    public static void onError(GameActivity activity, String errorType, String errorMsg, String stackTrace) {
        activity.getStatistics().onError(errorType, errorMsg, stackTrace);
    }
}
