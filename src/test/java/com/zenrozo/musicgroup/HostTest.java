/*
 * Robolectric tests of the host side: muscrtgrp with the muscrtforg service that AppHost delivers
 * to it. They cover listing and playing local songs, and the back-button exit that restores volume
 * and stops the service. They also cover the status code computed from joined peers, songs that
 * load late, and the error dialog. Several checks read or set muscrtforg's static fields directly,
 * such as countdown to cut the wait for peers short, and @After stops every service so that none
 * carries into the next test.
 */
package com.zenrozo.musicgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Hosting a group, through muscrtgrp and the service that it starts. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    /**
     * A new harness for each test; its constructor clears AppHost's static song rows and the fake
     * radio.
     */
    final AppHost host = new AppHost();

    @After
    public void stopServices() {
        host.stopAll();
    }

    static String text(muscrtgrp screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void hostsAloneListsSongsNewestFirstAndPlays() throws Exception {
        AppHost.addSong("old.mp3", 100, new byte[] {1, 2, 3});
        AppHost.addSong("new.mp3", 200, new byte[] {4, 5, 6});
        // Songs are added before the screen opens, so the service's query sees both.
        muscrtgrp screen = host.open(muscrtgrp.class, null);
        host.groupCreated(screen);
        // Both the service's static songsLoaded flag and the screen's adapter must be set before
        // the list can fill.
        host.waitFor("songs loaded", () -> muscrtforg.songsLoaded == 1 && screen.trackAdapter != null, 10000);
        // Setting countdown to 1 cuts the wait for peers short, so the list shows within the 5000
        // ms limit below.
        muscrtforg.countdown = 1;
        ListView list = screen.findViewById(R.id.listview);
        host.waitFor("list shown", () -> list.getVisibility() == View.VISIBLE, 5000);
        // new.mp3 comes first although it was added second: modified time 200 beats 100, so the
        // list is newest first while the provider rows are oldest first.
        assertEquals("new.mp3", list.getAdapter().getItem(0));
        assertEquals("old.mp3", list.getAdapter().getItem(1));

        // Clicking row 0 loads that song; the note changing to fntsync marks it loaded, and the
        // label reads "Playing: " followed by the title.
        shadowOf(list).performItemClick(0);
        host.waitFor("song loaded", () -> text(screen, R.id.note).equals(screen.getString(R.string.fntsync)), 5000);
        assertEquals("Playing: new.mp3", text(screen, R.id.plying));

        muscrtforg service = host.service(muscrtforg.class);
        screen.findViewById(R.id.play).performClick();
        // mediaPlaying is a static atomic flag that goes to 1 when playback starts and back to 0
        // on stop.
        host.waitFor("playing", () -> muscrtforg.mediaPlaying.get() == 1, 5000);
        assertTrue(service.mediaPlayer.isPlaying());
        screen.findViewById(R.id.stop).performClick();
        host.waitFor("stopped", () -> muscrtforg.mediaPlaying.get() == 0, 5000);
    }

    @Test
    public void backExitPutsVolumeBackAndStopsTheService() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 before the screen opens; the group screen raises music to its maximum while it
        // runs.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        muscrtgrp screen = host.open(muscrtgrp.class, null);
        host.groupCreated(screen);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        muscrtforg service = host.service(muscrtforg.class);

        screen.onBackPressed();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming exit writes the saved 3 back at once, before the service has even stopped.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(screen.isFinishing());
        // The stop intent waits in the queue until deliverServices; after that the service has
        // stopped itself and its file loop flag is false.
        host.deliverServices();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.fileLoopRunning);
    }

    @Test
    public void statusCodeCountsThePeersThatJoinedWhenTheCountdownEnds() {
        // Each row holds the peer0, peer1 and peer2 found flags and the expected status: 0 joined
        // gives 6, 1 gives 5, 2 gives 4 and 3 gives 3, i.e. 6 minus the joined count.
        int[][] peersAndStatus = {{0, 0, 0, 6}, {1, 0, 0, 5}, {1, 1, 0, 4}, {1, 1, 1, 3}};
        for (int[] expected : peersAndStatus) {
            // A fresh service each round keeps found flags from the previous round out; tickTask
            // is run directly with countdown 0 to take the countdown-over branch.
            muscrtforg service = Robolectric.buildService(muscrtforg.class).create().get();
            service.peer0Found = expected[0];
            service.peer1Found = expected[1];
            service.peer2Found = expected[2];
            muscrtforg.countdown = 0;
            service.tickTask.run();
            assertEquals(expected[3], muscrtforg.statusCode);
        }
    }

    @Test
    public void songsLoadedAfterTheCountdownEndedStillFillTheList() {
        // Built without AppHost, so no service is delivered; the test sets muscrtforg's statics by
        // hand and calls updateStatus itself.
        ActivityController<muscrtgrp> controller = Robolectric.buildActivity(muscrtgrp.class).setup();
        muscrtgrp screen = controller.get();
        muscrtforg.songsLoaded = 0;
        muscrtforg.countdown = 0;
        // Once the countdown is over, the list view is shown even though no songs have loaded.
        screen.updateStatus();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A song list that arrives later is picked up by the next updateStatus and fills the
        // adapter.
        muscrtforg.songList = new String[] {"late.mp3"};
        muscrtforg.songsLoaded = 1;
        screen.updateStatus();
        assertEquals("late.mp3", list.getAdapter().getItem(0));
        // Destroyed by hand because this screen is not in the harness's screen list.
        controller.pause().stop().destroy();
    }

    @Test
    public void errorFlagShowsTheRestartDialogOnce() {
        muscrtgrp screen = host.open(muscrtgrp.class, null);
        host.groupCreated(screen);
        // errorFlag is set once, so a second updateStatus must not open another reapp dialog and
        // the latest dialog stays the same object.
        muscrtforg.errorFlag.set(1);
        screen.updateStatus();
        Dialog restart = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.reapp), ((TextView) restart.findViewById(R.id.txt)).getText().toString());
        screen.updateStatus();
        assertSame(restart, ShadowDialog.getLatestDialog());
    }
}
