// Stand-in for the support library's ActionBar under the obfuscated name a; it hands on to the framework's action bar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    public final ActionBar b;

    public a(ActionBar bar) {
        b = bar;
    }

    public void a(boolean showHome) {
        b.setDisplayShowHomeEnabled(showHome);
    }

    public void a(int icon) {
        b.setIcon(icon);
    }
}
