/*
 * Tests the share flow against a local HTTP server that each test starts on a free loopback port
 * and that answers every path with a page titled by the title field. The app fetches the shared
 * link, trims the page title into store search keywords and starts a browser intent. Because the
 * lookup runs on its own thread, the tests poll for that intent with Start.awaitStartedActivity.
 */
package com.calrilix.compareittoamazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A shared link, looked up in the local store: served from this machine by the test itself. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private HttpServer server;
    /**
     * The handler reads this on every request, so a test can change it between lookups.
     */
    private String title = "Blue Widget at Localhost Store";

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = ("<html><head><title>" + title + "</title></head></html>\n")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact byte count is sent as the content length, so the client reads the whole
            // page.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String link(String host) {
        // The host is a parameter so that the same server can be reached as localhost or as
        // 127.0.0.1.
        return "http://" + host + ":" + server.getAddress().getPort() + "/";
    }

    @Test
    public void sharedLinkOpensStoreSearchForPageTitle() throws InterruptedException {
        Robolectric.buildActivity(ScrollingActivity.class,
                Start.share("See http://localhost:1/ or " + link("localhost") + "a|b")).create();
        Intent browser = Start.awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, browser.getFlags());
        // Worked example: the title "Blue Widget at Localhost Store" loses "Localhost" (the link's
        // host) and is lower-cased to " blue widget at store ", which appears as
        // +blue+widget+at+store+.
        assertEquals("http://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2"
                + "&linkId=YOUR_LINK_ID&camp=1789&creative=9325&keywords=+blue+widget+at+store+",
                browser.getDataString());
        // Only the action of each logged hit is kept, which fixes the order: a Share event, then
        // one naming the link's host.
        assertEquals("[Share, host_localhost]", ShadowLog.getLogsForTag("Analytics").stream()
                .map(log -> log.msg.replaceAll(".*action=(.*)}", "$1")).toList().toString());
    }

    @Test
    public void deviceCountryPicksStoreSite() throws InterruptedException {
        String[][] sites = {{"de-rDE", "amazon.de"}, {"en-rGB", "amazon.co.uk"}, {"fr-rCH", "amazon.com"}};
        for (String[] site : sites) {
            // The qualifiers set the device locale; the expected site follows its country, and
            // fr-rCH expects amazon.com.
            RuntimeEnvironment.setQualifiers(site[0]);
            Robolectric.buildActivity(ScrollingActivity.class, Start.share(link("localhost"))).create();
            // The query is cut off so that only the site and path are compared, and site[0] names
            // the locale that failed.
            assertEquals(site[0], "http://www." + site[1] + "/gp/search",
                    Start.awaitStartedActivity().getDataString().replaceAll("\\?.*", ""));
        }
    }

    @Test
    public void pageTitleDropsSiteNameAndKeepsSixteenTokens() {
        ScrollingActivity activity = Robolectric.setupActivity(ScrollingActivity.class);
        assertEquals(" blue widget at store ", activity.getPageTitle(link("localhost")));
        title = "Blue Widget - 0.0.1";
        assertEquals(" blue widget - ", activity.getPageTitle(link("127.0.0.1")));
        title = "a b c d e f g h i j k l m n o p q r";
        // Sixteen tokens: splitting on spaces gives an empty token for the leading space plus the
        // letters a to o, so p, q and r are cut.
        assertEquals(" a b c d e f g h i j k l m n o", activity.getPageTitle(link("localhost")));
    }

    @Test
    public void shareWithoutTextOrLinkLooksNothingUp() {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")).create().get();
        // A send with no EXTRA_TEXT makes the activity finish at once, and an empty link yields a
        // null title instead of a lookup.
        assertTrue(activity.isFinishing());
        assertNull(activity.getPageTitle(""));
    }
}
