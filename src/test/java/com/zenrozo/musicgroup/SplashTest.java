/*
 * Robolectric tests of the MainActivity splash. On the first launch it opens musichome after a
 * delay, and on a later launch it opens it at once, finishing itself either way. It asks the
 * install-referrer service through InstallReferrerClient, unbinds again, and leaves onceainstall
 * false in the "buttons" preferences. Each check pops intents or reads service connections from
 * the shadows after the main looper has run.
 */
package com.zenrozo.musicgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** The splash, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensHomeAfterItsDelayThenAtOnce() {
        // Static fields keep their values from test to test within one Robolectric run, so this
        // one is reset to make this the first launch.
        MainActivity.launchCount = 0;
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        // 900 ms of looper time is enough for the delayed start of home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Intent home = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(musichome.class.getName(), home.getComponent().getClassName());
        assertTrue(first.get().isFinishing());
        // The Android host opens the screen that the splash asked for.
        musichome screen = Robolectric.buildActivity(musichome.class, home).setup().get();
        assertTrue(screen.findViewById(R.id.crtgrp).isShown());
        System.out.println("musichome is on screen, opened by MainActivity");

        // A second launch in the same test starts home with no idle at all.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(musichome.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void asksInstallReferrerOnceAndClosesTheConnection() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric delivers the service connection's callback through the main looper, so
        // idle() lets the client answer and the connection close.
        shadowOf(Looper.getMainLooper()).idle();
        // Bound, answered, and unbound again.
        assertTrue(app.getBoundServiceConnections().isEmpty());
        assertEquals(1, app.getUnboundServiceConnections().size());
        // getBoolean defaults to true here, so only a written false passes.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("buttons", 0).getBoolean("onceainstall", true));

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The second splash binds nothing new: there is still no bound connection, and only the
        // one unbound from before.
        assertTrue(app.getBoundServiceConnections().isEmpty());
        assertEquals(1, app.getUnboundServiceConnections().size());
    }
}
