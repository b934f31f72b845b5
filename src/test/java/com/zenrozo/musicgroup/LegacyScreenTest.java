/*
 * Robolectric tests that drive the Musicgroup screen through its buttons and check what it does in
 * response: the dialogs it shows, the permission requests it makes, the activities it starts and
 * the Wi-Fi state it leaves behind. Each test builds fresh activities. The helpers read the latest
 * dialog, or pop the next started intent from the shadow, so a check sees only what happened since
 * the last pop. Tests about other dialogs call helpSeen() before building the screen, so that
 * message() reads the dialog under test.
 */
package com.zenrozo.musicgroup;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The start screen from another version, declared but opened by no menu. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreenTest {
    /**
     * The Robolectric application of the current test; its preferences and system services start
     * fresh for every test.
     */
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed WifiManager: setWifiEnabled() only flips the state the screen reads, and the
     * tests read it back to see what the screen switched.
     */
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Writes mushelp = 1 into the "metal" preferences; apply() updates the in-memory preferences
     * at once, so a screen built afterwards sees the value even though the disk write is
     * asynchronous.
     */
    void helpSeen() {
        app.getSharedPreferences("metal", 0).edit().putInt("mushelp", 1).apply();
    }

    /**
     * Text of the most recent dialog shown in this test; it fails if no dialog was shown.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Pops the next intent the screen started and returns its target class name; each call
     * consumes one intent, and the call fails when none is queued.
     */
    static String started(Musicgroup screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void helpShowsUntilDontShowAgain() {
        Musicgroup screen = Robolectric.buildActivity(Musicgroup.class).setup().get();
        // The first launch, with no preference preset, shows the help text.
        assertEquals(screen.getString(R.string.mushelp), message());
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        help.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers the button's dismissal as a posted message, so the looper is idled
        // before the next launch and before the isShowing() check.
        shadowOf(Looper.getMainLooper()).idle();
        // A second screen is built only to see whether it shows a dialog of its own.
        Robolectric.buildActivity(Musicgroup.class).setup();
        // The latest dialog is still the first one, so the second launch showed no help.
        assertEquals(help, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(help.isShowing());
    }

    @Test
    public void deniedStorageEscalatesToTheSettingsDialog() {
        helpSeen();
        Musicgroup screen = Robolectric.buildActivity(Musicgroup.class).setup().get();
        // Robolectric grants nothing by default and never answers a request, so every click below
        // still finds storage denied.
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        // First click: a request for both permissions.
        screen.findViewById(R.id.crtgrp).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(storage, first.requestedPermissions);
        // Second click: the storperm explanation instead of a request; assertSame shows that no
        // new request was recorded.
        screen.findViewById(R.id.crtgrp).performClick();
        assertEquals(screen.getString(R.string.storperm), message());
        assertSame(first, shadowOf(screen).getLastRequestedPermission());
        // Third click requests again: a new request object with the same two permissions.
        screen.findViewById(R.id.crtgrp).performClick();
        assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
        assertArrayEquals(storage, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Fourth click stops requesting and shows the finapermission dialog.
        screen.findViewById(R.id.crtgrp).performClick();
        assertEquals(screen.getString(R.string.finapermission), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's listener runs from a posted message, hence the idle before looking
        // for the started settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void escalationCountIsKeptAcrossPauseAndResume() {
        helpSeen();
        ActivityController<Musicgroup> controller = Robolectric.buildActivity(Musicgroup.class).setup();
        controller.get().findViewById(R.id.jngrp).performClick();
        controller.pause().stop().destroy();
        // The first screen is destroyed and a fresh instance is built. Its first jngrp click
        // already gives storperm, which crtgrp gives only on a second click, so the earlier click
        // has to be kept outside the destroyed instance.
        Musicgroup screen = Robolectric.buildActivity(Musicgroup.class).setup().get();
        screen.findViewById(R.id.jngrp).performClick();
        assertEquals(screen.getString(R.string.storperm), message());
    }

    @Test
    public void leavingDuringTheWifiWaitOpensNoGroupScreen() {
        helpSeen();
        // Only READ_EXTERNAL_STORAGE is granted here, unlike the last test, which grants both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        ActivityController<Musicgroup> controller = Robolectric.buildActivity(Musicgroup.class).setup();
        Musicgroup screen = controller.get();
        wifi.setWifiEnabled(false);
        screen.findViewById(R.id.crtgrp).performClick();
        // Back and destroy come before any delayed work runs. 4 s of looper time is the span after
        // which the join path in the last test has opened its screen, so a start still pending
        // would have happened by then.
        screen.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Null means no activity was started at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void grantedStorageGoesThroughTheInterstitialThenOpensGroupScreens() {
        helpSeen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        wifi.setWifiEnabled(false);
        ActivityController<Musicgroup> controller = Robolectric.buildActivity(Musicgroup.class).setup();
        Musicgroup screen = controller.get();
        // Read from the screen's private field. This InterstitialAd reports loaded as soon as
        // loadAd() runs, so it is loaded right after setup.
        com.google.android.gms.ads.InterstitialAd interstitial = ReflectionHelpers.getField(screen, "interstitialAd");
        assertTrue(interstitial.isLoaded());
        // show() clears loaded and calls onAdClosed() at once, so the click's effects can be
        // checked with no looper idle.
        screen.findViewById(R.id.crtgrp).performClick();
        assertFalse(interstitial.isLoaded());
        assertEquals(muscrtgrp.class.getName(), started(screen));

        // Wi-Fi is turned off again so that the join check starts from off, whatever the create
        // path did to it.
        wifi.setWifiEnabled(false);
        screen.findViewById(R.id.jngrp).performClick();
        // The join click shows the plzwtld toast and switches Wi-Fi on itself.
        assertEquals(screen.getString(R.string.plzwtld), ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.isWifiEnabled());
        // 4 s of looper time lets the delayed start of musjngrp run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(musjngrp.class.getName(), started(screen));

        // Destroying the screen is expected to switch Wi-Fi back off.
        controller.pause().stop().destroy();
        assertFalse(wifi.isWifiEnabled());
    }
}
