/*
 * Checks under Robolectric that the splash activity, after 2.1 seconds of main-looper time, has
 * started MainActivity and is finishing.
 */
package com.dratanex.xyapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheMainScreenAfterTwoSecondsAndFinishes() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Idling the paused main looper runs work posted with delays up to 2100 ms; if none of it
        // starts an activity, next is null and getComponent throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
