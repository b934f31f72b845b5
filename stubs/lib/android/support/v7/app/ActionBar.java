// Stand-in for the support library's ActionBar; it hands on to the framework's action bar.
package android.support.v7.app;

public class ActionBar {
    public final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setIcon(int icon) {
        bar.setIcon(icon);
    }
}
