// Stand-in for Google Mobile Ads' ad request builder under an obfuscated name; it hands on to AdRequest.Builder.
package c.b.b.c.a.d;

import com.google.android.gms.ads.AdRequest;

public class a_2 {
    public AdRequest a() {
        return new AdRequest.Builder().build();
    }
}
