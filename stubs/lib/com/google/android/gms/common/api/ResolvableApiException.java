// Stand-in for Play services' ResolvableApiException: a failure that the user can resolve with its status's intent.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
    public final Status status;

    public ResolvableApiException(Status status) {
        super("status " + status.statusCode);
        this.status = status;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (status.hasResolution()) {
            activity.startIntentSenderForResult(status.getResolution().getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
