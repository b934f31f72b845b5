/*
 * Robolectric tests of the rating prompt. They check how repeated musichome launches count up in
 * the "rateing" preferences, when home starts the rating screen, and what each button on that
 * screen writes back. The counter "counting" and the mark "clicked" are preset and read back
 * through prefs, which starts empty in every test.
 */
package com.zenrozo.musicgroup;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rating screen, as musichome opens it. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rateing", 0);

    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
    }

    /**
     * Builds and resumes a fresh musichome and pops the first activity it started, or returns null
     * when it started none.
     */
    static Intent launchHome() {
        musichome home = Robolectric.buildActivity(musichome.class).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void sixthLaunchOfHomeOpensTheRatingScreen() {
        for (int launch = 1; launch <= 5; launch++) {
            // Launches one to five only count up, and each returns null.
            assertNull(launchHome());
        }
        assertEquals(rating.class.getName(), launchHome().getComponent().getClassName());
    }

    @Test
    public void launchCountStopsAtFiveAndAsksOnlyWhileUnrated() {
        prefs.edit().putInt("counting", 4).apply();
        // Starting from 4: this launch raises the count to 5 without asking; the next one sees 5,
        // asks, and leaves the count at 5.
        assertNull(launchHome());
        assertEquals(5, prefs.getInt("counting", 0));
        assertEquals(rating.class.getName(), launchHome().getComponent().getClassName());
        assertEquals(5, prefs.getInt("counting", 0));
        prefs.edit().putInt("clicked", 2).apply();
        // With clicked = 2, a count of 5 no longer brings the prompt.
        assertNull(launchHome());
    }

    ActivityController<rating> open() {
        return Robolectric.buildActivity(rating.class).setup();
    }

    @Test
    public void rateNowAndStarsOpenTheStoreOrSayThereIsNone() {
        rating screen = open().get();
        screen.findViewById(R.id.ratenow).performClick();
        // The store link is the market: URI with the package id; clicked becomes 2 and the screen
        // finishes.
        assertEquals("market://details?id=com.example.musicgroup", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals(2, prefs.getInt("clicked", 0));
        assertTrue(screen.isFinishing());

        prefs.edit().clear().apply();
        // From here on Robolectric throws ActivityNotFoundException for an intent that no activity
        // resolves, so the store link fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen = open().get();
        screen.findViewById(R.id.fstars).performClick();
        // The failed start gives the ratinply toast, yet clicked is still set to 2 and the screen
        // still finishes.
        assertEquals(screen.getString(R.string.ratinply), ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getInt("clicked", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void laterNoThanksAndBackRecordTheirChoice() {
        // The reads below default to 5, so a written 0 can be told apart from a missing key.
        prefs.edit().putInt("counting", 5).apply();
        ActivityController<rating> controller = open();
        controller.get().findViewById(R.id.later).performClick();
        controller.pause().stop().destroy();
        // Pressing later and then leaving resets counting to 0.
        assertEquals(0, prefs.getInt("counting", 5));

        controller = open();
        controller.get().findViewById(R.id.nothx).performClick();
        controller.pause().stop().destroy();
        // No-thanks sets clicked to 2; counting was already 0, so the next check cannot tell
        // whether no-thanks writes it.
        assertEquals(2, prefs.getInt("clicked", 0));
        assertEquals(0, prefs.getInt("counting", 5));

        open().pause().stop().destroy();
        // Leaving with no button pressed ends with counting at -1, starting from the 0 left above.
        assertEquals(-1, prefs.getInt("counting", 5));
    }
}
