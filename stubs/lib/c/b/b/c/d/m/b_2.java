// Stand-in for Play services' ApiException under an obfuscated name; b is the failed status.
package c.b.b.c.d.m;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {
    public final Status b;

    public b_2(Status status) {
        super("status " + status.a);
        b = status;
    }
}
