// Stand-in for two obfuscated helpers: the ads initialiser, which hands on to MobileAds, and a log line.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import c.b.b.c.a.q.b_2;
import c.b.b.c.a.q.c_2;

public class a_2 {
    public static void a(Context context, final c_2 listener) {
        MobileAds.initialize(context, status -> listener.a((b_2) status));
    }

    public static void a(String tag, String message) {
        Log.v(tag, message);
    }
}
