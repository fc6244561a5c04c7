package com.google.android.gms.analytics;

import java.util.List;
import java.util.Map;

/** Test access to the hits the analytics stand-in keeps */
public class TrackerHits {

	public static List<Map<String, String>> of(Tracker tracker) {
		return tracker.hits;
	}
}
