// Stand-in for the old support library's permission request, under the obfuscated name that Musicgroup calls.
package android.support.v4.a;

import android.app.Activity;

public class a {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        b.g.d.a_2.a(activity, permissions, requestCode);
    }
}
