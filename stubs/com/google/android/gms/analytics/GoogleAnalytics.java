// Stand-in for the analytics library's entry point: Google Analytics is an outside tracking
// service that can't be reached from here. It only creates trackers that log what they send.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Here the tracker only logs hits instead of sending them.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
