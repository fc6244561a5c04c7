/*
 * Stand-in for Google Play services' CustomEventExtras: named extras handed to custom ad events
 * with an ad request.
 */
package com.google.android.gms.ads.mediation.customevent;

import java.util.HashMap;
import java.util.Map;

public final class CustomEventExtras {

    private final Map<String, Object> mExtras = new HashMap<String, Object>();

    public void setExtra(String label, Object value) {
        mExtras.put(label, value);
    }
}
