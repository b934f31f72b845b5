// Stand-in for Play services' Task under an obfuscated name.
package c.b.b.c.l;

import android.app.Activity;

public abstract class d<T> {
    /** Adds a success listener that stays bound to the activity. */
    public abstract d<T> a(Activity activity, b_2<? super T> listener);
}
