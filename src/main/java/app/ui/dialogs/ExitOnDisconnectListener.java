/*
 * Exit button of musjngrp's disconnect dialog, the join-side counterpart of the host's exit
 * handler. It writes the screen's savedVolume back to the music stream and clears audioManager. It
 * then sends musjnforg an intent carrying the stop action, finishes the screen and cancels the
 * dialog.
 */
package app.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;

import com.zenrozo.musicgroup.musjnforg;
import com.zenrozo.musicgroup.musjngrp;

/**
 * Leaves the join screen: puts the saved music volume back once, stops musjnforg and finishes the
 * screen.
 */
public class ExitOnDisconnectListener implements DialogInterface.OnClickListener {
    public final musjngrp activity;

    public ExitOnDisconnectListener(musjngrp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // Nulling audioManager makes sure the restore runs only once across all exit paths.
        if (activity.audioManager != null) {
            // Flag 0 changes the level silently, with no volume panel shown.
            activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.savedVolume, 0);
            activity.audioManager = null;
        }
        Intent ig = new Intent(activity, musjnforg.class);
        // The service is told to stop through this action string rather than through stopService.
        ig.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        activity.startService(ig);
        activity.finish();
        dialog1.cancel();
    }
}
