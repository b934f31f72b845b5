/*
 * Button handler for musjngrp's disconnect dialog: a click only cancels that dialog, so the join
 * screen and its musjnforg service keep running.
 */
package app.ui.dialogs;

import android.content.DialogInterface;

import com.zenrozo.musicgroup.musjngrp;

/**
 * Closes the disconnect dialog and stays on the join screen.
 */
public class CancelOnDisconnectListener implements DialogInterface.OnClickListener {
    public final musjngrp activity;

    public CancelOnDisconnectListener(musjngrp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        dialog1.cancel();
    }
}
