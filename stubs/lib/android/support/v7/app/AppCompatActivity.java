// Stand-in for the support library's AppCompatActivity: an activity that gives its action bar.
package android.support.v7.app;

import android.app.Activity;

/**
 * This stub extends plain Activity and accepts any theme, whereas AppCompatActivity throws
 * IllegalStateException without a Theme.AppCompat theme.
 */
public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
