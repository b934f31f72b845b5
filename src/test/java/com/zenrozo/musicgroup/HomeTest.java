/*
 * Robolectric tests of musichome's startup and buttons. They cover the storage and location
 * permission explanations, the help dialog and about screen, and location settings being resolved
 * before a group screen opens. They also cover the delayed open after Wi-Fi is switched on, the
 * data usage shortcut, and Wi-Fi being put back when the screen is destroyed. Helpers grant
 * permissions, toggle the GPS provider, read text from the latest dialog, click its buttons and
 * name the next started activity.
 */
package com.zenrozo.musicgroup;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The home screen, as the splash opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The test application's Wi-Fi manager; tests set its state before opening musichome and then
     * check how the screen changed it.
     */
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Granted on the application, so permission checks made by any screen in the test see them.
     */
    void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Only the GPS provider is toggled; the tests use it to decide whether musichome must send the
     * user to location settings.
     */
    void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Reads from whichever dialog was shown last, so call it right after the step that opens the
     * expected dialog.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs work the click posted to the main looper, such as starting the next screen,
        // before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(android.app.Activity screen) {
        // getNextStartedActivity consumes the intent, so each call returns the next one; null
        // means nothing started, which proves a screen has not opened yet.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void storageExplanationAsksForStorageThenTheFolderIsMade() {
        ActivityController<musichome> controller = Robolectric.buildActivity(musichome.class).setup();
        musichome home = controller.get();
        // With no storage permission granted, setup shows the storage explanation first.
        assertEquals(home.getString(R.string.storgexp), dialogText(R.id.exp));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Pressing ok asks for read and write storage, in that order.
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Only write is granted; pause and resume make the screen check again, which is enough for
        // it to create the Music Group folder and stay open.
        grant(WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Music Group").isDirectory());
        assertFalse(home.isFinishing());
    }

    @Test
    public void helpShowsTheHelpDialogAndAboutOpensTheAboutScreen() {
        // Read storage is granted up front, so setup skips the storage explanation seen in the
        // first test.
        grant(READ_EXTERNAL_STORAGE);
        musichome home = Robolectric.buildActivity(musichome.class).setup().get();
        home.findViewById(R.id.help).performClick();
        assertEquals(home.getString(R.string.mushelp), dialogText(R.id.txt));
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.img);
        // The dialog's image is identified by the drawable resource it was created from.
        assertEquals(R.drawable.musalert, shadowOf(image.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.iabout).performClick();
        // The intent sent by the about button is turned into a real about screen, whose content
        // view's first child must show the about string.
        Intent intent = shadowOf(home).getNextStartedActivity();
        about screen = Robolectric.buildActivity(about.class, intent).setup().get();
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(home.getString(R.string.about), text.getText().toString());
    }

    @Test
    public void createGroupAsksForLocationThenOpensTheHostScreen() {
        grant(READ_EXTERNAL_STORAGE);
        gps(true);
        ActivityController<musichome> controller = Robolectric.buildActivity(musichome.class).setup();
        musichome home = controller.get();
        home.findViewById(R.id.crtgrp).performClick();
        // Location permission is missing, so create shows the location explanation instead of
        // opening a screen.
        assertEquals(home.getString(R.string.locexp), dialogText(R.id.exp));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Once both location permissions are granted, resume carries on with the pending create
        // and starts muscrtgrp.
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        assertEquals(muscrtgrp.class.getName(), started(home));
    }

    @Test
    public void locationSettingsAreResolvedBeforeAGroupScreenOpens() {
        grant(READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // GPS is off and permissions are granted, so create leads to the secwifi dialog and no
        // group screen opens.
        gps(false);
        musichome home = Robolectric.buildActivity(musichome.class).setup().get();
        home.findViewById(R.id.crtgrp).performClick();
        assertEquals(home.getString(R.string.secwifi), dialogText(R.id.txt));
        click(AlertDialog.BUTTON_POSITIVE);
        // Confirming starts a resolution through an intent sender with request code 1 whose saved
        // intent opens location source settings; the same action is also started as a plain
        // activity.
        ShadowActivity.IntentSenderRequest request = shadowOf(home).getLastIntentSenderRequest();
        assertEquals(1, request.requestCode);
        Intent settings = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // With GPS on, a second create and confirm sets locationResolved to 1; after that both
        // group buttons open their screens directly, join first and then create.
        gps(true);
        home.findViewById(R.id.crtgrp).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, home.locationResolved);
        home.findViewById(R.id.jngrp).performClick();
        assertEquals(musjngrp.class.getName(), started(home));
        home.findViewById(R.id.crtgrp).performClick();
        assertEquals(muscrtgrp.class.getName(), started(home));
    }

    @Test
    public void withWifiOffTheGroupScreenOpensAfterTheWait() {
        grant(READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        gps(true);
        musichome home = Robolectric.buildActivity(musichome.class).setup().get();
        // Wi-Fi off: join switches it on, shows the plzwtld dialog and disables create while it
        // waits.
        wifi.setWifiEnabled(false);
        home.findViewById(R.id.jngrp).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(home.getString(R.string.plzwtld), dialogText(R.id.txt));
        assertFalse(home.createGroupButton.isEnabled());
        // Worked timing: at 3900 ms nothing has started; 100 ms later, 4000 ms in all, musjngrp
        // opens and the wait dialog is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(started(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(musjngrp.class.getName(), started(home));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void networkButtonShowsAfterAGroupActionAndOpensDataUsage() {
        grant(READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        gps(true);
        ActivityController<musichome> controller = Robolectric.buildActivity(musichome.class).setup();
        musichome home = controller.get();
        // The network button starts hidden.
        assertEquals(View.GONE, home.networkButton.getVisibility());
        home.findViewById(R.id.crtgrp).performClick();
        // Drains the muscrtgrp intent so that later checks see only the settings intent; the
        // resume after a group action makes the button visible.
        started(home);
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.networkButton.getVisibility());

        // Without activity checking, confirming starts the data usage settings screen, named by
        // class.
        home.networkButton.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", started(home));

        // checkActivities(true) makes Robolectric reject intents that no installed activity
        // handles, so the same confirm now ends in the trnofnoti toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.networkButton.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.trnofnoti), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiIsPutBackAsItWasFound() {
        grant(READ_EXTERNAL_STORAGE);
        // Found off: setup turns Wi-Fi on and destroy turns it off again.
        wifi.setWifiEnabled(false);
        ActivityController<musichome> controller = Robolectric.buildActivity(musichome.class).setup();
        assertTrue(wifi.isWifiEnabled());
        controller.pause().stop().destroy();
        assertFalse(wifi.isWifiEnabled());

        // Found on: switching Wi-Fi off while the screen is open is undone on destroy, which turns
        // it back on.
        wifi.setWifiEnabled(true);
        controller = Robolectric.buildActivity(musichome.class).setup();
        wifi.setWifiEnabled(false);
        controller.pause().stop().destroy();
        assertTrue(wifi.isWifiEnabled());
    }
}
