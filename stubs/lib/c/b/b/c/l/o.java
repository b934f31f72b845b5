// Stand-in for Play services' task listener queue under an obfuscated name.
package c.b.b.c.l;

import java.util.ArrayDeque;

public class o<T> {
    public final ArrayDeque<i<T>> a = new ArrayDeque<>();

    public void a(i<T> listener) {
        a.add(listener);
    }

    /** Delivers the finished task to every queued listener, once. */
    public void b(p<T> task) {
        while (!a.isEmpty()) {
            a.poll().a(task);
        }
    }
}
