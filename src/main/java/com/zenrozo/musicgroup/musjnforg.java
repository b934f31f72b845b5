/*
 * Runs as an Android service that finds nearby Wi-Fi Direct group owners, connects to one picked
 * by index, receives a song over TCP and plays or stops it when UDP packets arrive. startNetwork
 * resets the shared static flags, builds five worker threads and starts only pollThread, which
 * every three seconds posts managePeers to the main thread; each call moves discovery, the peer
 * list and the connect request one step forward. When the connection broadcast reports a link
 * after a successful connect, the receiver starts the ping, file, play and stop threads. The play
 * and stop listeners wait for fileReceived, and stopNetwork lowers the loop flags, closes sockets,
 * releases the player and deletes the song.
 */
package com.zenrozo.musicgroup;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

// Service that joins a Wi-Fi Direct group, receives a song and plays/stops it on command
public class musjnforg extends Service {
    /***********************
     *String constants
     ***********************/
    public static String connectedDeviceName = "";

    /***********************
     *Thread safe integers
     ***********************/
    //Controls whether the connection has been made and socket communications can start..
    public static AtomicInteger handshakeState = new AtomicInteger(0);// = 0 : Waiting for connection to be established.
    // = 1 : Connection established and streaming can start
    // = 2 : Socket communications should be stopped. The service is stopping.

    public static AtomicInteger playbackState = new AtomicInteger(0); // = 0 : Not playing song
                                                                      // = 1 : Playing song

    public static AtomicInteger errorFlag = new AtomicInteger(0);     // = 1 : A thread has encountered an error
                                                                      // = 0 : No thread has encountered an error

    /****************************************
     *Integer flags used outside this service
     *Non-thread-safe but no harm
     ****************************************/
    public static int connectionState = 0; // 0 => not connected
                                           // 1 => connected
                                           // 2 => disconnected
    public static int peerListReady = 0; // 1 => ready
    /**
     * managePeers tries to connect only while this is 1. The connection callback raises it to 2
     * once the group owner address is known, which ends both connect branches in managePeers.
     */
    public static int connectRequested = 0; // 1 => requested, 2 => connection established
    /**
     * Set only by a successful discoverPeers callback, and it gates the one-time requestPeers
     * call.
     */
    public static int discoveryReady = 0; // 1 => ready
    /**
     * Set by either discoverPeers callback, so discoverPeers is requested again on every poll
     * until one of them has run. stopNetwork reads it to decide whether to stop discovery.
     */
    public static int discoveryStarted = 0; // 1 => started
    /**
     * Alternates while a connect is pending. If poll 1 connects and onSuccess sets 1, poll 2 takes
     * the else branch and resets it to 0, and poll 3 connects again. A connect is therefore
     * reissued every other poll until connectRequested becomes 2.
     */
    public static int connectSucceeded = 0;   // 1 => connected
    /**
     * Code 4 is written only on the first successful connect, while connectState is still 0.
     */
    public static int statusCode = 0; // 1 => discovery ok
                                      // 2 => discovery not ok
                                      // 3 => No nearby devices found
                                      // 4 => connection pending

    public static int selectedIndex = 0; // index into groupOwners of the device to connect to

    /*****************
     *ArrayLists
     *****************/
    public static ArrayList<WifiP2pDevice> groupOwners = new ArrayList<>();
    /**
     * Filled from groupOwners, but owners with a null name are skipped. Positions therefore match
     * groupOwners only while every owner has a name. When no peer is found, it holds a single
     * placeholder string and groupOwners stays empty.
     */
    public static ArrayList<String> deviceNames = new ArrayList<>();


    public WifiManager wifiManager;
    public MediaPlayer mediaPlayer;
    public WifiP2pManager p2pManager;
    public WifiP2pManager.Channel p2pChannel;
    /**
     * Resolved once by pingThread from groupOwnerAddress before its loop starts, so later address
     * changes are not seen by that loop.
     */
    public InetAddress remoteAddress;

    /**
     * Taken from groupOwners at selectedIndex when a connect is issued. Its name is copied to
     * connectedDeviceName when the connection comes up.
     */
    public WifiP2pDevice selectedDevice;
    public WifiP2pDevice currentPeer; // Used as temporary placeholder for peer devices
    public WifiP2pDevice ownerDevice; // used in checking for groupOwners
    /**
     * These four are fields rather than locals so stopNetwork, on another thread, can close them;
     * closing the server socket makes a blocked accept throw.
     */
    public ServerSocket serverSocket;
    public Socket clientSocket;
    public InputStream inputStream;
    public OutputStream outputStream;

    // posted to the main thread every 3 seconds by pollThread
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the looper the handler is bound to, so managePeers and the P2P callbacks
            // share one thread.
            managePeers();
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that creates the service, and
     * pollThread posts pollTask here.
     */
    public Handler handler = new Handler();

    /*--------------------
     *Integer flags
     *--------------------*/
    public int wifiDisconnected = 0;   // flag to remember whether wifi has been disconnected.
                                        // 1 = disconnected
                                        // 0 = en-route to disconnect or not started to disconnect
    public int disconnectAttempts = 0; //Used to limit disconnect attempts to 6.

    /*---------------------
     *Boolean flags
     *---------------------*/
    public volatile boolean fileServerRunning = true;
    /**
     * Read on every loop pass by playThread and stopThread. They are volatile so the false written
     * by stopNetwork is seen there.
     */
    public volatile boolean playListening = true;
    public volatile boolean stopListening = true;


    /**
     * Written by the connection-info callback and read by pingThread, hence volatile. It stays
     * empty until a connection is reported.
     */
    public volatile String groupOwnerAddress = "";

    //UDP sockets for the handshake and the play/stop commands
    public DatagramSocket sendSocket = null;
    /**
     * receiveSocket is bound to local port 9473 to catch the handshake reply, while sendSocket
     * uses any free port.
     */
    public DatagramSocket receiveSocket = null;
    public DatagramSocket playSocket = null;
    public DatagramSocket stopSocket = null;

    /**
     * Marks that the listener thread has already bound its socket, so later loop passes reuse it
     * instead of binding the port again. stopNetwork checks it before closing.
     */
    public volatile int playSocketOpen = 0;
    public volatile int stopSocketOpen = 0;

    /**
     * Refilled from scratch on each peer-list callback.
     */
    public ArrayList<WifiP2pDevice> peerDevices = new ArrayList<>();

    /**
     * Becomes 1 on the first successful connect and is not reset anywhere in this code. It gates
     * the receiver, cancelConnect and turning Wi-Fi off.
     */
    public AtomicInteger connectState = new AtomicInteger(0); // like flag, but thread-safety is necessary
    /**
     * Set to 1 after a whole file is written and its streams are closed. Until then the play and
     * stop loops skip their socket work.
     */
    public AtomicInteger fileReceived = new AtomicInteger(0); // like flag, but thread-safety is necessary

    //Threads used in this service
    public Thread pollThread = null;
    /**
     * Created in startNetwork but started only by the connection callback. stopNetwork interrupts
     * them and sets them to null so the next start builds fresh Thread objects.
     */
    public Thread pingThread = null;
    public Thread fileThread = null;
    public Thread playThread = null;
    public Thread stopThread = null;


    //context reference objects
    public ConnectivityManager connectivityManager = null;

    /**
     * Guards unregisterReceiver, which throws if the receiver is not registered.
     */
    public boolean receiverRegistered = false;
    /*************************
     *Broadcast receiver
     ************************/
    public BroadcastReceiver connectionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction ();

            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals (action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra (WifiP2pManager.EXTRA_NETWORK_INFO);

                // connectState 1 means this service's own connect succeeded, so connection
                // broadcasts before that are ignored.
                if (networkInfo.isConnected () && connectState.get() == 1){

                    // The answer arrives asynchronously on the channel's looper, which is the main
                    // looper.
                    p2pManager.requestConnectionInfo (p2pChannel, new WifiP2pManager.ConnectionInfoListener (){

                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            try {
                                // If no group has formed, groupOwnerAddress can be null;
                                // getHostAddress then throws, and the catch below sets errorFlag.
                                InetAddress groupOwnerInetAddress = info.groupOwnerAddress;
                                groupOwnerAddress = groupOwnerInetAddress.getHostAddress ();
                                // connectionState 0 ensures the worker threads are started once
                                // per session. Later connected broadcasts only refresh the
                                // address.
                                if (connectionState == 0) {

                                    connectRequested = 2;
                                    connectionState = 1;
                                    connectedDeviceName = selectedDevice.deviceName;

                                    // The address is already stored before pingThread starts,
                                    // which it needs for its first ping. A Thread object can be
                                    // started only once, so a second start throws and is recorded
                                    // as an error.
                                    try {
                                        pingThread.start ();
                                        fileThread.start ();
                                        playThread.start ();
                                        stopThread.start ();
                                    } catch (IllegalThreadStateException ignored) {
                                        errorFlag.set (1);
                                    }
                                }
                            } catch (NullPointerException e){
                                errorFlag.set (1);
                            }
                        }
                    });
                } else if (connectState.get() == 1 && connectionState == 1){
                    // A lost link after connecting is only recorded as state 2; the worker threads
                    // keep running.
                    connectionState = 2;
                }
            }

        }
    };

    /**********************************
     *Overridden service methods
     **********************************/
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent, which is ignored here.
        if (intent != null) {
            try {
                String action = intent.getAction ();
                // A switch on a null action throws NullPointerException, which the catch swallows,
                // so an intent without an action does nothing. Unknown actions fall through
                // silently.
                switch (action) {
                    case "ACTION_START_FOREGROUND_SERVICE":
                        startNetwork ();
                        break;
                    case "ACTION_STOP_FOREGROUND_SERVICE":
                        stopNetwork ();
                        break;
                }
            } catch (NullPointerException ignored){
            }
        }
        // Returns the default start mode from Service.
        return super.onStartCommand (intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task runs the full teardown.
        stopNetwork();
        super.onTaskRemoved(rootIntent);
    }

    /**********************************
     *Custom methods
     **********************************/

    public final void startNetwork () {
        handshakeState.set (0); // reset handshakeState in case of restart
        playbackState.set (0);
        errorFlag.set (0);
        connectedDeviceName = "";

        // These fields are static and outlive a service instance, so a restart must clear them to
        // begin again from discovery.
        connectionState = 0;
        peerListReady = 0;
        connectRequested = 0;
        discoveryReady = 0;
        discoveryStarted = 0;
        connectSucceeded = 0;
        statusCode = 0;
        selectedIndex = 0;
        // Cleared so a previous session's owners and names are not offered again.
        groupOwners.clear ();
        deviceNames.clear ();



        //instantiate wifiManager
        wifiManager = (WifiManager) getApplicationContext ().getSystemService (WIFI_SERVICE);
        try {
            connectivityManager = (ConnectivityManager) getSystemService (CONNECTIVITY_SERVICE);
        } catch (NullPointerException ignored){
        }

        p2pManager = (WifiP2pManager) getSystemService (Context.WIFI_P2P_SERVICE);
        // With the main looper, every P2P callback runs on the same thread as managePeers and the
        // receiver. A null channel listener means channel loss is not reported.
        p2pChannel = p2pManager.initialize (this, getMainLooper (), null);

        // Threads are built only when null. stopNetwork nulls them, so each start after a stop
        // gets new ones.
        if (pingThread == null) { //=> Runs ping loop to check for availability of connection
            pingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendSocket = new DatagramSocket ();
                        // Pings go out to port 8614 on the group owner, and replies are expected
                        // on local port 9473.
                        receiveSocket = new DatagramSocket (9473);
                        // short timeout so the loop keeps pinging when no response arrives
                        receiveSocket.setSoTimeout (500);
                        // Reply contents are never read; any datagram counts.
                        byte[ ] receiveBuffer = new byte [1024];
                        // With no usable address, pings go to the fixed address below.
                        if (groupOwnerAddress.matches("0.0.0.0") || groupOwnerAddress.matches("")) {
                            groupOwnerAddress = "192.168.49.1";
                        }
                        remoteAddress = InetAddress.getByName (groupOwnerAddress);
                        byte[ ] sendData = ("groupie").getBytes ();
                    // Each pass sends one ping and then waits up to 500 ms, so roughly two pings a
                    // second go out. The loop ends when a reply arrives or when stopNetwork sets
                    // state 2.
                    while (handshakeState.get() == 0) {
                        try {
                            DatagramPacket sendPacket = new DatagramPacket (sendData, sendData.length, remoteAddress, 8614);
                            sendSocket.send (sendPacket);

                            try {
                                DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                                receiveSocket.receive(receivePacket);
                                // Neither the sender nor the contents are checked; the first
                                // datagram on 9473 completes the handshake.
                                handshakeState.set(1);
                            } catch (SocketTimeoutException ignored) {
                                //no response yet, ping again
                            }

                        } catch (IOException | NullPointerException | OutOfMemoryError ignored) {
                            // the server is not reachable yet, just try again
                        }
                    }

                    } catch (IOException ignored) {

                    } catch (NullPointerException | OutOfMemoryError e){
                        errorFlag.set (1);
                    }
                }
            });
        }

        if (fileThread == null){ //=> Waits for file to be received
            fileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass handles one transfer. After a file is saved, the loop binds port
                    // 9517 again and waits for the next file, which replaces the song.
                    while (fileServerRunning){
                        try {
                            File dirs = new File (Environment.getExternalStorageDirectory ()
                                    + "/Music Group/tempmusic/");
                            if (!dirs.exists ()){
                                dirs.mkdirs ();
                            }
                            // A new server socket is opened for each transfer and closed
                            // afterwards, so the port is free on the next pass.
                            serverSocket= new ServerSocket (9517);


                            // Blocks until the sender connects. If stopNetwork closes the socket,
                            // accept throws, and the lowered flag then ends the loop.
                            clientSocket = serverSocket.accept ();

                            //bass, clear garam yo file system bata
                            File oldSong = new File (Environment.getExternalStorageDirectory ()
                                    + "/Music Group/tempmusic/mysong.mp3");
                            // Deleting first means the new song never mixes with bytes of the old
                            // one.
                            if (oldSong.exists ()){
                                oldSong.delete();
                            }

                            File file = new File(Environment.getExternalStorageDirectory ()
                                    + "/Music Group/tempmusic/mysong.mp3");
                            if (!file.exists()){
                                file.createNewFile();
                            }
                            inputStream = clientSocket.getInputStream();
                            outputStream = new FileOutputStream (file);
                            byte buffer[]=new byte [20480000];
                            int read;
                            // read returns -1 once the sender closes its side, which ends the
                            // copy. The file is exactly the bytes sent.
                            while ((read=inputStream.read(buffer))>0)
                            {
                                outputStream.write(buffer,0,read);
                            }
                            outputStream.close ();
                            outputStream = null;
                            inputStream.close ();
                            inputStream = null;
                            clientSocket.close ();
                            clientSocket = null;
                            serverSocket.close ();
                            serverSocket = null;
                            // Set only after the streams and sockets are closed. It is not cleared
                            // for later transfers.
                            fileReceived.set (1);
                        } catch (IOException ignored) {
                            // a transfer cut off midway closes what it opened, so the port is free for the next one
                            try {
                                if (outputStream != null) outputStream.close ();
                                if (clientSocket != null) clientSocket.close ();
                                if (serverSocket != null) serverSocket.close ();
                            } catch (IOException alsoIgnored) {
                            }
                        } catch (NullPointerException | OutOfMemoryError e) {
                            // Unexpected errors are recorded and the loop tries again.
                            errorFlag.set (1);
                        }
                    }
                }
            });
        }

        if (playThread == null) { //=> Listens for play packets from network and starts playback.
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(playListening) {
                        // Before the first file arrives, this check repeats continuously with no
                        // pause.
                        if (fileReceived.get() == 1) { //if file receiving is fully done
                            try {
                                byte[] receivebuffer = new byte[1024];
                                if (playSocketOpen == 0) {
                                    // Bound once to port 9188 and kept open across commands.
                                    playSocket = new DatagramSocket(9188);
                                    playSocketOpen = 1;
                                }
                                DatagramPacket receivepacket = new DatagramPacket(receivebuffer, receivebuffer.length);
                                // Any datagram is a play command; its contents are ignored.
                                playSocket.receive(receivepacket); //wait for command
                                // Packets that arrive while a song is playing are ignored. No
                                // completion listener is set, so the state stays 1 after the song
                                // ends until a stop packet arrives.
                                if (playbackState.get() == 0) {
                                    // MediaPlayer.create prepares the player and returns null on
                                    // failure. setLooping then throws, the catch swallows it, and
                                    // playbackState stays 0.
                                    mediaPlayer = MediaPlayer.create(musjnforg.this,
                                            Uri.parse(Environment.getExternalStorageDirectory()
                                                    + "/Music Group/tempmusic/mysong.mp3"));
                                    mediaPlayer.setLooping(false);
                                    mediaPlayer.start();
                                    playbackState.set (1);
                                }
                            } catch (IOException | NullPointerException | OutOfMemoryError ignored) {

                            }
                        }
                    }

                }
            });
        }

        if (stopThread == null){
            stopThread = new Thread(new Runnable() { //=> Listens for stop packets from network and stops playback.
                @Override
                public void run() {
                    while(stopListening) {
                        if (fileReceived.get() == 1) { //if file receiving is fully done
                            try {
                                byte[] receivebuffer = new byte[1024];
                                if (stopSocketOpen == 0) {
                                    // Bound once to port 9288 and kept open across commands.
                                    stopSocket = new DatagramSocket(9288);
                                    stopSocketOpen = 1;
                                }
                                DatagramPacket receivepacket = new DatagramPacket(receivebuffer, receivebuffer.length);
                                stopSocket.receive(receivepacket); //wait for command
                                // Stop packets are ignored unless a song is playing. The player is
                                // released and nulled so the next play command creates a fresh
                                // one.
                                if (playbackState.get() == 1) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    playbackState.set (0);
                                }
                            } catch (IOException | NullPointerException | OutOfMemoryError ignored) {

                            }
                        }
                    }
                }
            });
        }

        // This is the only thread started here, so polling begins at once. The first managePeers
        // call comes three seconds later.
        if (pollThread == null) {//=> Controls the interval of managePeers() calls
            pollThread = new Thread () {
                @Override
                public void run() {
                    try {
                        while (!Thread.currentThread ().isInterrupted ()) {

                            try {
                                Thread.sleep(3000);
                                handler.post(pollTask);
                            } catch (InterruptedException ignored) {
                                // Interrupting during sleep clears the flag, so it is set again
                                // here to end the while loop.
                                Thread.currentThread ().interrupt ();
                            } catch (Exception ignored){

                            }
                        }
                    }catch (NullPointerException e){
                        errorFlag.set (1);
                    }
                }
            };
            pollThread.start ();
        }
        // register receiver
        IntentFilter p2pIntentFilter = new IntentFilter();
        p2pIntentFilter.addAction (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        registerReceiver (connectionReceiver, p2pIntentFilter);
        receiverRegistered = true;
    }

    public final void stopNetwork(){

        try {
            // Set first so the ping loop ends even though its sockets are closed below and its
            // receive calls start throwing.
            handshakeState.set (2);
            // Interrupting does not unblock DatagramSocket.receive or ServerSocket.accept.
            // Lowering these flags and closing the sockets below is what ends those loops.
            fileServerRunning = false;
            playListening = false;
            stopListening = false;
            if (stopThread != null) {
                stopThread.interrupt ();
                stopThread = null;
            }
            if (playThread != null){
                playThread.interrupt ();
                playThread = null;
            }
            if (fileThread != null){
                fileThread.interrupt ();
                fileThread = null;
            }
            if (pingThread != null){
                pingThread.interrupt ();
                pingThread = null;
            }
            if (pollThread != null){
                pollThread.interrupt ();
                pollThread = null;
            }

            // Closing the sockets makes the blocked receive calls in the play and stop threads
            // throw, so they can see their lowered flags.
            if (stopSocketOpen == 1 && stopSocket != null){
                try {
                    stopSocket.close ();
                } catch (Exception ignored){

                }
            }

            if (playSocketOpen == 1 && playSocket != null){
                try {
                    playSocket.close ();
                } catch (Exception ignored){

                }
            }


            // stop can throw IllegalStateException if the player is in the wrong state; the state
            // flag is reset either way.
            if (mediaPlayer != null){
                try {
                    mediaPlayer.stop ();
                    mediaPlayer.release ();
                    mediaPlayer = null;
                } catch (IllegalStateException ignored){

                }
                playbackState.set (0);
            }

            if (receiverRegistered){
                // Stops further connection broadcasts from starting threads or changing state.
                unregisterReceiver (connectionReceiver);
                receiverRegistered = false;
            }

            //clear up sockets n streams
            if (sendSocket != null) {
                try {
                    // Closing this socket ends any receive still waiting in pingThread.
                    sendSocket.close ();
                } catch (Exception ignored){

                }
            }

            if (receiveSocket != null) {
                try {
                    receiveSocket.close ();
                } catch (Exception ignored){

                }
            }
            // These close whatever the file thread left open if it was stopped mid-transfer.
            if (outputStream != null){
                try {
                    outputStream.close ();
                    outputStream = null;
                } catch (IOException ignored){

                }
            }
            if (inputStream != null){
                try {
                    inputStream.close ();
                    inputStream = null;
                } catch (IOException ignored){

                }
            }
            if (clientSocket != null){
                try {
                    clientSocket.close ();
                } catch (Exception ignored){

                }
            }
            if (serverSocket != null){
                try {
                    serverSocket.close ();
                } catch (Exception ignored){

                }
            }

            // stop discovering and cancel connection
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Discovery is stopped only if a discoverPeers callback ran in this session.
                if (discoveryStarted == 1){
                    p2pManager.stopPeerDiscovery (p2pChannel, null);
                }
            }
            // Both the connect cancel and the Wi-Fi switch-off depend on connectState, so they
            // happen only if a connect succeeded in this service.
            if (connectState.get() == 1) p2pManager.cancelConnect (p2pChannel, null);

            // turn off wifi if a connection was made
            if (connectState.get() == 1 && wifiManager.isWifiEnabled ()){
                wifiManager.setWifiEnabled (false);
            }

            // Delete song to save space
            File dirs = new File (Environment.getExternalStorageDirectory ()
                    + "/Music Group/tempmusic/mysong.mp3");
            // The received song is removed on every stop.
            if (dirs.exists ()){
                dirs.delete ();
            }
        } catch (NullPointerException ignored) {

        }

        // This runs outside the try, so the service stops even when a null field, such as
        // p2pManager before any start, cuts the teardown short.
        stopSelf();
    }

    /**
     * Each call does at most one step of each stage: start discovery, fetch peers once, issue or
     * reset a connect, and try one Wi-Fi disconnect.
     */
    public final void managePeers(){

        if (discoveryStarted == 0) {
            p2pManager.discoverPeers (p2pChannel, new WifiP2pManager.ActionListener (){

                @Override
                public void onSuccess() {
                    //Discovery worked, we can now request the peer list
                    statusCode = 1;
                    discoveryReady = 1;
                    discoveryStarted = 1;
                }

                @Override
                public void onFailure(int reason) {
                    //Discovery didn't work
                    statusCode = 2;
                    discoveryStarted = 1;
                }
            });
        }

        // peerListReady is reset only by startNetwork, so the peer list is fetched once per
        // session after discovery succeeds.
        if (discoveryReady == 1 && peerListReady == 0) {
            //retrieve peer list
            p2pManager.requestPeers (p2pChannel, new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peers) {

                    deviceNames.clear ();
                    peerDevices.clear();
                    peerDevices.addAll (peers.getDeviceList ());
                    groupOwners.clear ();

                    // Only peers that report themselves as group owners are kept as connect
                    // targets.
                    if (!peerDevices.isEmpty()) {
                        for (int i = 0; i < peerDevices.size (); i++) {
                            currentPeer = peerDevices.get (i);
                            if (currentPeer.isGroupOwner ()) {
                                groupOwners.add (peerDevices.get (i));    //add to group owner if the peer is the group owner
                            }
                        }

                        for (int k=0; k < groupOwners.size (); k++) {
                            ownerDevice = groupOwners.get (k);
                            String deviceName = ownerDevice.deviceName;
                            if (deviceName != null) {
                                deviceNames.add (deviceName);
                            }
                        }
                    } else {

                        // Adds a placeholder name with no matching entry in groupOwners and sets
                        // status 3.
                        deviceNames.add (getString (R.string.nodevfou));
                        statusCode = 3;
                    }
                    // Set even when no peers were found, so an empty list is not fetched again.
                    peerListReady = 1;
                }

            });
        }

        // if connection was requested, connect to the selected group owner; otherwise reset so it can be retried

        if (connectSucceeded == 0 && connectRequested == 1) {
            // selectedIndex must be a valid index into groupOwners, otherwise get throws.
            selectedDevice = groupOwners.get (selectedIndex);


            WifiP2pConfig config = new WifiP2pConfig ();
            config.deviceAddress = selectedDevice.deviceAddress;
            // Uses WPS push-button setup, so no PIN is exchanged.
            config.wps.setup = WpsInfo.PBC;

            p2pManager.connect (p2pChannel, config, new WifiP2pManager.ActionListener (){

                @Override
                public void onSuccess() {
                    if (connectState.get() == 0){
                        statusCode = 4;
                    }
                    connectSucceeded = 1;
                    connectState.set (1);
                }

                // A failure leaves connectSucceeded at 0, so the next poll tries again.
                @Override
                public void onFailure(int reason) {
                }
            });

        } else if (connectRequested == 1){
            connectSucceeded = 0;
        }

        //To check if wifi has already been disconnected or not && disconnect wifi
        if (wifiDisconnected == 0 && disconnectAttempts < 6 && connectivityManager != null){
            disconnectAttempts++;
            try {
                // getNetworkInfo can return null; the resulting exception is caught and that
                // attempt still counts.
                NetworkInfo wifi = connectivityManager.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
                if (wifi.isConnected ()) {
                    wifiDisconnected = 1;
                    wifiManager.disconnect ();
                }
            } catch (NullPointerException ignored){
            }
        }

    }



}
