// Stand-in for the store's InstallReferrerClient. It binds the store's referrer service and reports the outcome;
// state is 0 disconnected, 1 connecting, 2 connected, 3 closed.
package com.android.installreferrer.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class InstallReferrerClient {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;

    public int state;
    public final Context context;
    public ServiceConnection connection;
    public IBinder service;

    private InstallReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * The library answers DEVELOPER_ERROR when started again while connecting or after
     * endConnection(), and answers OK at once when already connected; this stub binds anew on
     * every call.
     */
    public void startConnection(final InstallReferrerStateListener listener) {
        state = 1;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = binder;
                state = binder == null ? 0 : 2;
                listener.onInstallReferrerSetupFinished(binder == null ? SERVICE_UNAVAILABLE : OK);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                state = 0;
                listener.onInstallReferrerServiceDisconnected();
            }
        };
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        intent.setComponent(new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            state = 0;
            connection = null;
            listener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
        }
    }

    public void endConnection() {
        state = 3;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    public static class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }
}
