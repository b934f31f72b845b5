// Stand-in for Play services' API client under an obfuscated name; g is the context that it works in.
package c.b.b.c.d.m;

import android.content.Context;

public class d {
    public final Context g;

    public d(Context context) {
        g = context;
    }
}
