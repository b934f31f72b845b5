// Stand-in for androidx.appcompat's AlertController, as b.b.k.k uses it: it holds the dialog's custom view.
package androidx.appcompat.app;

import android.view.View;

public class AlertController {
    /** The custom view that the dialog shows. */
    public View h;
    public int i;
    public boolean n;

    public void a(View view) {
        h = view;
        i = 0;
        n = false;
    }
}
