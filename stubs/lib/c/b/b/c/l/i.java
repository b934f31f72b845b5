// Stand-in for Play services' task completion listener under an obfuscated name: on its executor it hands a
// failure to its failure listener, or a result to its success listener. Once bound to an activity, it stays
// silent after that activity finishes.
package c.b.b.c.l;

import android.app.Activity;

import java.util.concurrent.Executor;

public class i<T> {
    public final Executor a;
    public final a_2 b;
    public final b_2<? super T> d;
    public Activity c;

    public i(Executor executor, a_2 failureListener) {
        a = executor;
        b = failureListener;
        d = null;
    }

    public i(Executor executor, b_2<? super T> successListener) {
        a = executor;
        b = null;
        d = successListener;
    }

    public void a(final p<T> task) {
        a.execute(() -> {
            if (c != null && c.isFinishing()) {
                return;
            }
            if (task.h != null) {
                if (b != null) {
                    b.a(task.h);
                }
            } else if (d != null) {
                d.a(task.g);
            }
        });
    }
}
