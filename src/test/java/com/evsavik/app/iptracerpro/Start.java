/*
 * Drives one run of the app under Robolectric and prints what each screen shows. main runs this
 * class through JUnitCore. The single test starts the local lookup server on a free port and
 * proxies http to it. It launches the package's launch activity, lets its 2-second delay pass, and
 * builds the activity it started. It then does one lookup: a search for the "search" system
 * property when set, otherwise find my ip. The public.ip property sets the address GET /json
 * reports. When it is unset, the server reports the caller's own address.
 */
package com.evsavik.app.iptracerpro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ipapi.IpApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The start, not a test: does the phone's part under Robolectric and prints the screens (README). */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // This must be set before JUnitCore starts the Robolectric runner, which reads it when
        // loading the Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        // Only failure traces are printed. The exit code is 1 when any failure occurred.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The host's threads outlive the app's run: end them with it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HttpServer server = IpApiServer.start(0, System.getProperty("public.ip"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Two seconds of looper time let the splash delay expire, so it records its next activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Robolectric only records a started intent, so launch builds that activity itself.
        MainActivity main = (MainActivity) launch(shadowOf(splash).getNextStartedActivity());
        String search = System.getProperty("search");
        if (search != null) {
            main.ipTxt.setText(search);
            main.searchBtn.performClick();
        } else {
            main.ipbtn.performClick();
        }
        // This runs the background lookup first and then the main-thread callbacks that fill the
        // screen.
        background.runAll();
        shadowOf(getMainLooper()).idle();
        print(main.getWindow().getDecorView());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        server.stop(0);
    }

    /**
     * The intent must name a component; its class is loaded by name and must be an Activity. The
     * activity's name and visible texts are printed.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("== " + activity.getLocalClassName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Walks the view tree depth first and prints only TextViews that are shown. The loop condition
     * stops at once for views that are not groups.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
