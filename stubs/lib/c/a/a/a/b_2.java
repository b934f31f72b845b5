// Stand-in for the store's install-referrer client under an obfuscated name. It binds the store's referrer
// service with connection d and reports the outcome; a_5 is the state (0 disconnected, 1 connecting,
// 2 connected, 3 closed), b the context, c_4 the bound service.
package c.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class b_2 extends a_2 {
    public int a_5;
    public final Context b;
    public ServiceConnection d;
    public IBinder c_4;

    public b_2(Context context) {
        b = context.getApplicationContext();
    }

    @Override
    public void a(final c_2 listener) {
        a_5 = 1;
        d = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                c_4 = service;
                a_5 = service == null ? 0 : 2;
                listener.a(service == null ? 1 : 0);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                c_4 = null;
                a_5 = 0;
                listener.a();
            }
        };
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        intent.setComponent(new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
        if (!b.bindService(intent, d, Context.BIND_AUTO_CREATE)) {
            a_5 = 0;
            d = null;
            listener.a(1);
        }
    }
}
