/*
 * Provides the helpers that the share tests use and a manual entry point. share builds a
 * plain-text ACTION_SEND intent, and awaitStartedActivity polls the application's shadow for the
 * next activity the app started. The start test, run on its own, hands the app the -Dshare text or
 * else opens the main screen, then prints what happened.
 */
package com.calrilix.compareittoamazon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric, as the README says: given -Dshare="some text", it hands the app
 * that text as a plain-text share, else it opens the main screen; then it prints what the app did.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** The activity that the app started, waiting up to 10 s for the share lookup's thread. */
    static Intent awaitStartedActivity() throws InterruptedException {
        // 100 tries of 100 ms make the 10 s limit; a null result means nothing was started in that
        // time.
        for (int tries = 0; tries < 100; tries++) {
            // getNextStartedActivity removes the intent it returns, so each call yields the next
            // one.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void start() throws InterruptedException {
        // This is set before the activity runs so that the analytics log lines show in the output.
        ShadowLog.stream = System.out;
        String text = System.getProperty("share");
        if (text == null) {
            ScrollingActivity activity = Robolectric.setupActivity(ScrollingActivity.class);
            System.out.println("Shows: " + activity.getTitle() + ", feedback button shown: "
                    + activity.findViewById(R.id.fab).isShown());
        } else {
            Robolectric.buildActivity(ScrollingActivity.class, share(text)).create();
            Intent started = awaitStartedActivity();
            System.out.println("Started: " + (started == null ? "nothing"
                    : started.getAction() + " " + started.getDataString()));
        }
    }
}
