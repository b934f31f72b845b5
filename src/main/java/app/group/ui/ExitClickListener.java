/*
 * Positive button of muscrtgrp's exit dialog. It writes the screen's savedVolume back to the music
 * stream and clears audioManager, fields the screen shares with its other exit paths. It then asks
 * muscrtforg to stop, finishes the screen and closes the dialog.
 */
package app.group.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;

import com.zenrozo.musicgroup.muscrtforg;
import com.zenrozo.musicgroup.muscrtgrp;

/**
 * Leaves the host screen: puts the saved music volume back once, stops muscrtforg and finishes the
 * screen.
 */
public class ExitClickListener implements DialogInterface.OnClickListener {
    public final muscrtgrp activity;

    public ExitClickListener(muscrtgrp activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        // audioManager is nulled after restoring, so the volume saved in onCreate is written back
        // at most once.
        if(activity.audioManager != null) {
            // Flag 0 sets the level without showing the system volume panel.
            activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.savedVolume, 0);
            activity.audioManager = null;
        }

        Intent serviceIntent = new Intent(activity, muscrtforg.class);
        // startService delivers this intent to muscrtforg's onStartCommand, where the action
        // string selects the stop path.
        serviceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        activity.startService(serviceIntent);
        activity.finish();
        dialogInterface.cancel();
    }
}
