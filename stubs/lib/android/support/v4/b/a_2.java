// Stand-in for the old support library's permission check, under the obfuscated name that Musicgroup calls.
package android.support.v4.b;

import android.content.Context;

public class a_2 {
    public static int a(Context context, String permission) {
        return b.g.e.a_2.a(context, permission);
    }
}
