/*
 * Button handler for musjngrp's connecting hint: clicking it cancels the dialog and changes
 * nothing else on the screen.
 */
package app.ui.dialogs;

import android.content.DialogInterface;

import com.zenrozo.musicgroup.musjngrp;

/**
 * Closes the connecting hint.
 */
public class GotItListener implements DialogInterface.OnClickListener {
    public final musjngrp activity;

    public GotItListener(musjngrp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        dialog1.cancel();
    }
}
