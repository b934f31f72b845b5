/*
 * Host screen for a music group that polls static fields of the muscrtforg service once per second
 * and mirrors them in the UI. onCreate starts the service, saves the music volume and raises it to
 * the maximum, and wires the buttons to atomic request flags, one set per peer for three peers.
 * The thread started in onResume and interrupted in onPause posts updateStatus to the handler;
 * updateStatus consumes status codes, reveals the track list when the countdown ends, attaches the
 * adapter once songs are loaded and closes the loading dialog when the next track is ready.
 * Picking a track sets the file path and calls startLoading, which asks the service to stop
 * playback and send the file.
 */
package com.zenrozo.musicgroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.group.ui.CancelClickListener;
import app.group.ui.ExitClickListener;
import app.group.ui.SongListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class muscrtgrp extends Activity {
    public Button fnCountButton;
    /**
     * Created in the constructor, so it runs posted tasks on the thread that built the activity,
     * which is the UI thread; this lets the background tick touch views.
     */
    public Handler handler;
    public ImageButton playButton;
    public TextView playingText;
    public ImageButton stopButton;
    public TextView waitText;
    public TextView countdownText;
    public TextView noteText;
    public ProgressBar progressBar;
    public ListView trackList;
    /**
     * Music stream volume read in onCreate and put back in onDestroy.
     */
    public int savedVolume;
    /**
     * Lets errorFlag open the restart dialog only once per instance; status code 2 opens it
     * without this guard.
     */
    public int restartShown;
    /**
     * Set to 1 once the adapter is built, so songList is wrapped a single time.
     */
    public int adapterCreated;

    public int listShown;  // Semaforo per evitare aggiunte multiple
    /**
     * Title of the chosen track, appended to the playing text once loading completes.
     */
    public volatile String selectedTrack = ""; //si aggiorna al click della lista
    /**
     * True from startLoading until updateStatus sees the next track ready.
     */
    public boolean loading = false;
    public AudioManager audioManager = null;
    public AlertDialog loadingDialog = null;
    /**
     * Non-null only between onResume and onPause; onResume starts a new thread only when this is
     * null.
     */
    public Thread tickThread;
    public Runnable updateTask;
    public SongListAdapter trackAdapter;

    public muscrtgrp() {
        this.savedVolume = 0;
        this.restartShown = 0;
        this.adapterCreated = 0;
        this.listShown = 0;


        this.updateTask = new Runnable() {
            public void run() {
                updateStatus();
            }
        };

        this.handler = new Handler();
    }

    /**
     * Playback, if running, is stopped on all three peers before the new file is sent, and each
     * peer's send flag is raised alongside the global request.
     */
    public final void startLoading() {
        if(muscrtforg.mediaPlaying.get() == 1) {
            muscrtforg.playStopRequest0.set(1);
            muscrtforg.playStopRequest1.set(1);
            muscrtforg.playStopRequest2.set(1);
        }

        muscrtforg.fileSendRequest.set(1);
        muscrtforg.sendFlagPeer0 = 1;
        muscrtforg.sendFlagPeer1 = 1;
        muscrtforg.sendFlagPeer2 = 1;

        try {
            // The dialog cannot be cancelled by the user; updateStatus closes it when the track is
            // ready.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            loadingDialog = builder.create();
            View dialogView = this.getLayoutInflater().inflate(R.layout.imgtxtalert, null);
            loadingDialog.setView(dialogView);
            TextView messageText = ((TextView)dialogView.findViewById(R.id.txt));
            ProgressBar progressBar = ((ProgressBar)dialogView.findViewById(R.id.probar));
            messageText.setText(this.getString(R.string.loadmus));
            progressBar.setVisibility(View.VISIBLE);
            loadingDialog.show();
        }
        catch(WindowManager.BadTokenException ignore) {
        }

        // The buttons are reset to the play-ready state, because any playback was just asked to
        // stop.
        this.loading = true;
        this.stopButton.setVisibility(View.INVISIBLE);
        this.stopButton.setEnabled(false);
        this.playButton.setVisibility(View.VISIBLE);
        this.playButton.setEnabled(true);
    }

    /**
     * The only way out of this dialog is the OK button, which runs ExitClickListener.
     */
    public final void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(this.getString(R.string.ok), new ExitClickListener(this));
        AlertDialog alertDialog = builder.create();
        View dialogView = this.getLayoutInflater().inflate(R.layout.imgtxtalert, null);
        alertDialog.setView(dialogView);
        ImageView dialogIcon = (ImageView)dialogView.findViewById(R.id.img);
        TextView dialogMessage = (TextView)dialogView.findViewById(R.id.txt);
        dialogIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.hotspotico));
        dialogMessage.setText(this.getString(R.string.reapp));
        alertDialog.show();
    }


    /*******************************                    EVENTI

     */
    @Override
    //Quando clicci il tasto indietro
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.douwnt));
        builder.setCancelable(true);
        builder.setPositiveButton(this.getString(R.string.ext), new ExitClickListener(this));
        builder.setNegativeButton(this.getString(R.string.cancel), new CancelClickListener(this));
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        // The volume saved in onCreate is put back here too, so a screen that is destroyed and
        // created again saves the user's volume and not the maximum.
        if(this.audioManager != null) {
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0);
            this.audioManager = null;
        }

        this.finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Interrupting ends the loop either at its next check or by waking the sleep; clearing the
        // field lets onResume start a fresh thread.
        if(this.tickThread != null) {
            this.tickThread.interrupt();
            this.tickThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if(this.tickThread == null) {
            this.tickThread = new Thread() {
                public void run() {
                    // Each pass checks for interruption, sleeps one second, then posts updateTask;
                    // an interrupt during the sleep returns, so that tick's update is not posted.
                    while(true) {
                        try {
                            if(Thread.currentThread().isInterrupted()) {
                                return;
                            }
                        }
                        catch(NullPointerException e) {
                            return;
                        }

                        try {
                            Thread.sleep(1000);
                            muscrtgrp.this.handler.post(muscrtgrp.this.updateTask);
                            continue;
                        }
                        catch(InterruptedException e) {
                            // Catching InterruptedException clears the flag; it is set again
                            // before the return below.
                            try {
                                Thread.currentThread().interrupt();
                            }
                            catch(NullPointerException ignore) {
                            }
                        }
                        catch(Exception e) {
                            // Any other failure only skips to the next pass.
                            continue;
                        }
                        return;
                    }
                }
            };

            this.tickThread.start();
        }

        super.onResume();
    }

    //Visualizzazione per mostrare lo stato del gruppo
    //es. assenza connessione o se il gruppo è pronto
    //errori durante la sincronizzazione
    public final void updateStatus() {
        StringBuilder statusText;

        // errorFlag stays set in the service, so restartShown alone stops the dialog from
        // reopening each second.
        if(muscrtforg.errorFlag.get() == 1 && this.restartShown == 0) {
            this.restartShown = 1;
            this.showRestartDialog();
        }

        // Mostro lo stato indicato da statusCode e lo azzero
        switch(muscrtforg.statusCode) {
            // Each code is reset to 0 once handled, so it is shown once. Codes 3 to 6 count down
            // from 3 to 0 before the same message; for example, statusCode 4 shows "2 : " plus the
            // text. Any other value leaves the fields unchanged.
            case 1: {
                muscrtforg.statusCode = 0;
                this.waitText.setText(this.getString(R.string.waitforcon));  // in attesa di connessione
                break;
            }
            case 2: {
                muscrtforg.statusCode = 0;
                this.showRestartDialog();
                break;
            }
            case 3: {
                muscrtforg.statusCode = 0;
                statusText = new StringBuilder();
                statusText.append("3 : ");
                statusText.append(this.getString(R.string.devhvjn));
                this.waitText.setText(statusText.toString());
                break;
            }
            case 4: {
                muscrtforg.statusCode = 0;
                statusText = new StringBuilder();
                statusText.append("2 : ");
                statusText.append(this.getString(R.string.devhvjn));
                this.waitText.setText(statusText.toString());
                break;
            }

            case 5: {
                muscrtforg.statusCode = 0;
                statusText = new StringBuilder();
                statusText.append("1 : ");
                statusText.append(this.getString(R.string.devhvjn));
                this.waitText.setText(statusText.toString());
                break;
            }

            case 6: {
                muscrtforg.statusCode = 0;
                statusText = new StringBuilder();
                statusText.append("0 : ");
                statusText.append(this.getString(R.string.devhvjn));
                this.waitText.setText(statusText.toString());
                break;
            }
        }

        //Aggiorna il coundown';
        this.countdownText.setText(String.valueOf(muscrtforg.countdown));


        // A countdown finito mostro la lista dei brani una sola volta
        if((muscrtforg.countdown <= 0) && (this.listShown == 0)) {
            this.noteText.setVisibility(View.INVISIBLE);
            this.countdownText.setVisibility(View.INVISIBLE);
            this.fnCountButton.setEnabled(false);
            this.fnCountButton.setVisibility(View.INVISIBLE);
            this.trackList.setVisibility(View.VISIBLE);
            // The adapter exists only after songsLoaded has been seen; until then the list is
            // shown without one, and the adapter is attached when it is created.
            if (trackAdapter != null) {
                this.trackList.setAdapter(trackAdapter);
            }
            this.listShown = 1;
        } else if (this.listShown == 0 && muscrtforg.firstPeerJoined == 1) {
            // While the countdown runs, firstPeerJoined enables the button that ends it early. The
            // flag is consumed here.
            muscrtforg.firstPeerJoined = 0;
            this.fnCountButton.setEnabled(true);
            this.fnCountButton.setVisibility(View.VISIBLE);
        }

        // All three conditions must hold; nextTrackReady is cleared so the same readiness is not
        // handled twice.
        if(this.loading && muscrtforg.nextTrackReady == 1 && muscrtforg.threadsStarted == 1) {
            muscrtforg.nextTrackReady = 0;
            this.loading = false;
            this.noteText.setVisibility(View.VISIBLE);
            this.noteText.setText(this.getString(R.string.fntsync));
            if (loadingDialog != null) {
                this.loadingDialog.cancel();
                loadingDialog = null;
            }

            // The title stays empty until a track is selected.
            this.playingText.setText(this.getString(R.string.plyingbb) + selectedTrack);
        }

        //In riproduzione?
        if(muscrtforg.mediaPlaying.get() == 1) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(muscrtforg.playbackProgress);
        }
        else {
            this.progressBar.setProgress(1);
        }

        // songList is wrapped as it stands on the first tick that sees songsLoaded; later ticks do
        // not rebuild it.
        if(this.adapterCreated == 0 && muscrtforg.songsLoaded == 1) {
            this.adapterCreated = 1;
            this.trackAdapter = new SongListAdapter(this, muscrtforg.songList);
            this.trackList.setAdapter(this.trackAdapter);
        }
    }

    /*****************
     * Metodo OnCreate
     *************************************/
    @Override
    public void onCreate(Bundle bundle) {
        // The order matters: the views are looked up after setContentView, and the listeners use
        // the fields assigned below.
        super.onCreate(bundle);
        // From API 23 the status bar is white with dark icons, which keep it readable; older
        // versions go full screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.setContentView(R.layout.activity_muscrtgrp);
        // The completion callback is empty; the ad request below is built without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus status) {
            }
        }); //inizialozzo pubblicittario

        ((AdView) this.findViewById(R.id.adview)).loadAd(new AdRequest.Builder().build());  //inserisco la pubblicià
        // Volume keys on this screen adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Riferimenti agli oggeti del layout
        this.waitText = (TextView)this.findViewById(R.id.waittxt);
        this.noteText = (TextView)this.findViewById(R.id.note);
        this.countdownText = (TextView)this.findViewById(R.id.countdown);
        this.fnCountButton = (Button)this.findViewById(R.id.fncount);
        this.playingText = (TextView)this.findViewById(R.id.plying);
        this.playButton = (ImageButton)this.findViewById(R.id.play);
        this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        this.progressBar = (ProgressBar)this.findViewById(R.id.probar);
        this.trackList = (ListView)this.findViewById(R.id.listview);

        this.fnCountButton.setEnabled(false);
        this.fnCountButton.setVisibility(View.INVISIBLE);
        this.playButton.setEnabled(false);
        this.stopButton.setEnabled(false);
        this.trackList.setVisibility(View.INVISIBLE);

        //Istanza per l'accesso al dispositivo dei brani

        this.audioManager = ((AudioManager)this.getSystemService(AUDIO_SERVICE));
        // Read before raising the volume, so onDestroy can return to the user's level.
        this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);   // Sarà usato se devo ripristinare il volume originale
        int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // FLAG_SHOW_UI makes the system volume panel appear.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI); //Imposto il volume al massimo
        this.waitText.setText(this.getString(R.string.creatinggrp));

        // Avvio del servizio
        Intent serviceIntent = new Intent(this, muscrtforg.class);
        // The action string tells the service which start mode is requested.
        serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        this.startService(serviceIntent);

        //creo il gestore del click su FnCountbutton
        this.fnCountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Zeroing the shared countdown ends it early; the next tick reveals the list.
                muscrtforg.countdown = 0;
            }
        });

        //si crea il gestore del click di play
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // One start flag per peer; the service side clears or reads them.
                muscrtforg.playStartRequest0.set(1);
                muscrtforg.playStartRequest1.set(1);
                muscrtforg.playStartRequest2.set(1);
                muscrtgrp.this.playButton.setVisibility(View.INVISIBLE);
                muscrtgrp.this.playButton.setEnabled(false);
                muscrtgrp.this.stopButton.setVisibility(View.VISIBLE);
                muscrtgrp.this.stopButton.setEnabled(true);
            }
        });


        //creo il gestore stop di stopButton
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                muscrtforg.playStopRequest0.set(1);
                muscrtforg.playStopRequest1.set(1);
                muscrtforg.playStopRequest2.set(1);
                muscrtgrp.this.stopButton.setVisibility(View.INVISIBLE);
                muscrtgrp.this.stopButton.setEnabled(false);
                muscrtgrp.this.playButton.setVisibility(View.VISIBLE);
                muscrtgrp.this.playButton.setEnabled(true);
            }
        });

        //imposto il gestore del click canzone nella lista
        this.trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before the songs are loaded are ignored. position indexes both songPathList
                // and songTitleList, so both must line up with the rows shown.
                if(muscrtforg.songsLoaded == 1) {
                    muscrtforg.currentFilePath = muscrtforg.songPathList.get(position);
                    muscrtgrp.this.selectedTrack = muscrtforg.songTitleList.get(position);
                    muscrtgrp.this.startLoading();
                }
            }
        });
    }
}
