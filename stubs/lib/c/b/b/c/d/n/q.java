// Stand-in for Play services' result-to-task bridge under an obfuscated name.
package c.b.b.c.d.n;

import c.b.b.c.d.m.b_2;
import c.b.b.c.d.m.h;
import c.b.b.c.l.d;
import c.b.b.c.l.p;

import com.google.android.gms.common.api.Status;

public class q {
    public static <T> d<T> a(Status result, T response) {
        if (result.a == 0) {
            return new p<>(response, null);
        }
        return new p<>(null, result.b() ? new h(result) : new b_2(result));
    }
}
