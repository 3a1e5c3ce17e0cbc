/*
 * Robolectric tests that press MainActivity's buttons and check the views, toasts and started
 * intents. setUp sends the app's background tasks to a paused executor, so nothing finishes until
 * tap runs them and then drains the main looper. serve starts a local lookup server and points the
 * JVM's http proxy at it. tearDown stops any server a test started.
 */
package com.evsavik.app.iptracerpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ipapi.IpApiServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Background work waits here until runAll is called, so each test decides when a lookup
     * completes.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        // This must happen before the activity is built, so any task the activity starts goes to
        // the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Points the app's requests at the ip-api.com stand-in, through the JVM's proxy settings. */
    private void serve(String publicAddress) throws IOException {
        // Port 0 lets the server take a free port. The real port is read back for the proxy
        // setting.
        server = IpApiServer.start(0, publicAddress);
        // Plain http requests from HttpURLConnection go to this proxy, so the local server
        // receives them whatever host they name. The server answers by path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Taps the view and waits for the lookup that it starts. */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        // The order matters: runAll completes the background work, then idle runs the main-thread
        // callbacks that update the views. Calling only idle would leave the screen unchanged.
        background.runAll();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Joins the text of each direct child of the details box, one child per line. Every child must
     * be a TextView, or the cast throws.
     */
    private String details() {
        LinearLayout box = activity.findViewById(R.id.detailsbox);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) {
            lines.append(((TextView) box.getChildAt(i)).getText()).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void findMyIpShowsTheDetailsOfThePublicAddress() throws IOException {
        serve("1.1.1.1");
        tap(R.id.ipbtn);
        assertEquals("Public IP : 1.1.1.1\nISP : Cloudflare, Inc\nCity : South Brisbane\nCountry : Australia\n"
                + "Country Code : AU\nPostal Code : 4101\nOrganization : APNIC and Cloudflare DNS Resolver project\n"
                + "Provider : AS13335 Cloudflare, Inc.\nRegion : QLD\nRegion Name : Queensland\n"
                + "Time Zone : Australia/Brisbane\n", details());
        assertTrue(activity.findViewById(R.id.detailsbox).isShown());
        assertTrue(activity.mapbtn.isShown());
        assertEquals(View.GONE, activity.ipbtn.getVisibility());
    }

    @Test
    public void failOrNoReplyTellsSoAndBringsTheButtonBack() throws IOException {
        // With no public address, GET /json is answered for the caller's own loopback address, and
        // the app must report that reply as a failed lookup.
        serve(null);
        tap(R.id.ipbtn);
        assertEquals("Unable to find your ip", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.ipbtn.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.detailsbox).getVisibility());

        // The proxy now points at a closed port, so the connection itself fails and the app shows
        // the network-error toast instead.
        server.stop(0);
        tap(R.id.ipbtn);
        assertTrue(ShadowToast.showedToast("Couldn't get data from server. Check network connection"));
        assertTrue(activity.ipbtn.isShown());
    }

    @Test
    public void searchShowsTheTypedAddressAndFindMyIpThenAsksForItsOwn() throws IOException {
        serve("1.1.1.1");
        // The surrounding spaces check that the search trims its input before the lookup.
        activity.ipTxt.setText(" 8.8.8.8 ");
        tap(R.id.searchbtn);
        assertTrue(details().startsWith("Public IP : 8.8.8.8\nISP : Google LLC\nCity : Ashburn\n"));
        // After a search, find my ip must ask about the caller's own address again rather than
        // reuse the typed one.
        tap(R.id.ipbtn);
        assertTrue(details().startsWith("Public IP : 1.1.1.1\n"));
    }

    @Test
    public void blankSearchStartsNoLookup() {
        // No server is started, so any lookup would fail. The test only checks that no dialog ever
        // appears.
        activity.ipTxt.setText("  ");
        activity.searchBtn.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showLocationOpensTheMapsPlaceOfTheReply() throws IOException {
        serve("8.8.8.8");
        tap(R.id.ipbtn);
        activity.mapbtn.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://www.google.com/maps/place/39.03,-77.5", map.getDataString());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // Sharing needs no network, so no server is started.
        activity.shareBtn.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Hey I am using IP Address Lookup. Check out at: https://play.google.com/store/apps/details?id="
                + "com.evsavik.app.iptracerpro", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        activity.moreBtn.performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDev", more.getDataString());
    }
}
