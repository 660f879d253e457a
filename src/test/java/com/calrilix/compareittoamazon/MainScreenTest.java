/*
 * Drives the main screen in Robolectric and checks three things: on start the feedback button is
 * visible and a NotShare analytics event is logged, a click on the button starts an email chooser,
 * and the settings menu item exists and is handled. JUnit makes a new instance for each test
 * method, so every test gets a fresh activity from the field initializer.
 */
package com.calrilix.compareittoamazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The screen the launcher opens: the feedback button, the email it starts and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * setupActivity takes the activity through create, start and resume, so its views and its
     * startup analytics hit exist before any test body runs.
     */
    private final ScrollingActivity activity =
            Robolectric.setupActivity(ScrollingActivity.class);

    @Test
    public void showsFeedbackButtonAndSendsNotShare() {
        View fab = activity.findViewById(R.id.fab);
        assertTrue(fab.isShown());
        // The NotShare hit must be the first Analytics log line, in the stub tracker's "ID
        // {fields}" form.
        assertEquals("YOUR_TRACKING_ID {category=Action, action=NotShare}",
                ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    @Test
    public void feedbackButtonOpensEmailChooser() {
        activity.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send email", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the email intent in EXTRA_INTENT, so the address and subject are
        // read from that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("feedback@mail.example", email.getData().getSchemeSpecificPart());
        assertEquals("feedback on the application", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsItemIsHandled() {
        // Pending main-thread work is run first so that the toolbar menu is populated before the
        // item is looked up.
        ShadowLooper.idleMainLooper();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem settings = bar.getMenu().findItem(R.id.action_settings);
        assertNotNull(settings);
        assertEquals("Settings", settings.getTitle());
        assertTrue(activity.onOptionsItemSelected(settings));
    }
}
