// Stand-in for Play services' Status: a result code and, when the user can fix the failure, e, the intent that does.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {
    public final int a;
    public final PendingIntent e;

    public Status(int code, PendingIntent resolution) {
        a = code;
        e = resolution;
    }

    /** Whether the failure has a resolution. */
    public boolean b() {
        return e != null;
    }
}
