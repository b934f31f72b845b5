/*
 * An Android started service that hosts a Wi-Fi Direct group, gathers up to three peer devices
 * over UDP, copies the chosen audio file to each peer over TCP, plays it locally, and sends UDP
 * start and stop signals to the peers. startSession resets the shared flags, builds the worker
 * threads and asks the P2P manager for a group. Only when group creation succeeds are the
 * discovery listener and the 800 ms ticker started. The ticker posts tickTask to the main-thread
 * handler, which loads the song list, counts down, then sets runState to 1 so discovery ends and
 * the send and play threads start. Static request flags set outside this class drive those
 * threads, and stopSession clears their loop flags, closes every socket and stream, and removes
 * the group.
 */
package com.zenrozo.musicgroup;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import app.wifi.callbacks.DiscoverPeersListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class muscrtforg extends Service
{
	//Flag Variables
	public volatile static String currentFilePath = "";
	/**
	 * Set to 1 outside this class to ask the file send thread to copy currentFilePath to peer 0;
	 * that thread resets it to 0 before sending, so each request is used once.
	 */
	public volatile static int sendFlagPeer0 = 0;
	public volatile static int sendFlagPeer1 = 0;
	public volatile static int sendFlagPeer2 = 0;
	
	//Other Flags and Information
	public static int statusCode = 0;
	/**
	 * Percentage of the current track already played, recomputed on every tick while mediaPlaying
	 * is 1.
	 */
	public static int playbackProgress = 0;
	public static int songsLoaded = 0;
	/**
	 * Ticks left before discovery closes and the worker threads start; it drops by one per 800 ms
	 * tick, so 100 gives roughly 80 seconds.
	 */
	public static int countdown = 100;
	public static int firstPeerJoined = 0;
	public static int threadsStarted = 0;
	/**
	 * Set to 1 by tickTask once every connected peer's fileSent flag is up; this class never sets
	 * it back to 0 outside startSession.
	 */
	public static int nextTrackReady = 0;

	/**
	 * Only read by stopSession to decide whether to stop peer discovery; this class's own code
	 * never sets it.
	 */
	public int peerDiscoveryActive = 0;
	public int discoverTicks = 0;
	public int discoveryStarted = 0;
	public int countdownDone = 0;
	public int groupCreated = 0;
	/**
	 * Becomes 1 once a Wi-Fi connection is seen during the bounded polling in tickTask, which then
	 * stops polling.
	 */
	public int hotspotConnected = 0;
	public int connectAttempts = 0;
	public int songsScanned = 0;
	public int pollTicks = 0;
	
	//Sockets
	public DatagramSocket sendSocket;
	public DatagramSocket discoverySocket;
	/**
	 * Each play and stop socket is created lazily by its thread on first use and then reused; the
	 * matching Open flag tells stopSession which ones exist.
	 */
	public DatagramSocket playSocket0;
	public DatagramSocket stopSocket0;
	public DatagramSocket playSocket1;
	public DatagramSocket playSocket2;
	public DatagramSocket stopSocket1;
	public DatagramSocket stopSocket2;
	
	//Connection and Status Flags
	public volatile int playSocket0Open = 0;
	public volatile int playSocket1Open = 0;
	public volatile int playSocket2Open = 0;
	public volatile int stopSocket0Open = 0;
	public volatile int stopSocket1Open = 0;
	public volatile int stopSocket2Open = 0;
	/**
	 * Found marks a filled peer slot, Ready allows play and stop signals to that peer, and
	 * Connected (peers 1 and 2 only) selects which fileSent flags tickTask waits for.
	 */
	public volatile int peer0Found = 0;
	public volatile int peer0Ready = 0;
	public volatile int peer1Found = 0;
	public volatile int peer1Ready = 0;
	public volatile int peer1Connected = 0;
	public volatile int peer2Found = 0;
	public volatile int peer2Ready = 0;
	public volatile int peer2Connected = 0;
	
	//Threads
	public Thread tickerThread = null;
	public Thread peerListenThread = null;
	public Thread fileSendThread = null;
	public Thread playControlThread0 = null;
	public Thread playControlThread1 = null;
	public Thread playControlThread2 = null;
	
	//Array Lists and Arrays
	public ArrayList<String> songTitles = new ArrayList<String>();
	public ArrayList<String> songPaths = new ArrayList<String>();
	/**
	 * Static lists filled by SongLoadTask with the newest track first; index i of the title list
	 * matches index i of the path list.
	 */
	public static ArrayList<String> songTitleList = new ArrayList<>();
	public static ArrayList<String> songPathList = new ArrayList<>();
	
	public static String[] songList;
	/**
	 * Only indexes 0 to 2 are written, one per accepted peer address.
	 */
	public String peerHosts[] = new String[10];
	
	//File Variables
	public File currentFile;
	/**
	 * Kept as fields rather than locals so stopSession can close any transfer still open when the
	 * session ends.
	 */
	public Socket fileSocket0;
	public Socket fileSocket1;
	public Socket fileSocket2;
    public InputStream fileInput0;
	public OutputStream fileOutput0;
	public InputStream fileInput1;
	public OutputStream fileOutput1;
	public InputStream fileInput2;
	public OutputStream fileOutput2;
	
	//Peer Addressing Variables
	public InetAddress peerAddress0 = null;
	public InetAddress peerAddress1;
	public InetAddress peerAddress2;

	//WiFi Variables
	public WifiP2pManager p2pManager;
	public WifiP2pManager.Channel p2pChannel;
	public WifiManager wifiManager;
	
	//Media and Connection Variables
	public MediaPlayer mediaPlayer = null;
	public ConnectivityManager connectivityManager = null;

    //Thread Flow Control Flags
	public volatile boolean fileLoopRunning = true;
	/**
	 * Each worker loop runs while its flag is true; stopSession sets them false, which is what
	 * actually ends those loops, since they never check for interruption.
	 */
	public volatile boolean playLoopRunning = true;
	public volatile boolean peer1LoopRunning = true;
	public volatile boolean peer2LoopRunning = true;
	
	//Repeated Execution Control Mechanism
	public Handler handler = new Handler();
	
	//Thread Flow Control Variables
	public AtomicInteger runState = new AtomicInteger(0);
	
	//Command Flags
	public static AtomicInteger playStartRequest0 = new AtomicInteger(0);
	/**
	 * Set to 1 outside this class and reset to 0 by the matching play thread after it handles the
	 * request.
	 */
	public static AtomicInteger playStartRequest1 = new AtomicInteger(0);
	public static AtomicInteger playStartRequest2 = new AtomicInteger(0);
	public static AtomicInteger playStopRequest0 = new AtomicInteger(0);
	public static AtomicInteger playStopRequest1 = new AtomicInteger(0);
	public static AtomicInteger playStopRequest2 = new AtomicInteger(0);
	public static AtomicInteger errorFlag = new AtomicInteger(0);
	public static AtomicInteger mediaPlaying = new AtomicInteger(0);
	public static AtomicInteger fileSendRequest = new AtomicInteger(0);
	/**
	 * Each is set to 1 by the file send thread after an attempt for that peer, whether the copy
	 * succeeded or not, and cleared by tickTask.
	 */
	public AtomicInteger fileSent0 = new AtomicInteger(0);
	public AtomicInteger fileSent1 = new AtomicInteger(0);
	public AtomicInteger fileSent2 = new AtomicInteger(0);

	//Periodic Tick Task
	public Runnable tickTask = new Runnable()
	{
		// Runs on the thread that built the handler, not on the ticker thread, so these fields are
		// never touched by two ticks at once.
		@Override
		public void run()
		{
			// Peer discovery starts on the sixth tick: discoverTicks climbs from 0 to 5 over the
			// first five ticks, then discoverPeers is called once and discoveryStarted blocks
			// further calls.
			if(discoverTicks >= 5 && discoveryStarted == 0)
			{
				p2pManager.discoverPeers(p2pChannel, new DiscoverPeersListener(muscrtforg.this));

				discoveryStarted = 1;
			}
			else
			{
				if(discoveryStarted == 0)
				{
					discoverTicks++;
				}
			}

			// The check runs before the decrement, so countdown is 95 on exactly one tick, the
			// sixth, and the song scan is launched once from here.
			if(countdown == 95)
			{
				//Start a Song Loading background task
				new SongLoadTask().execute("avery");
			}

			// countdown reaches 0 after 100 decrements, so on the 101st tick runState becomes 1,
			// which ends the discovery loop, and the worker threads are started exactly once
			// because countdownDone is then set.
			if(countdown <= 0 && countdownDone == 0)
			{
				runState.set(1);

				//Set Status by Number of Peers and start the threads
				if(peer2Found == 1)
				{
					// statusCode reports the highest filled peer slot: 3 for three peers, 4 for
					// two, 5 for one, 6 for none; 1 and 2 are set by the group creation callback.
					statusCode = 3;
				}
				else if(peer1Found == 1)
				{
					statusCode = 4;
				}
				else if(peer0Found == 1)
				{
					statusCode = 5;
				}
				else
				{
					statusCode = 6;
				}

				threadsStarted = 1;

				try
				{
					// The thread fields are null after stopSession, so starting them then throws
					// NullPointerException, which is turned into errorFlag.
					fileSendThread.start();
					playControlThread0.start();
					playControlThread1.start();
					playControlThread2.start();
				}

				catch(NullPointerException eN)
				{
					errorFlag.set(1);
				}

				countdownDone = 1;
			}
			else
			{
				if(countdownDone == 0)
				{
					countdown--;
				}
			}

			//After Threads Started
			if(threadsStarted == 1)
			{
				// Only the peers actually connected are waited for: with peers 1 and 2 absent,
				// fileSent0 alone releases the next track; with only peer 2 absent, 0 and 1 are
				// needed; otherwise all three.
				if(fileSent0.get() == 1 && peer1Connected == 0 && peer2Connected == 0)
				{
					fileSent0.set(0);
					nextTrackReady = 1;
				}
				else if(fileSent0.get() == 1 && fileSent1.get() == 1 && peer2Connected == 0)
				{
					fileSent0.set(0);
					fileSent1.set(0);
					nextTrackReady = 1;
				}
				else if(fileSent0.get() == 1 && fileSent1.get() == 1 && fileSent2.get() == 1)
				{
					fileSent0.set(0);
					fileSent1.set(0);
					fileSent2.set(0);
					nextTrackReady = 1;
				}

				try
				{
					if(mediaPlaying.get() == 1)
					{
						// Duration and position are taken as floats so the division keeps
						// fractions; for example 50000 ms played of 200000 ms gives 0.25, which
						// becomes 25.
						float maxProgress = mediaPlayer.getDuration();
						float progress = mediaPlayer.getCurrentPosition();
						playbackProgress = Math.round((progress/maxProgress)*100);
					}
				}

				catch(IllegalStateException e)
				{
				}

				catch(NullPointerException eN)
				{
				}
			}

			// Wi-Fi state is checked once every four ticks: pollTicks counts 1 to 3, and the
			// fourth tick makes an attempt and resets it, for at most 8 attempts, about 25.6
			// seconds.
			if(hotspotConnected == 0 && connectAttempts < 8)
			{
				if(connectivityManager != null)
				{
					if(pollTicks < 3)
					{
						pollTicks++;
					}

					else
					{
						connectAttempts++;
						pollTicks = 0;

						try
						{
							NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

							// getNetworkInfo can return null when there is no Wi-Fi network info,
							// which the NullPointerException catch below absorbs, leaving the
							// attempt counted.
							if(networkInfo.isConnected())
							{
								hotspotConnected = 1;
								// Once a connection is seen, the station connection is dropped and
								// hotspotConnected stops all further polling.
								wifiManager.disconnect();
							}
						}

						catch(NullPointerException eN)
						{
						}	//Nothing as Device May not be Connected
					}
				}

				else
				{
					pollTicks++;
				}
			}

			else
			{
				pollTicks++;
			}
		}
	};

	/**
	 * Must run on the main thread, because the P2P channel is bound to the main looper and the
	 * group callback starts the threads. Threads already created are reused, since each is built
	 * only when its field is null.
	 */
	public final void startSession() //This function starts the asynchronous operation
	{
		//Initialize Core System
		runState.set(0);
		
		//Reset Flags
		errorFlag.set(0);
		mediaPlaying.set(0);
		
		playStartRequest0.set(0);
		playStartRequest1.set(0);
		playStartRequest2.set(0);
		playStopRequest0.set(0);
		playStopRequest1.set(0);
		playStopRequest2.set(0);
		fileSendRequest.set(0);
		
		//Reset Counters
		statusCode = 0;
		playbackProgress = 0;
		songsLoaded = 0;
		// Restores the full countdown so a new session waits the whole discovery window again.
		countdown = 100;
		firstPeerJoined = 0;
		threadsStarted = 0;
		
		sendFlagPeer0 = 0;
		sendFlagPeer1 = 0;
		sendFlagPeer2 = 0;
		nextTrackReady = 0;

		// Clears the shared song lists, but SongLoadTask scans only while songsScanned is 0, so a
		// later session on the same instance does not refill them.
		songPathList.clear();
		songTitleList.clear();
		currentFilePath = "";
		songList = null;

		//Initialize Wi-Fi Manager
		wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
		
		//Initialize Connectivity Manager
		try
		{
			connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		}

		catch(NullPointerException eN)
		{
		}	//Nothing as Device May Not have Connectivity Manager
		
		if(peerListenThread == null)
		{
			// Listens for peer announcements until runState leaves 0. The first three distinct
			// sender addresses fill slots 0, 1 and 2, and each gets a 1024-byte zero-filled
			// acknowledgement datagram on port 9473.
			peerListenThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						//Create Byte Array for Sending
						byte sendArray[] = new byte[1024];

						//Create Send Socket
						sendSocket = new DatagramSocket();

						//Create a Datagram Socket
						discoverySocket = new DatagramSocket(8614);

						//Set Socket Timeout
						discoverySocket.setSoTimeout(400);

						// The 400 ms receive timeout makes the loop recheck runState at least that
						// often even when no datagrams arrive.
						while(runState.get() == 0)
						{
							//Receive Discovery Messages
							try
							{
								//Byte Array for Receiving
								byte receiveArray[] = new byte[1024];

								//Packet for Receiving
								DatagramPacket datagramPacket = new DatagramPacket(receiveArray, receiveArray.length);

								//Set Packet Address and Receive
								discoverySocket.receive(datagramPacket);
								// Any datagram content is accepted; only the sender address is
								// used to identify a peer.
								String hostAdd = datagramPacket.getAddress().getHostAddress();

								//Check if hostAdd is Valid
								if(!hostAdd.matches("") && !hostAdd.matches("0.0.0.0"))
								{
									//Check for Peer 0
									if(peer0Found == 0)
									{
										//Save into Position 0
										peerHosts[0] = hostAdd;
										// Slot 0 is taken first. Later branches compare with the
										// stored addresses, so a repeat datagram from a known peer
										// is ignored, and a fourth address matches no branch and
										// is dropped.
										peerAddress0 = InetAddress.getByName(peerHosts[0]);

										//Send End Acknowledge
										DatagramPacket sendPacket = new DatagramPacket(sendArray, sendArray.length, peerAddress0, 9473);
										sendSocket.send(sendPacket);

										//Update Status
										peer0Found = 1;
										peer0Ready = 1;

										firstPeerJoined = 1;
									}
									else if(peer1Found == 0 && !peerHosts[0].equals(hostAdd))
									{
										//Save to Position 1
										peerHosts[1] = hostAdd;
										// Only slots 1 and 2 set their Connected flags, so
										// tickTask waits for these peers' transfers only when they
										// actually joined.
										peerAddress1 = InetAddress.getByName(peerHosts[1]);

										//Send End Acknowledge
										DatagramPacket sendPacket = new DatagramPacket(sendArray, sendArray.length, peerAddress1, 9473);
										sendSocket.send(sendPacket);

										//Update Status
										peer1Found = 1;
										peer1Ready = 1;
										peer1Connected = 1;
									}
									else if(peer2Found == 0 && !peerHosts[0].equals(hostAdd) && !peerHosts[1].equals(hostAdd))
									{
										//Save to Position 2
										peerHosts[2] = hostAdd;
										peerAddress2 = InetAddress.getByName(peerHosts[2]);

										//Send End Acknowledge
										DatagramPacket sendPacket = new DatagramPacket(sendArray, sendArray.length, peerAddress2, 9473);
										sendSocket.send(sendPacket);

										//Update Status
										peer2Found = 1;
										peer2Ready = 1;
										peer2Connected = 1;

									}
								}
							}

							catch(SocketTimeoutException e4)
							{
							}

							catch(NullPointerException eN)
							{
							}
							
							catch(OutOfMemoryError er)
							{
							}
						}
					}

					catch(NullPointerException eN1)
					{
						errorFlag.set(1);
					}
					catch(OutOfMemoryError er)
					{
						errorFlag.set(1);
					}

					catch(Exception e)
					{
						//A Socket that cannot be opened or used ends Discovery, unless the Session is stopping
						if(runState.get() == 0)
						{
							errorFlag.set(1);
						}
					}
				}
			});
		}
		
		//Creating Thread for File Sending
		if(fileSendThread == null)
		{
			// Busy-polls fileSendRequest and, on each request, copies currentFilePath to every
			// peer whose send flag is set, one peer after another, using a TCP connection to port
			// 9517 per peer.
			fileSendThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					while(fileLoopRunning)
					{
						// The request is cleared before the work begins, so a request made during
						// a transfer triggers one more pass afterwards.
						if(fileSendRequest.get() == 1)
						{
							//Reset Request
							fileSendRequest.set(0);
							try
							{
								//Create File from New Path
								currentFile = new File(currentFilePath);

								// The per-peer send flag is consumed even if the transfer then
								// fails.
								if(sendFlagPeer0 == 1 && peer0Found == 1)
								{
									//Reset Flag
									sendFlagPeer0 = 0;

									//Send File 0
									try
									{
										//Create a new Socket
										fileSocket0 = new Socket(peerAddress0, 9517);
										// The 3000 ms timeout applies to blocking reads on the
										// socket; a timeout caught below still lets the streams be
										// closed normally.
										fileSocket0.setSoTimeout(3000);

										//Create Buffer of File Size
										byte byteArray[] = new byte[(int)currentFile.length()];
										// The buffer is as large as the file, so a single read
										// usually fills it and the write loop runs once; for an
										// empty file read returns -1 at once and nothing is
										// written.
										fileInput0 = new FileInputStream(currentFile);

										//Create a output Stream
										try
										{
											fileOutput0 = fileSocket0.getOutputStream();

											int readCount;
											while((readCount = fileInput0.read(byteArray)) > 0)
											{
												//Write into Stream
												fileOutput0.write(byteArray, 0, readCount);
											}
										}

										catch(SocketTimeoutException ignored)
										{
											//This Exception Should be Ignored as it is socket timeout Exception
										}

										// Closing the output stream ends the transfer, which is
										// how the receiving side can detect the end of the file,
										// since no length is sent first.
										fileOutput0.close();
										fileOutput0 = null;
										fileInput0.close();
										fileInput0 = null;
										fileSocket0.close();
										fileSocket0 = null;
									}

									//Catch Block
									catch(IOException | NullPointerException | OutOfMemoryError er0)
									{
										//Close what was Opened before the Failure
										try
										{
											fileSocket0.close();
											fileInput0.close();
										}

										catch(IOException | NullPointerException eC)
										{
										}
									}

									// Set outside the try, so tickTask can release the next track
									// even after a failed transfer.
									fileSent0.set(1);
								}

								if(sendFlagPeer1 == 1 && peer1Found == 1)
								{
									//Reset Flag
									sendFlagPeer1 = 0;

									//Send File 1
									try
									{
										//Create a new Socket
										fileSocket1 = new Socket(peerAddress1, 9517);
										fileSocket1.setSoTimeout(3000);

										//Create Buffer of File Size
										byte byteArray[] = new byte[(int)currentFile.length()];
										fileInput1 = new FileInputStream(currentFile);

										//Create a output Stream
										try
										{
											fileOutput1 = fileSocket1.getOutputStream();

											int readCount;
											while((readCount = fileInput1.read(byteArray)) > 0)
											{
												//Write into Stream
												fileOutput1.write(byteArray, 0, readCount);
											}
										}

										catch(SocketTimeoutException ignored)
										{
											//This Exception Should be Ignored as it is socket timeout Exception
										}

										fileOutput1.close();
										fileOutput1 = null;
										fileInput1.close();
										fileInput1 = null;
										fileSocket1.close();
										fileSocket1 = null;
									}

									//Catch Block
									catch(IOException | NullPointerException | OutOfMemoryError er0)
									{
										//Close what was Opened before the Failure
										try
										{
											fileSocket1.close();
											fileInput1.close();
										}

										catch(IOException | NullPointerException eC)
										{
										}
									}

									fileSent1.set(1);
								}

								if(sendFlagPeer2 == 1 && peer2Found == 1)
								{
									//Reset Flag
									sendFlagPeer2 = 0;

									//Send File 2
									try
									{
										//Create a new Socket
										fileSocket2 = new Socket(peerAddress2, 9517);
										fileSocket2.setSoTimeout(3000);

										//Create Buffer of File Size
										byte byteArray[] = new byte[(int)currentFile.length()];
										fileInput2 = new FileInputStream(currentFile);

										//Create a output Stream
										try
										{
											fileOutput2 = fileSocket2.getOutputStream();

											int readCount;
											while ((readCount = fileInput2.read(byteArray)) > 0)
											{
												//Write into Stream
												fileOutput2.write(byteArray, 0, readCount);
											}
										}

										catch(SocketTimeoutException ignored)
										{
											//This Exception Should be Ignored as it is socket timeout Exception
										}

										fileOutput2.close();
										fileOutput2 = null;
										fileInput2.close();
										fileInput2 = null;
										fileSocket2.close();
										fileSocket2 = null;
									}

									//Catch Block
									catch(IOException | NullPointerException | OutOfMemoryError er0)
									{
										//Close what was Opened before the Failure
										try
										{
											fileSocket2.close();
											fileInput2.close();
										}

										catch(IOException | NullPointerException eC)
										{
										}
									}

									fileSent2.set(1);
								}

								// With no peer at all, slot 0 is marked ready and sent so that
								// playback control and the tick logic go ahead with the local
								// device alone.
								if(peer0Found == 0)
								{
									//No Peer Connected
									peer0Ready = 1;
									fileSent0.set(1);
								}
							}

							catch(NullPointerException | IllegalStateException eN3)
							{
								// A missing path or file fails the whole pass; all three sent
								// flags are raised so tickTask is not left waiting.
								fileSent0.set(1);
								fileSent1.set(1);
								fileSent2.set(1);
								errorFlag.set(1);
							}
						}
					}
				}
			});
		}
		
		//Play Thread 0
		if(playControlThread0 == null)
		{
			// Handles start and stop requests for peer 0 and also owns the local MediaPlayer, so
			// only this thread creates, stops or releases it.
			playControlThread0 = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					//This Loop Controls the threads Run Status
					while(playLoopRunning)
					{
						// The start signal goes to peer 0 before local playback starts, keeping
						// the two as close together as this thread can.
						if(playStartRequest0.get() == 1)
						{
							if(peerAddress0 != null)
							{
								try
								{
									//Create a Byte Array for the Packet to be sent to Play
									byte sendArray[] = new byte[1024];
									if(playSocket0Open == 0)
									{
										//Create a Send Socket if needed
										playSocket0 = new DatagramSocket();
										playSocket0Open = 1;
									}
									// The datagram carries 1024 zero bytes; arriving on port 9188
									// is itself the play command, and port 9288 below is the stop
									// command.
									DatagramPacket datagramPacketPlay = new DatagramPacket(sendArray, sendArray.length, peerAddress0, 9188);
									playSocket0.send(datagramPacketPlay);
								}

								catch(IOException | NullPointerException | OutOfMemoryError er0)
								{
								}
							}

							try
							{
								if(mediaPlaying.get() == 0)
								{
									//Create Player
									mediaPlayer = MediaPlayer.create(muscrtforg.this, Uri.parse(currentFilePath));
									// MediaPlayer.create returns null when the file cannot be
									// opened, so setLooping then throws NullPointerException,
									// which is reported through errorFlag.
									mediaPlayer.setLooping(false);
									mediaPlayer.start();
									mediaPlaying.set(1);
								}
							}

							catch(IllegalStateException | NullPointerException eN)
							{
								errorFlag.set(1);
							}

							playStartRequest0.set(0);	//Reset Start Request
						}

						// A stop is handled only after any pending start has been cleared and only
						// when peer 0 is ready, so a start and a stop set together run in that
						// order.
						if(playStopRequest0.get() == 1 && peer0Ready == 1 && playStartRequest0.get() == 0)
						{
							//Send Stop Command
							if(peerAddress0 != null)
							{
								try
								{
									//Create a Byte Array for the Packet to be sent to Stop
									byte sendArray[] = new byte[1024];
									if(stopSocket0Open == 0)
									{
										//Create a Send Socket if needed
										stopSocket0 = new DatagramSocket();
										stopSocket0Open = 1;
									}
									DatagramPacket datagramPacketStop = new DatagramPacket(sendArray, sendArray.length, peerAddress0, 9288);
									stopSocket0.send(datagramPacketStop);
								}

								catch(IOException | NullPointerException | OutOfMemoryError er0)
								{
								}
							}

							try
							{
								// The player is released and nulled after stopping, so the next
								// start request always builds a fresh player for currentFilePath.
								if(mediaPlaying.get() == 1)
								{
									//Stop Player
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
									mediaPlaying.set(0);
								}
							}

							catch(IllegalStateException | NullPointerException eN)
							{
								errorFlag.set(1);
							}

							playStopRequest0.set(0);	//Reset Stop Request
						}
					}
				}
			});
		}
		
		//Peer 1 Play Control Thread
		if(playControlThread1 == null)
		{
			// Signals peer 1 only; unlike thread 0 it never touches the local player, and requests
			// wait until peer1Ready is 1.
			playControlThread1 = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					//This Loop Controls the threads Run Status
					while(peer1LoopRunning)
					{
						//Play Code
						if(playStartRequest1.get() == 1 && peer1Ready == 1)
						{
							// If the send fails the request is still cleared below, so a lost
							// signal is not retried.
							try
							{
								//Create a Byte Array for the Packet to be sent to Play
								byte sendArray[] = new byte[1024];
								if(playSocket1Open == 0)
								{
									//Create a Send Socket if needed
									playSocket1 = new DatagramSocket();
									playSocket1Open = 1;
								}
								DatagramPacket datagramPacketPlay = new DatagramPacket(sendArray, sendArray.length, peerAddress1, 9188);
								playSocket1.send(datagramPacketPlay);
							}

							catch(IOException | NullPointerException | OutOfMemoryError er0)
							{
							}

							playStartRequest1.set(0);	//Reset Start Request
						}

						// A stop waits until any start request for this peer has been cleared.
						if(playStopRequest1.get() == 1 && peer1Ready == 1 && playStartRequest1.get() == 0)
						{
							try
							{
								//Create a Byte Array for the Packet to be sent to Stop
								byte sendArray[] = new byte[1024];
								if(stopSocket1Open == 0)
								{
									//Create a Send Socket if needed
									stopSocket1 = new DatagramSocket();
									stopSocket1Open = 1;
								}
								DatagramPacket datagramPacketStop = new DatagramPacket(sendArray, sendArray.length, peerAddress1, 9288);
								stopSocket1.send(datagramPacketStop);
							}

							catch(IOException | NullPointerException | OutOfMemoryError er0)
							{
							}

							playStopRequest1.set(0);	//Reset Stop Request
						}
					}
				}
			});
		}
		
		//Peer 2 Play Control Thread
		if(playControlThread2 == null)
		{
			// Same scheme as the peer 1 thread, aimed at peerAddress2, and gated by peer2Ready.
			playControlThread2 = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					//This Loop Controls the threads Run Status
					while(peer2LoopRunning)
					{
						//Play Code
						if(playStartRequest2.get() == 1 && peer2Ready == 1)
						{
							try
							{
								//Create a Byte Array for the Packet to be sent to Play
								byte sendArray[] = new byte[1024];
								if(playSocket2Open == 0)
								{
									//Create a Send Socket if needed
									playSocket2 = new DatagramSocket();
									playSocket2Open = 1;
								}
								DatagramPacket datagramPacketPlay = new DatagramPacket(sendArray, sendArray.length, peerAddress2, 9188);
								playSocket2.send(datagramPacketPlay);
							}

							catch(IOException | NullPointerException | OutOfMemoryError er0)
							{
							}

							playStartRequest2.set(0);	//Reset Start Request
						}

						// A stop waits until any start request for this peer has been cleared.
						if(playStopRequest2.get() == 1 && peer2Ready == 1 && playStartRequest2.get() == 0)
						{
							try
							{
								//Create a Byte Array for the Packet to be sent to Stop
								byte sendArray[] = new byte[1024];
								if(stopSocket2Open == 0)
								{
									//Create a Send Socket if needed
									stopSocket2 = new DatagramSocket();
									stopSocket2Open = 1;
								}
								DatagramPacket datagramPacketStop = new DatagramPacket(sendArray, sendArray.length, peerAddress2, 9288);
								stopSocket2.send(datagramPacketStop);
							}

							catch(IOException | NullPointerException | OutOfMemoryError er0)
							{
							}

							playStopRequest2.set(0);	//Reset Stop Request
						}
					}
				}
			});
		}
		
		//Initialize Wi-Fi p2p Manager
		p2pManager = (WifiP2pManager)getSystemService(WIFI_P2P_SERVICE);
		// The channel is bound to the main looper, so P2P callbacks, including the group result
		// below, arrive on the main thread.
		p2pChannel = p2pManager.initialize(this, Looper.getMainLooper(), null);

		//Create the Ticker Thread
		if(tickerThread == null)
		{
		// Wakes every 800 ms and posts tickTask to handler, so all tick logic runs on the main
		// thread. Interrupting this thread, as stopSession does, ends the loop either during sleep
		// or at the next interrupted check.
		tickerThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					while(true)
					{
						if(!Thread.currentThread().isInterrupted())
						{
							try
							{
								Thread.sleep(800);
								handler.post(tickTask);	//Post the Runnable Object
							}

							catch(InterruptedException ie)
							{
								// The interrupt status is set again, because catching
								// InterruptedException clears it.
								Thread.currentThread().interrupt();
								break;
							}

							catch(Exception ig)
							{
								//Ignore This Exception as it might be related to sleep
							}
						}

						else
						{
							break;
						}
					}
				}

				catch(NullPointerException nu)
				{
					errorFlag.set(1);
				}
			}
		};
		}
		
		//Create the Group
		p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener()
        {
			// Calling start on a thread that was already started throws
			// IllegalThreadStateException, which is caught here and reported through errorFlag.
			@Override
            public void onSuccess()
			{
				try
				{
					// statusCode 1 marks a created group; the peer count codes replace it when the
					// countdown ends.
					statusCode = 1;
					groupCreated = 1;
					
					//Start Peer Listen Thread
					peerListenThread.start();

					//Start Tick Thread
					tickerThread.start();
				}
				
				catch(NullPointerException eN)
				{
					errorFlag.set(1);
				}
				
				catch(IllegalThreadStateException er)
				{
					errorFlag.set(1);
				}
			}
					
			@Override
			public void onFailure(int reason)
			{
				// On failure no thread is started, so the session stays idle with statusCode 2
				// until it is stopped.
				statusCode = 2;
			}	
		});
		
	}
	
	/**
	 * Tears down everything startSession built. It can run more than once, because each resource
	 * is checked before closing and the thread fields are nulled.
	 */
	public final void stopSession()
	{
		//Stop all Running threads 
		fileLoopRunning = false;
		playLoopRunning = false;
		peer1LoopRunning = false;
		peer2LoopRunning = false;
		
		// Moving runState away from 0 ends the discovery loop, and because it is no longer 0, the
		// socket error caused by closing discoverySocket below is not reported.
		runState.set(2);
		
		if(playControlThread0 != null)
		{
			// Interrupting does not end the busy loops; the loop flags cleared above do, and the
			// fields are nulled so a later tick cannot start these threads.
			playControlThread0.interrupt();
			playControlThread0 = null;
		}
		
		if(playControlThread1 != null)
		{
			playControlThread1.interrupt();
			playControlThread1 = null;
		}
		
		if(playControlThread2 != null)
		{
			playControlThread2.interrupt();
			playControlThread2 = null;
		}
		
		if(fileSendThread != null)
		{
			fileSendThread.interrupt();
			fileSendThread = null;
		}
		
		if(peerListenThread != null)
		{
			peerListenThread.interrupt();
			peerListenThread = null;
		}
		
		if(tickerThread != null)
		{
			tickerThread.interrupt();
			tickerThread = null;
		}
		
		// MediaPlayer.stop throws IllegalStateException when the player is not in a state that
		// allows stopping; it is ignored so teardown goes on.
		if(mediaPlayer != null)
		{
			try
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlaying.set(0);
			}
			
			catch(IllegalStateException eIS)
			{
			}
		}
		
		// Streams are closed before their sockets, which also unblocks any transfer still writing
		// to a peer.
		if(fileOutput0 != null)
		{
			try
			{
				fileOutput0.close();
				fileOutput0 = null;
			}
			
			catch(IOException eI)
			{
			}
		}
		
		if(fileInput0 != null)
		{
			try
			{
				fileInput0.close();
				fileInput0 = null;
			}
			
			catch(IOException eI)
			{
			}
		}

		if(fileOutput1 != null)
		{
			try
			{
				fileOutput1.close();
				fileOutput1 = null;
			}

			catch(IOException eI)
			{
			}
		}

		if(fileInput1 != null)
		{
			try
			{
				fileInput1.close();
				fileInput1 = null;
			}

			catch(IOException eI)
			{
			}
		}

		if(fileOutput2 != null)
		{
			try
			{
				fileOutput2.close();
				fileOutput2 = null;
			}

			catch(IOException eI)
			{
			}
		}

		if(fileInput2 != null)
		{
			try
			{
				fileInput2.close();
				fileInput2 = null;
			}

			catch(IOException eI)
			{
			}
		}
		
		if(fileSocket0 != null)
		{
			try
			{
				fileSocket0.close();
			}
			
			catch(Exception eU)
			{
			}
		}

		if(fileSocket1 != null)
		{
			try
			{
				fileSocket1.close();
			}

			catch(Exception eU)
			{
			}
		}

		if(fileSocket2 != null)
		{
			try
			{
				fileSocket2.close();
			}

			catch(Exception eU)
			{
			}
		}
		
		// Only sockets that were actually created are closed, as recorded by their Open flags.
		if(playSocket0Open == 1)
		{
			if(playSocket0 != null)
			{
				try
				{
					playSocket0.close();
				}

				catch(Exception eU)
				{
				}
			}
		}

		if(stopSocket0Open == 1)
		{
			if(stopSocket0 != null)
			{
				try
				{
					stopSocket0.close();
				}

				catch(Exception eU)
				{
				}
			}
		}

		if(playSocket1Open == 1)
		{
			if(playSocket1 != null)
			{
				try
				{
					playSocket1.close();
				}

				catch(Exception eU)
				{
				}
			}
		}

		if(playSocket2Open == 1)
		{
			if(playSocket2 != null)
			{
				try
				{
					playSocket2.close();
				}

				catch(Exception eU)
				{
				}
			}
		}

		if(stopSocket1Open == 1)
		{
			if(stopSocket1 != null)
			{
				try
				{
					stopSocket1.close();
				}

				catch(Exception eU)
				{
				}
			}
		}

		if(stopSocket2Open == 1)
		{
			if(stopSocket2 != null)
			{
				try
				{
					stopSocket2.close();
				}

				catch(Exception eU)
				{
				}
			}
		}
		
		if(sendSocket != null)
		{
			try
			{
				sendSocket.close();
			}
			 
			catch(Exception eU)
			{
			}
		}
		
		// Closing the bound discovery socket makes a blocked receive fail at once, instead of
		// waiting out the timeout.
		if(discoverySocket != null)
		{
			try
			{
				discoverySocket.close();
			}
			 
			catch(Exception eU)
			{
			}
		}
		
		//Disconnect Wi-F p2p
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
		// stopPeerDiscovery is only called on Jelly Bean or newer and only while
		// peerDiscoveryActive is 1.
		if(peerDiscoveryActive == 1) { p2pManager.stopPeerDiscovery(p2pChannel, null); }
		}
		
		if(peer0Found == 1) { p2pManager.cancelConnect(p2pChannel, null); }
		if(groupCreated == 1) { p2pManager.removeGroup(p2pChannel, null); }
		// Wi-Fi is switched off only when at least one peer joined this session.
		if(peer0Found == 1)
		{
			if(wifiManager.isWifiEnabled()) { wifiManager.setWifiEnabled(false); }
		}

		// Ends the service itself; the threads may still be finishing their current loop pass when
		// this returns.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The intent may be null when the system restarts the service, in which case neither start
		// nor stop is run.
		if(intent != null)
		{
			try
			{
				// A switch on a null action String throws NullPointerException, which the catch
				// below absorbs so an intent without an action does nothing.
				switch(intent.getAction())
				{
				case "ACTION_START_FOREGROUND_SERVICE":
					startSession();
					break;

				case "ACTION_STOP_FOREGROUND_SERVICE":
					stopSession();
					break;
				}
			}
			 
			catch(NullPointerException ignored)
			{
			}
		}

		// Returns the default restart behaviour of Service.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		// Runs when the app's task is removed from the recent tasks list, so the session is torn
		// down then as well.
		stopSession();
		super.onTaskRemoved(rootIntent);
	}
	
	/**
	 * Reads the device's music entries from MediaStore in the background and publishes them newest
	 * first into the static song lists, setting songsLoaded last. The string argument is not read.
	 */
	public class SongLoadTask extends AsyncTask<String, Void, Void>
	{
		@Override
		public Void doInBackground(String... arguments)
		{
			// songsScanned is never reset, so a given service instance scans at most once.
			if(songsScanned == 0)
			{
				songsScanned = 1;
				String songProjection[] =
				{
					MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.DATA
				};

				// Only rows with a nonzero IS_MUSIC value are returned, sorted by date modified
				// with the oldest first.
				Cursor cursorSong = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_MODIFIED);
				// A null cursor or an empty result skips the loop, leaving both lists empty and
				// songList a zero-length array.
				if(cursorSong != null && cursorSong.moveToFirst())
				{
					do
					{
						//Retrieve Title and Path
						int nameIndex = cursorSong.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
						int pathIndex = cursorSong.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

						//Add into an List
						songTitles.add(cursorSong.getString(nameIndex));
						songPaths.add(cursorSong.getString(pathIndex));

					}

					while(cursorSong.moveToNext());
				}

				if(cursorSong != null)
				{
					//Close Cursor
					cursorSong.close();
				}

				//Save in Reverse Order
				for(int i = songTitles.size() - 1; i >= 0; i--)
				{
					//Fill the Song Titles and Paths
					songTitleList.add(songTitles.get(i));
					// Walking backwards reverses the order: rows A, B, C from oldest to newest are
					// stored as C, B, A, with titles and paths kept at matching indexes.
					songPathList.add(songPaths.get(i));
				}

				//Save Song Titles into Array
				songList = songTitleList.toArray(new String[]{});

				//Set Flag
				songsLoaded = 1;
			}

			// songsLoaded is set only after songList is built, so a reader that sees 1 finds the
			// array filled.
			return null;
		}
	}

}
