// Stand-in for the support library's permission request (ActivityCompat), under the obfuscated name that musichome calls.
package b.g.d;

import android.app.Activity;

public class a_2 {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
