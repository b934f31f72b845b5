// Stand-in for Play services' LocationRequest with its obfuscated fields: b priority, c_4 interval, d fastest
// interval, e whether the fastest interval was set.
package com.google.android.gms.location;

public class LocationRequest {
    public int b = 102;
    public long c_4 = 3600000L;
    public long d = 600000L;
    public boolean e;

    public static void a(long interval) {
        if (interval < 0L) {
            throw new IllegalArgumentException("invalid interval: " + interval);
        }
    }
}
