// Stand-in for the store's InstallReferrerStateListener: the setup outcome (0 connected, 1 service unavailable),
// or a lost connection.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
