// Stand-in for androidx.appcompat's AlertDialog under the obfuscated name b.b.k.k; it hands on to androidx.appcompat.app.AlertDialog.
package b.b.k;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

public class k {
    public final AlertController d = new AlertController();
    public final AlertDialog e;

    public k(AlertDialog dialog) {
        e = dialog;
    }

    public void show() {
        if (d.h != null) {
            e.setView(d.h);
        }
        e.show();
    }

    public void cancel() {
        e.cancel();
    }

    /** Builder; a holds its parameters. */
    public static class a_2 {
        public final b a = new b();
        public final AlertDialog.Builder c;

        public a_2(Context context) {
            c = new AlertDialog.Builder(context);
        }

        public a_2 a(CharSequence message) {
            c.setMessage(message);
            return this;
        }

        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            c.setPositiveButton(text, listener);
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            c.setNegativeButton(text, listener);
            return this;
        }

        public k a() {
            c.setCancelable(a.r);
            return new k(c.create());
        }
    }

    /** The builder's parameters: r is the cancelable flag. */
    public static class b {
        public boolean r = true;
    }
}
