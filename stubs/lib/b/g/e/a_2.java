// Stand-in for the support library's permission check (ContextCompat), under the obfuscated name that musichome calls.
package b.g.e;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
