/*
 * Receives plain text shared from other apps, picks the last link in it, fetches that page's title
 * and opens an Amazon search for the title in the browser. onCreate chooses between this share
 * path and a normal launch, which shows a layout whose button starts a feedback e-mail. The
 * network work runs on a background thread started by callAmazon. That thread calls getPageTitle
 * for the search words and getLocalAmazon for the regional site. onCreate finishes the activity
 * right after starting the thread, and each path reports an analytics event through the
 * application's shared tracker.
 */
package com.calrilix.compareittoamazon;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ScrollingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // An ACTION_SEND whose type is null or not text/plain enters neither branch below, so no
        // layout is set and no event is sent.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                CharSequence extraText = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                // A share without text becomes the empty string, so the split and link search
                // below still run.
                String sharedText = extraText == null ? "" : extraText.toString();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Share")
                        .build());

                // The last word starting with "http" is taken as the shared link
                String[] words = sharedText.split("\\s+");
                String url = "";
                for (String word : words) {
                    if (word.toLowerCase().startsWith("http")) {
                        url = word;
                    }
                }
                callAmazon(url);
                // Finishing here does not stop the thread callAmazon started; the search opens
                // from that thread once the title is fetched.
                super.finish();
            }
        } else {
            setContentView(R.layout.activity_scrolling);
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links.
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@mail.example", null));
                    i.putExtra(Intent.EXTRA_SUBJECT, "feedback on the application");
                    startActivity(Intent.createChooser(i, "Send email"));
                }
            });
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("NotShare")
                    .build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed without any further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the lookup off the main thread, where Android rejects network calls; nothing is
     * returned, and the visible result is a started browser activity.
     */
    public void callAmazon (final String sharedUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String keywords = getPageTitle(sharedUrl);
                if (keywords == null) {
                    // No link, or no title on one line: there is nothing to search for.
                    return;
                }

                // Keywords are URL-encoded with the platform default charset, so a padded title "
                // red shoes " becomes "+red+shoes+"; the domain follows the device locale.
                String searchUrl =
                        "http://www." +
                                getLocalAmazon() +
                                "/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_LINK_ID&camp=1789&creative=9325&keywords=" +
                                URLEncoder.encode(keywords);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrl));
                // The flag lets the browser start in its own task, apart from this activity, which
                // onCreate finishes right after starting the thread.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        }).start();
    }

    /**
     * Fetches the page and returns its lowercased title with the site's own name removed, cut to
     * sixteen whitespace-separated tokens. Without any title line it returns null.
     */
    public String getPageTitle (String url) {
        String title = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            // java.net.URI rejects a raw "|" as an illegal character, so it is percent-encoded
            // first.
            if (url.contains("|")) {
                url = url.replace("|", "%7C");
            }

            URI website = new URI(url);
            request.setURI(website);
            HttpResponse response = httpclient.execute(request);

            BufferedReader in;

            // StandardCharsets exists only from API 19 (KitKat); older devices decode with the
            // platform default charset instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
            } else {
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            }

            String line;
            while ((line = in.readLine()) != null) {
                line = line.toLowerCase();
                // A title is read only when its opening and closing tags share a line; without
                // "</title>" on that line indexOf gives -1, substring throws, and the catch
                // returns any title from an earlier line. A later title line replaces an earlier
                // one.
                if (line.contains("<title")) {
                    title = line.substring(line.indexOf(">", line.indexOf("<title")) + 1, line.indexOf("</title>")).toLowerCase();
                    // Spaces on both ends let the whole-word replacements below also match the
                    // first and last word.
                    title = " " + title + " ";
                }
            }
            in.close();
            httpclient.getConnectionManager().shutdown();

            // Strip the site's own name (host parts and domain suffixes) from the title
            String host = new URL(url).getHost();
            for ( String hostPart : host.split("\\.")) {
                if (hostPart.length() > 2) {
                    title = title.replaceAll(" " + hostPart +" ", " ");
                }
            }
            List<String> reversedHostParts = Arrays.asList(host.split("\\."));
            Collections.reverse(reversedHostParts);
            // Builds each domain suffix from the right end: uk, co.uk, example.co.uk,
            // shop.example.co.uk and the full host; those longer than two characters are removed
            // as whole words.
            for (int i=0; i < reversedHostParts.size(); i++) {
                String longHost = "";
                for (int j = 0; j<=i; j++) {
                    // Each pass prepends the next part on the left: j=0 gives "uk", j=1 gives
                    // "co.uk".
                    longHost = reversedHostParts.get(j) + (j > 0 ? "." : "") + longHost;
                }
                if (longHost.length() > 2) {
                    title = title.replaceAll(" " + longHost +" ", " ");
                }
            }


            int wordCount = 0;
            StringBuffer titleBuffer = new StringBuffer();
            // Because title starts with a space, split yields an empty first token that counts
            // toward the limit. The loop keeps sixteen tokens, the last without a trailing space,
            // so " red shoes " comes back unchanged.
            for (String word : title.split("\\s+")) {
                wordCount++;
                titleBuffer.append(word);
                if (wordCount > 15) {
                    break;
                } else {
                    titleBuffer.append(" ");
                }
            }
            // The host, not the title, is reported as the event action.
            Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("host_" + host)
                    .build());
            // The trimmed title replaces the padded one only after every step above has succeeded.
            title = titleBuffer.toString();
        } catch (Throwable t) {
            // A title read before the failure is still used; with none, null means no lookup.
            return title;
        }
        return title;
    }

    /**
     * Maps the locale's country code to an Amazon domain. Unlisted countries and a locale without
     * a country, whose code is empty, get amazon.com; a ja_JP locale gives "jp" and so
     * amazon.co.jp.
     */
    private String getLocalAmazon(){
        String country = "us";
        // If reading the configuration fails, country keeps its "us" default.
        try {
            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;
            country = locale.getCountry().toLowerCase();
        } catch (Exception ignored) {}

        String localAmazon;
        if ("us".equals(country)) {
            localAmazon = "amazon.com";
        } else if ("de".equals(country)) {
            localAmazon = "amazon.de";
        } else if ("cn".equals(country)) {
            localAmazon = "amazon.cn";
        } else if ("de".equals(country)) {
            localAmazon = "amazon.de";
        } else if ("in".equals(country)) {
            localAmazon = "amazon.in";
        } else if ("jp".equals(country)) {
            localAmazon = "amazon.co.jp";
        } else if ("fr".equals(country)) {
            localAmazon = "amazon.fr";
        } else if ("it".equals(country)) {
            localAmazon = "amazon.it";
        } else if ("nl".equals(country)) {
            localAmazon = "amazon.nl";
        } else if ("es".equals(country)) {
            localAmazon = "amazon.es";
        } else if ("nl".equals(country)) {
            localAmazon = "amazon.nl";
        } else if ("uk".equals(country)) {
            localAmazon = "amazon.co.uk";
        } else if ("gb".equals(country)) {
            localAmazon = "amazon.co.uk";
        } else if ("ca".equals(country)) {
            localAmazon = "amazon.ca";
        } else if ("mx".equals(country)) {
            localAmazon = "amazon.com.mx";
        } else if ("au".equals(country)) {
            localAmazon = "amazon.com.au";
        } else if ("br".equals(country)) {
            localAmazon = "amazon.com.br";
        } else {
            localAmazon = "amazon.com";
        }
        return localAmazon;
    }
}
