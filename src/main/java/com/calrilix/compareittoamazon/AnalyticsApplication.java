/*
 * Keeps one analytics tracker for the whole app: getDefaultTracker creates it on the first call
 * and returns that same tracker afterwards, and it is synchronized so that callers on two threads
 * never create two.
 */
package com.calrilix.compareittoamazon;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application class: it hands out the one analytics tracker that the whole app uses.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Gets the app's tracker, created on first use; the share lookup calls this from its own thread.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // The tests expect this ID as the start of each logged hit.
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        }
        return mTracker;
    }
}
