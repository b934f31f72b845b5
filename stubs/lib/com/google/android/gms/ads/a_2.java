// Stand-in for Google Mobile Ads' ad listener under an obfuscated name: c() is called when the ad closes.
package com.google.android.gms.ads;

public abstract class a_2 {
    public abstract void c();
}
