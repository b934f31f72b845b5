// Stand-in for the support library's AppCompatActivity under the obfuscated name c: an activity whose g() gives its action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class c extends Activity {
    public a g() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }
}
