// Stand-in for the Wi-Fi Direct radio, a device: a Robolectric shadow that adds to the built-in
// ShadowWifiP2pManager the calls it lacks. Discovery and cancel answer success; requestPeers answers
// with the devices in range, which a test fills; connect also does what the system does when the group
// forms, with the group owner's address taken from the setting musicgroup.groupOwnerAddress (this
// machine's loopback by default).
package wifidirect;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

@Implements(WifiP2pManager.class)
public class ShadowWifiP2pRadio extends ShadowWifiP2pManager {
    /** The devices in range, as requestPeers reports them. */
    public static final ArrayList<WifiP2pDevice> devicesInRange = new ArrayList<>();

    /** Puts a device in range. */
    public static void addDevice(String name, String address, boolean groupOwner) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = groupOwner ? WifiP2pDevice.CONNECTED : WifiP2pDevice.AVAILABLE;
        device.groupCapability = groupOwner ? 0x01 : 0;
        devicesInRange.add(device);
    }

    /** Takes every device out of range; tests call it before each run, as Robolectric resets only its own shadows. */
    public static void reset() {
        ShadowWifiP2pManager.reset();
        devicesInRange.clear();
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static void succeed(WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            answer(listener::onSuccess);
        }
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // Always reports success, posted to the main looper, without searching; the real manager
        // can report failure through onFailure.
        succeed(listener);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList peers = new WifiP2pDeviceList(new ArrayList<>(devicesInRange));
        answer(() -> listener.onPeersAvailable(peers));
    }

    @Override
    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        super.connect(channel, config, listener);
        WifiP2pInfo info = new WifiP2pInfo();
        // Unlike the real system, which broadcasts only once a group actually forms, every connect
        // here forms a group at once, with this device never the group owner, and sends the
        // connection-changed broadcast straight away.
        info.groupFormed = true;
        info.isGroupOwner = false;
        try {
            info.groupOwnerAddress = InetAddress.getByName(System.getProperty("musicgroup.groupOwnerAddress", "127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        setConnectionInfo(channel, info);
        Intent formed = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        formed.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(formed);
    }
}
