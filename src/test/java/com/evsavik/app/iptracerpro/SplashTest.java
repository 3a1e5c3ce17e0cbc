/*
 * A single Robolectric test builds Splash and checks its name text and logo. It then advances the
 * main looper's clock in two steps. After 1500 ms no activity may have started. By 2000 ms in
 * total, MainActivity must have been started and the splash must be finishing.
 */
package com.evsavik.app.iptracerpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void showsNameVersionAndLogoThenOpensMainActivityAfterTwoSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("IP Address Lookup 1.0", ((TextView) splash.findViewById(R.id.about_rankinger_name)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.startupimage)).getDrawable());

        // Advancing the clock runs only the delayed messages that fall due, so the 2-second
        // handoff must not have fired yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // This step reaches the 2000 ms mark, where the next activity must be recorded.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
