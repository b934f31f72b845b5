// Stand-in for Play services' ResolvableApiException under an obfuscated name: a failure that the user can resolve.
package c.b.b.c.d.m;

import com.google.android.gms.common.api.Status;

public class h extends b_2 {
    public h(Status status) {
        super(status);
    }
}
