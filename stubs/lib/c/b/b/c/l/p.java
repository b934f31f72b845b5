// Stand-in for Play services' task implementation under an obfuscated name: g is its result, h its failure.
package c.b.b.c.l;

import android.app.Activity;

public class p<T> extends d<T> {
    public final o<T> b = new o<>();
    public final T g;
    public final Exception h;

    public p(T result, Exception failure) {
        g = result;
        h = failure;
    }

    @Override
    public d<T> a(Activity activity, b_2<? super T> listener) {
        i<T> successListener = new i<>(f.a, listener);
        a_2.b(activity).a(successListener);
        b.a(successListener);
        e();
        return this;
    }

    /** Delivers the outcome to the queued listeners; the task is complete from its creation. */
    public void e() {
        b.b(this);
    }

    /** Binds listeners to an activity's life. */
    public static class a_2 {
        public final Activity a;

        public a_2(Activity activity) {
            a = activity;
        }

        public static a_2 b(Activity activity) {
            return new a_2(activity);
        }

        public void a(i<?> listener) {
            listener.c = a;
        }
    }
}
