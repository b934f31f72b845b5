// Stand-in for Play services' task executors under an obfuscated name: a runs on the main thread.
package c.b.b.c.l;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class f {
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
