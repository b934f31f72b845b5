// Stand-in for Google Mobile Ads' interstitial under the obfuscated name g: a load gives a blank ad at once,
// and showing it closes it at once, telling the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    public final Context b;
    public String c;
    public a_2 d;
    public boolean e;

    public g(Context context) {
        b = context;
    }

    public void a(String adUnitId) {
        c = adUnitId;
    }

    public void a(c_2 request) {
        e = true;
    }

    public void a(a_2 listener) {
        d = listener;
    }

    public boolean a() {
        return e;
    }

    public void b() {
        if (e) {
            e = false;
            if (d != null) {
                d.c();
            }
        }
    }
}
