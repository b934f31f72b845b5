/*
 * Test harness used by HostTest and JoinTest to run the app under Robolectric. open builds a
 * screen and then drains the intents it started. deliverServices creates each service once by
 * class name and replays onStartCommand for every intent. waitFor sleeps, idles the main looper
 * and delivers services until a condition holds, and stopAll tears everything down after a test.
 * addSong writes a song file, gives its duration to ShadowMediaPlayer and adds a row to the static
 * Songs provider, which the constructor empties along with the fake radio.
 */
package com.zenrozo.musicgroup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import wifidirect.ShadowWifiP2pRadio;

/**
 * Plays the Android host's part that Robolectric leaves to a test: each intent that the app
 * starts reaches its service (created once, as Android does), time passes on the main thread,
 * and the device has a song library in MediaStore.
 */
final class AppHost {
    /**
     * Services keyed by class name, in start order; a name's first intent creates the service and
     * later intents reuse that instance.
     */
    final Map<String, Service> services = new LinkedHashMap<>();
    /**
     * Every screen opened through open, so stopAll can take each one through pause, stop and
     * destroy.
     */
    final ArrayList<ActivityController<?>> screens = new ArrayList<>();

    AppHost() {
        // Both are static, so clearing them here keeps songs and devices from an earlier test out
        // of this one.
        Songs.rows.clear();
        ShadowWifiP2pRadio.reset();
    }

    /** Opens a screen as the launcher or another screen does, with the services that it starts. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume; services started during those steps stay queued
        // until deliverServices below hands them over.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        deliverServices();
        return screen.get();
    }

    /** Hands every intent started since the last call to its service. */
    void deliverServices() {
        Intent intent;
        // Intents that a service starts from its own onStartCommand join the same queue and are
        // picked up by this loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    // create runs onCreate exactly once per service name.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            // Every delivered intent gets start id 1, whatever its order.
            service.onStartCommand(intent, 0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName());
    }

    /** Runs the main thread and delivers services until the condition holds. */
    void waitFor(String what, BooleanSupplier condition, long millis) {
        // Wall-clock deadline, because work off the main thread runs in real time while the looper
        // only advances when idle is called.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause gives background threads time to progress before queued
                // main-thread tasks run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            deliverServices();
        }
    }

    /** Waits until the host screen reports its group; by then the service listens for peers. */
    void groupCreated(muscrtgrp screen) {
        String waiting = screen.getString(R.string.waitforcon);
        waitFor("group created", () -> ((TextView) screen.findViewById(R.id.waittxt)).getText().toString().equals(waiting), 5000);
    }

    /** Closes the screens, then stops every service through its own stop action, as the app's exit does. */
    void stopAll() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        deliverServices();
        for (Service service : services.values()) {
            // A bare intent carrying only the stop action, sent with start id 2 after every screen
            // is destroyed; the map is then cleared for the next test.
            service.onStartCommand(new Intent("ACTION_STOP_FOREGROUND_SERVICE"), 0, 2);
        }
        services.clear();
    }

    /** Puts a song on the device: a file, its MediaStore row, and what the player knows of it. */
    static File addSong(String title, long modified, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), title);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        playable(file.getPath());
        Songs.rows.add(new Object[] {title, file.getPath(), modified});
        // Rows are kept oldest first by modified time, e.g. old.mp3 at 100 ahead of new.mp3 at
        // 200.
        Songs.rows.sort((a, b) -> Long.compare((Long) a[2], (Long) b[2]));
        // Registers the provider under the media authority, so the app's MediaStore queries reach
        // Songs.
        Robolectric.setupContentProvider(Songs.class, "media");
        return file;
    }

    static void playable(String path) {
        // MediaInfo takes a 60000 ms duration and a preparation delay of 0, so the shadow player
        // prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** MediaStore's audio table, sorted by date_modified as the query asks. */
    public static class Songs extends ContentProvider {
        static final ArrayList<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only title and path are added to each row, so the query must ask for exactly two
            // columns or addRow throws; selection and sortOrder are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(new Object[] {row[0], row[1]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
