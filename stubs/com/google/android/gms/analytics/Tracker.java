/*
 * Stand-in for Google Play services' Tracker: keeps every hit sent, in order, in memory.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Hits sent, oldest first. */
    final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public void send(Map<String, String> params) {
        hits.add(new HashMap<String, String>(params));
    }
}
