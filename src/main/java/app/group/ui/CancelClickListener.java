/*
 * Button handler for muscrtgrp's exit dialog: a click cancels the dialog and does nothing else, so
 * the screen and its service keep running.
 */
package app.group.ui;

import android.content.DialogInterface;

import com.zenrozo.musicgroup.muscrtgrp;

/**
 * Closes the host screen's exit dialog and stays in the group.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public final muscrtgrp activity;

    public CancelClickListener(muscrtgrp activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
