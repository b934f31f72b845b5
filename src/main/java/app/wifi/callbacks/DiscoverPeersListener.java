/*
 * Result callback for the host's WifiP2pManager peer discovery request. It turns the outcome into
 * muscrtforg's peerDiscoveryActive flag: 1 after success, and 0 after any failure whatever the
 * reason code.
 */
package app.wifi.callbacks;

import android.net.wifi.p2p.WifiP2pManager;

import com.zenrozo.musicgroup.muscrtforg;

/**
 * Listener of the host's peer discovery. Success records that discovery runs, so stopSession
 * stops it.
 */
public class DiscoverPeersListener implements WifiP2pManager.ActionListener {
    public final muscrtforg service;

    public DiscoverPeersListener(muscrtforg service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        service.peerDiscoveryActive = 1;
    }

    @Override
    public void onFailure(int reason) {
        service.peerDiscoveryActive = 0;
    }
}
