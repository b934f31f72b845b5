/*
 * Runs the session screen, which reads status fields shared with the musjnforg service and updates
 * the UI from them. onCreate saves the music volume and raises it to maximum, binds the views,
 * wires the power and refresh buttons, and starts the service. While the activity is resumed, a
 * background thread posts mUpdateResults to the main-thread handler about once a second, and each
 * run of updateUI reads the service's static fields and reacts. Latch fields make each one-off
 * reaction (error, connected, disconnected, device list) happen once, and tick counters time the
 * connect timeout and how long the note stays visible. The refresh exit paths put back the saved
 * volume and send the service its stop action, and onDestroy also puts back the volume.
 */
package com.zenrozo.musicgroup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ui.dialogs.CancelOnDisconnectListener;
import app.ui.dialogs.ExitOnDisconnectListener;
import app.ui.dialogs.GotItListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class musjngrp extends Activity {

    /**
     * Set in onCreate and set to null once the saved volume has been written back, so the null
     * checks in the exit paths and onDestroy restore it at most once per instance.
     */
    public AudioManager audioManager = null;
    public int savedVolume = 0;
    /**
     * Each of errorShown, connectedShown, disconnectShown and devicesListed is a one-shot latch,
     * so its reaction in updateUI happens only once. Starting noteTicks at 20 (above 10) keeps the note hidden until a
     * connection sets noteTicks to 0. connectTicks of 0 means no connect timeout is running.
     */
    public int errorShown = 0, connectedShown = 0, disconnectShown = 0, devicesListed = 0, noteTicks = 20, connectTicks = 0;
    /**
     * Holds the connecting hint dialog only while it may still be open; updateUI cancels it and
     * clears the field on connect or on timeout.
     */
    public AlertDialog dialog = null;
    /**
     * Exists only between onResume and onPause; null means no ticking thread is running, which
     * keeps onResume from starting a second one.
     */
    public Thread updateThread = null;

    /**
     * Created on the main thread when the activity is built, so posts from updateThread run
     * updateUI on the UI thread, where views may be touched.
     */
    public Handler mHandler = new Handler();

    public Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateUI();
        }
    };

    public ImageView speakerImage;
    public TextView search, note, playStateText;
    public ImageButton refresh;
    public ProgressBar searchProgress, connectProgress;

    /**
     * Builds a non-cancelable dialog from the imgtxtalert layout with an image and a text line.
     * Its only button goes to ExitOnDisconnectListener, so back cannot dismiss it. Called from
     * updateUI when errorFlag is 1 and when statusCode is 2.
     */
    public final void showErrorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new ExitOnDisconnectListener(this));
        final AlertDialog alert = builder.create();
        LayoutInflater infla = getLayoutInflater();
        View dialogLayout = infla.inflate(R.layout.imgtxtalert,null);
        alert.setView(dialogLayout);
        ImageView img = dialogLayout.findViewById(R.id.img);
        TextView txt = dialogLayout.findViewById(R.id.txt);
        img.setImageDrawable(getResources().getDrawable(R.drawable.hotspotico));
        txt.setText(getString(R.string.reapp));
        alert.show();
    }

    /**
     * Confirmation shown from the back key and the power button; unlike the error dialog it can be
     * cancelled and has a cancel button handled by CancelOnDisconnectListener.
     */
    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(musjngrp.this);
        builder.setMessage(getString(R.string.douwnt)).setCancelable(true);
        builder.setPositiveButton(getString(R.string.ext), new ExitOnDisconnectListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new CancelOnDisconnectListener(this));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs once per tick on the main thread, and its blocks run in this order. Because the
     * connection block comes first, a status 4 that arrives on the same tick as a connection finds
     * connectedShown already 1 and only clears statusCode.
     */
    public final void updateUI() {
        // errorFlag is read through get(). Once it is 1, errorShown keeps the dialog from being
        // rebuilt on every later tick.
        if(musjnforg.errorFlag.get() == 1 && errorShown == 0){
            errorShown = 1;
            showErrorDialog();
        }
        // A first report of connectionState 1 closes any pending hint dialog and shows the
        // connected device. It also sets noteTicks to 0, which shows the note for a while.
        if(musjnforg.connectionState == 1 && connectedShown == 0){
            connectedShown = 1;
            if(dialog != null){
                dialog.cancel();
                dialog = null;
            }
            connectProgress.setVisibility(View.INVISIBLE);
            String text = getString(R.string.ctdcon)+" "+musjnforg.connectedDeviceName;
            search.setText(text);
            // Refresh is disabled and hidden once connected, so its handler cannot reset the
            // shared search state during a session.
            refresh.setEnabled(false);
            refresh.setVisibility(View.INVISIBLE);
            note.setVisibility(View.VISIBLE);
            speakerImage.setVisibility(View.VISIBLE);
            noteTicks = 0;
        }else {
            // The disconnect prompt uses the platform AlertDialog builder, not the AppCompat one
            // used elsewhere, with the same exit and cancel listeners as showExitDialog.
            // disconnectShown limits it to one prompt per activity instance.
            if(musjnforg.connectionState == 2 && disconnectShown == 0){
                disconnectShown = 1;
                Toast.makeText(this,getString(R.string.discntd),Toast.LENGTH_LONG).show();
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.dicontdext)).setCancelable(true);
                builder.setPositiveButton(getString(R.string.ext), new ExitOnDisconnectListener(this));
                builder.setNegativeButton(getString(R.string.cancel), new CancelOnDisconnectListener(this));
                final android.app.AlertDialog alert = builder.create();
                alert.show();
            }
        }
        // statusCode acts as a one-value mailbox: each handled code is reset to 0 so it is acted
        // on once. Any value other than 1 to 4 is left in place and ignored.
        if(musjnforg.statusCode == 1){
            musjnforg.statusCode = 0;
            search.setTextColor(Color.BLACK);
            search.setText(getString(R.string.searchfodev));
        }else {
            if(musjnforg.statusCode == 2){
                musjnforg.statusCode = 0;
                showErrorDialog();
            }else {
                if(musjnforg.statusCode == 3){
                    musjnforg.statusCode = 0;
                    search.setText(getString(R.string.nodevfou));
                }else {
                    if(musjnforg.statusCode == 4){
                        musjnforg.statusCode = 0;
                        if(connectedShown == 0){
                            // Setting 1 starts the timeout counted below. A later status 4 while
                            // still unconnected restarts the count at 1.
                            connectTicks = 1;
                            // The connecting hint shows at most once while
                            // MainActivity.connectHintShown stays 1, even after this activity is
                            // recreated.
                            if(MainActivity.connectHintShown == 0){
                                MainActivity.connectHintShown = 1;
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setCancelable(true);
                                builder.setPositiveButton(getString(R.string.gotit), new GotItListener(this));
                                // Kept in the field so the connected branch and the timeout branch
                                // can cancel it.
                                dialog =  builder.create();
                                LayoutInflater infla = getLayoutInflater();
                                View dialogLayout = infla.inflate(R.layout.imgtxtalert,null);
                                dialog.setView(dialogLayout);
                                TextView txt = dialogLayout.findViewById(R.id.txt);
                                txt.setText(getString(R.string.connect)+"\n\n"+getString(R.string.inacp));
                                dialog.show();
                            }
                        }
                    }
                }
            }
        }
        // connectTicks starts at 1 when status 4 arrives while not connected, and grows by one
        // each tick. It reaches 15 after 14 more ticks, about 14 s. From then on the timeout text is
        // shown and refresh is enabled again.
        if(connectedShown == 0 && connectTicks >= 15){
            // This branch runs again on every tick after the timeout and sets the same text.
            // connectTicks stays at 15 because the increment in the else branch no longer runs.
            connectProgress.setVisibility(View.INVISIBLE);
            search.setText(getString(R.string.contime));
            refresh.setEnabled(true);
            refresh.setVisibility(View.VISIBLE);
            if(dialog != null){
                dialog.cancel();
                dialog = null;
            }
        }else {
            if(connectedShown == 0 && connectTicks != 0){
                connectTicks++;
            }
        }
        // peerListReady marks a finished search. devicesListed shows the picker once per search,
        // and the refresh handler reopens it. statusCode is cleared so a code left over from the
        // search is not acted on in the next tick.
        if (musjnforg.peerListReady == 1 && devicesListed == 0) {
            devicesListed = 1;
            musjnforg.statusCode = 0;
            search.setText("");
            searchProgress.setVisibility(View.INVISIBLE);
            refresh.setVisibility(View.VISIBLE);
            try {
                // A list that holds a null entry or nothing at all shows the no-device text
                // instead of an empty picker.
                if (musjnforg.deviceNames.contains(null) || musjnforg.deviceNames.isEmpty()) {
                    search.setText(getString(R.string.nodevfou));
                } else {
                    // toArray with a zero-length array lets the list allocate a CharSequence array
                    // of its own size.
                    CharSequence[] mDeviceListArray = musjnforg.deviceNames
                            .toArray(new CharSequence[0]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.seldev))
                            .setItems(mDeviceListArray, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Picking a row whose name is empty only closes the dialog.
                                    // The contains test checks the whole list, so if the no-device
                                    // text is anywhere in it, no row can be chosen.
                                    if (musjnforg.deviceNames.contains(getString(R.string.nodevfou))
                                            || musjnforg.deviceNames.get(which).matches("")) {

                                    } else {
                                        musjnforg.selectedIndex = which;

                                        // connectRequested is raised only when groupOwners has entries.
                                        // Otherwise only the selected index is recorded.
                                        if (!musjnforg.groupOwners.isEmpty()) {
                                            musjnforg.connectRequested = 1;
                                        }
                                        // The connecting view is shown whether or not
                                        // connectRequested was raised.
                                        refresh.setVisibility(View.INVISIBLE);
                                        connectProgress.setVisibility(View.VISIBLE);
                                        search.setText(getString(R.string.connect));

                                    }
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (NullPointerException | WindowManager.BadTokenException ignored) {

            }

        }
        // noteTicks is set to 0 on connect and goes up by one each tick. Counting the connect tick
        // itself, it reaches 11 after about 11 s, and the note is hidden on the next tick.
        if(noteTicks > 10){
            note.setVisibility(View.INVISIBLE);
        }else{
            noteTicks++;
        }
        // Nothing is written until handshakeState is 1. After that the text is set on every tick
        // from playbackState, so it follows changes in both directions.
        if(musjnforg.handshakeState.get() == 1){
            if(musjnforg.playbackState.get() == 1){
                playStateText.setText(getString(R.string.plyingbb));
            }else {
                playStateText.setText(getString(R.string.wtplymus));
            }
        }

    }


    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // From API 23 the status bar is drawn white with dark icons, which
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs that level for. Older versions hide the bar with
        // full-screen instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_musjngrp);

        // The ads SDK is initialized with an empty callback, and the banner request below is made
        // without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Volume keys on this screen adjust the music stream, the same stream whose volume is
        // saved and raised below.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The user's music volume is saved before the volume is forced to maximum. Every exit path
        // puts it back from savedVolume.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // FLAG_SHOW_UI shows the system volume panel for the raise; the restores pass 0 and change
        // the volume without it.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
        search = findViewById(R.id.search);
        note = findViewById(R.id.note);
        playStateText = findViewById(R.id.plyornt);
        refresh = findViewById(R.id.refresh);
        searchProgress = findViewById(R.id.probar);
        connectProgress = findViewById(R.id.probarb);
        speakerImage = findViewById(R.id.imgspkr);
        ImageButton power = findViewById(R.id.power);
        power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // With a finished device list and no connect request, refresh restarts the search. In
        // every other case it leaves for musjhelp after restoring the volume and sending the
        // service its stop action.
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (musjnforg.peerListReady == 1) {
                    if (musjnforg.connectRequested == 0) {//not connecting

                        refresh.setVisibility(View.INVISIBLE);
                        searchProgress.setVisibility(View.VISIBLE);
                        // Red marks a running search; status code 1 in updateUI sets the text back
                        // to black.
                        search.setTextColor(Color.RED);
                        search.setText(getString(R.string.refresh));

                        // These reset the shared search state. devicesListed = 0 reopens the latch, so
                        // the device picker shows again when the new search finishes.
                        musjnforg.discoveryReady = 0;
                        musjnforg.discoveryStarted = 0;
                        musjnforg.peerListReady = 0;
                        musjnforg.connectRequested = 0;
                        musjnforg.connectSucceeded = 0;
                        musjnforg.statusCode = 0;
                        devicesListed = 0;

                    } else {
                        // Nulling audioManager after the restore makes onDestroy skip a second
                        // restore.
                        if (audioManager != null) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                            audioManager = null;
                        }
                        Intent ig = new Intent(musjngrp.this,musjnforg.class);
                        // startService delivers this action to the already running service through
                        // onStartCommand instead of creating a new instance.
                        ig.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                        startService(ig);
                        Intent intent = new Intent(musjngrp.this,musjhelp.class);
                        startActivity(intent);
                        // finish follows startActivity so that musjhelp replaces this screen
                        // rather than stacking on it.
                        musjngrp.this.finish();
                    }
                }else{
                    // Pressing refresh before any device list has arrived takes the same exit
                    // path.
                    if (audioManager != null) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                        audioManager = null;
                    }
                    Intent ig = new Intent(musjngrp.this,musjnforg.class);
                    ig.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    startService(ig);
                    Intent intent = new Intent(musjngrp.this,musjhelp.class);
                    startActivity(intent);
                    musjngrp.this.finish();
                }

            }

        });
        // The service gets the start action here. The ticks that read its state begin only in
        // onResume, after the views above are bound.
        Intent startIntent = new Intent(musjngrp.this,musjnforg.class);
        startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        startService(startIntent);

    }


    @Override
    public void onDestroy() {
        // The volume saved in onCreate is put back here too, so a screen that is destroyed and
        // created again saves the user's volume and not the maximum.
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            audioManager = null;
        }
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The interrupt ends the loop at its next check, so no new ticks are posted while paused;
        // a tick that was already posted may still run updateUI.
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (updateThread == null) {
            // Each pass sleeps 1 s and then posts one tick, so updateUI runs about once a second.
            // An interrupt during sleep sets the interrupt flag again, and the while test then
            // stops the loop.
            updateThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                Thread.sleep(1000);
                                mHandler.post(mUpdateResults);

                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (NullPointerException ignored) {

                    }
                }

            };

            updateThread.start();
        }
        super.onResume();
    }
}
