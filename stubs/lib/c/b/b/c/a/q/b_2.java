// Stand-in for Google Mobile Ads' initialisation status under an obfuscated name.
package c.b.b.c.a.q;

import com.google.android.gms.ads.initialization.InitializationStatus;

public class b_2 implements InitializationStatus {
}
