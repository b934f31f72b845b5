// Stand-in for Google Mobile Ads' ad request under the obfuscated name c_2; it is an AdRequest.
package com.google.android.gms.ads;

public class c_2 extends AdRequest {
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
