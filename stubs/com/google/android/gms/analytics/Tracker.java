// Stand-in for the analytics library's tracker: it writes each hit to the log (tag "Analytics")
// instead of sending it to the outside tracking service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * This only logs the hit; the real tracker dispatches it.
     */
    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
