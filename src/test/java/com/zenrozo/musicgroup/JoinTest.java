/*
 * Robolectric tests of the join side: musjngrp and its musjnforg service, with the host in the
 * same process talking over loopback sockets. The fake Wi-Fi Direct radio supplies the devices,
 * and AppHost delivers service intents and pumps the main looper while real socket threads run.
 * The tests cover the full join, receive and play flow, recovery of the file port after a cut
 * transfer, and volume restore on recreated screens. They also cover empty and filtered peer
 * lists, the path from refresh to the Wi-Fi help screen, and the connect timeout.
 */
package com.zenrozo.musicgroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import wifidirect.ShadowWifiP2pRadio;

/** Joining a group, with the host in the same process over loopback. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    final AppHost host = new AppHost();

    @After
    public void stopServices() {
        host.stopAll();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void joinsHostReceivesTheSongAndFollowsPlayAndStop() throws Exception {
        // 200000 bytes of (i * 31) truncated to a byte, e.g. i = 9 gives 279, stored as 23, so a
        // lost or reordered chunk fails the byte compare below.
        byte[] song = new byte[200000];
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) (i * 31);
        }
        AppHost.addSong("tune.mp3", 100, song);
        // The joiner saves received songs to this path, so the path is registered with the shadow
        // player before the song arrives.
        String received = Environment.getExternalStorageDirectory() + "/Music Group/tempmusic/mysong.mp3";
        AppHost.playable(received);
        muscrtgrp hostScreen = host.open(muscrtgrp.class, null);
        host.groupCreated(hostScreen);

        // Added as a group owner, so the join screen's picker lists it.
        ShadowWifiP2pRadio.addDevice("Host phone", "02:00:00:00:00:01", true);
        musjngrp joinScreen = host.open(musjngrp.class, null);
        // The picker appears once discovery lists group owners; 15000 ms leaves room for the
        // search.
        host.waitFor("group owners listed", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Host phone", picker.getItems()[0].toString());
        // Picking item 0 connects; the search text then reads ctdcon followed by a space and the
        // device name.
        picker.clickOnItem(0);
        host.waitFor("connected", () -> text(joinScreen, R.id.search)
                .equals(joinScreen.getString(R.string.ctdcon) + " Host phone"), 15000);
        // handshakeState 1 on the joiner and an enabled count button on the host show that both
        // ends have met.
        host.waitFor("handshake", () -> musjnforg.handshakeState.get() == 1 && hostScreen.fnCountButton.isEnabled(), 10000);

        // Pressing fncount ends the host's wait; the host then shows the list and the joined
        // count, here "1 : " plus devhvjn for the single joiner.
        hostScreen.findViewById(R.id.fncount).performClick();
        ListView list = hostScreen.findViewById(R.id.listview);
        host.waitFor("song list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null, 5000);
        host.waitFor("joined count", () -> text(hostScreen, R.id.waittxt).equals("1 : " + hostScreen.getString(R.string.devhvjn)), 5000);
        assertTrue("the host says that devices joined", text(hostScreen, R.id.waittxt).contains("joined"));
        shadowOf(list).performItemClick(0);
        musjnforg joiner = host.service(musjnforg.class);
        // The joiner needs the whole file and both its play and stop sockets open before the
        // host's buttons can drive it.
        host.waitFor("song received", () -> joiner.fileReceived.get() == 1 && joiner.playSocketOpen == 1
                && joiner.stopSocketOpen == 1, 10000);
        assertArrayEquals(song, Files.readAllBytes(new File(received).toPath()));

        // Host play and stop reach the joiner, whose label switches between plyingbb and wtplymus.
        host.waitFor("song ready", () -> hostScreen.playButton.isEnabled(), 5000);
        hostScreen.playButton.performClick();
        host.waitFor("joiner playing", () -> text(joinScreen, R.id.plyornt).equals(joinScreen.getString(R.string.plyingbb)), 5000);
        assertTrue(joiner.mediaPlayer.isPlaying());
        hostScreen.stopButton.performClick();
        host.waitFor("joiner stopped", () -> text(joinScreen, R.id.plyornt).equals(joinScreen.getString(R.string.wtplymus)), 5000);
    }

    @Test
    public void aSongCutOffMidwayLeavesThePortForTheNextSend() throws Exception {
        // Network and file thread are started by hand, without a screen, so the test talks to port
        // 9517 directly.
        musjnforg service = Robolectric.buildService(musjnforg.class).create().get();
        service.startNetwork();
        service.fileThread.start();
        host.waitFor("receiver listening", () -> {
            // The first connection sends two bytes and closes with linger 0, which resets the
            // connection partway through the transfer.
            try (Socket cut = new Socket("127.0.0.1", 9517)) {
                cut.getOutputStream().write(new byte[] {1, 2});
                cut.setSoLinger(true, 0);
                return true;
            } catch (IOException notYet) {
                return false;
            }
        }, 5000);
        byte[] song = {7, 8, 9};
        // Retried until the receiver accepts again; shutdownOutput ends the stream, and a read of
        // -1 means the receiver closed its side after reading.
        host.waitFor("song sent after the cut", () -> {
            try (Socket send = new Socket("127.0.0.1", 9517)) {
                send.setSoTimeout(2000);
                send.getOutputStream().write(song);
                send.shutdownOutput();
                return send.getInputStream().read() == -1;
            } catch (IOException notYet) {
                return false;
            }
        }, 6000);
        // The file holds only the second send's three bytes, so nothing from the cut transfer was
        // left behind.
        host.waitFor("song received", () -> service.fileReceived.get() == 1, 2000);
        assertArrayEquals(song, Files.readAllBytes(new File(Environment.getExternalStorageDirectory() + "/Music Group/tempmusic/mysong.mp3").toPath()));
        service.stopNetwork();
    }

    @Test
    public void recreatedGroupScreensGiveTheVolumeBackOnExit() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Each screen type is recreated before exit, and confirming exit must still bring the
        // volume back to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        for (Class<? extends Activity> type : Arrays.asList(musjngrp.class, muscrtgrp.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup().recreate();
            controller.get().onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void noGroupOwnerInRangeShowsNoDevice() {
        // The only device is not a group owner, so once peerListReady is 1 the search text shows
        // nodevfou.
        ShadowWifiP2pRadio.addDevice("Other phone", "02:00:00:00:00:02", false);
        musjngrp screen = host.open(musjngrp.class, null);
        host.waitFor("search finished", () -> musjnforg.peerListReady == 1, 15000);
        host.waitFor("no device", () -> text(screen, R.id.search).equals(screen.getString(R.string.nodevfou)), 3000);
    }

    @Test
    public void refreshWhileConnectingOpensWifiHelpWhichOpensJoinAgain() {
        musjngrp screen = host.open(musjngrp.class, null);
        // The statics are set as if peers were listed and a connect was requested; refresh in that
        // state finishes the screen and stops the service.
        musjnforg.peerListReady = 1;
        musjnforg.connectRequested = 1;
        screen.refresh.performClick();
        assertTrue(screen.isFinishing());
        host.deliverServices();
        assertTrue(shadowOf(host.service(musjnforg.class)).isStoppedBySelf());

        // The help screen started by refresh shows plzwtld, turns Wi-Fi on, and later finishes and
        // starts musjngrp again.
        musjhelp help = host.open(musjhelp.class, shadowOf(screen).getNextStartedActivity());
        host.waitFor("wait text", () -> text(help, R.id.txt).equals(help.getString(R.string.plzwtld)), 5000);
        assertTrue(help.wifiManager.isWifiEnabled());
        host.waitFor("join opened", help::isFinishing, 5000);
        assertEquals(musjngrp.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void peerListKeepsOnlyGroupOwnersAndSkipsMissingNames() {
        ShadowWifiP2pRadio.addDevice("Alpha", "02:00:00:00:00:03", true);
        ShadowWifiP2pRadio.addDevice("Beta", "02:00:00:00:00:04", false);
        // Worked filter: 3 devices give 2 group owners, since Beta is not one, but only 1 name,
        // because the owner without a name is left out of deviceNames.
        ShadowWifiP2pRadio.addDevice(null, "02:00:00:00:00:05", true);
        musjnforg service = Robolectric.buildService(musjnforg.class).create().get();
        // The manager, channel and discovery statics are set by hand before managePeers runs.
        service.p2pManager = (WifiP2pManager) service.getSystemService(Context.WIFI_P2P_SERVICE);
        service.p2pChannel = service.p2pManager.initialize(service, Looper.getMainLooper(), null);
        musjnforg.discoveryStarted = 1;
        musjnforg.discoveryReady = 1;
        musjnforg.peerListReady = 0;
        musjnforg.connectRequested = 0;
        service.managePeers();
        // Idling runs the peer callback queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, musjnforg.groupOwners.size());
        assertEquals(Arrays.asList("Alpha"), musjnforg.deviceNames);
    }

    @Test
    public void connectTimesOutOnTheFifteenthTick() {
        // connectHintShown 0, so the hint dialog opens on the first status-4 update.
        MainActivity.connectHintShown = 0;
        musjngrp screen = host.open(musjngrp.class, null);
        String timedOut = screen.getString(R.string.contime);
        // Status 4 with one updateUI call counts as tick 1 and opens the hint.
        musjnforg.statusCode = 4;
        screen.updateUI();
        androidx.appcompat.app.AlertDialog hint = screen.dialog;
        assertTrue(hint.dialog.isShowing());
        // Ticks 2 through 14 leave the search text alone; the 15th call sets contime, shows
        // refresh and hides the hint.
        for (int tick = 2; tick < 15; tick++) {
            screen.updateUI();
        }
        assertNotEquals(timedOut, text(screen, R.id.search));
        screen.updateUI();
        assertEquals(timedOut, text(screen, R.id.search));
        assertEquals(View.VISIBLE, screen.refresh.getVisibility());
        assertFalse(hint.dialog.isShowing());
    }
}
