/*
 * Home screen that switches Wi-Fi on when it opens and puts it back the way it was when destroyed.
 * The two group buttons lead to muscrtgrp or musjngrp only once location permission and location
 * settings are settled. While locationResolved is not 1, a tap stores the wanted screen in
 * pendingPermissionTarget or pendingWifiTarget and shows a dialog, and onResume later reads and
 * clears those fields to finish the tap. Before each screen starts, disconnectWifi drops any
 * current Wi-Fi connection and sets connectRequested, which makes onResume reveal the network
 * button. onResume also asks for storage access and creates a "Music Group" folder on external
 * storage.
 */
package com.zenrozo.musicgroup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;

public class musichome extends Activity {

	public Button createGroupButton, joinGroupButton,networkButton;

	public WifiManager wifiManager;

	/**
	 * 1 when Wi-Fi was already on at onCreate; 0 means onCreate switched it on itself, so
	 * onDestroy switches it off again.
	 */
	public int wifiWasEnabled = 0;

	/**
	 * Screen waiting on the location permission dialog: 1 for muscrtgrp, 2 for musjngrp, 0 for
	 * none; the next onResume reads it and resets it to 0.
	 */
	public int pendingPermissionTarget=0;
	
	/**
	 * Set to 1 once location settings are known to be satisfied: by a successful settings check,
	 * by the resolution dialog returning RESULT_OK, or by onResume finding GPS on. It is only
	 * reset in onCreate, and while it is not 1 both group buttons detour through dialogs.
	 */
	public int locationResolved=0;
	
	/**
	 * Screen waiting on location settings, using the same codes as pendingPermissionTarget;
	 * onResume acts on it only once GPS is on and keeps it until then.
	 */
	public int pendingWifiTarget=0;
	
	/**
	 * Makes the storage explanation dialog appear at most once per instance; a later resume with
	 * storage still denied closes the screen instead.
	 */
	public int permissionDialogShown=0;
	
	/**
	 * Set by disconnectWifi, so after coming back from a group screen onResume shows and wires the
	 * network button.
	 */
	public boolean connectRequested=false;
	
	public ConnectivityManager connectivityManager = null;
	
	/**
	 * Wi-Fi connection state sampled by disconnectWifi and sampled again in onDestroy; together
	 * with wasConnected it decides whether onDestroy reconnects.
	 */
	public boolean wifiConnected=false;
	
	/**
	 * Whether Wi-Fi was connected at onCreate; stays false if the network info lookup throws.
	 */
	public boolean wasConnected = false;
	
	/**
	 * Wait dialog shown while Wi-Fi turns on after a button tap; the delayed task cancels it.
	 */
	public AlertDialog progressDialog=null;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API 23 and later the status bar is drawn white with dark icons; older versions go
		// full screen instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
		else{
			 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_musichome);
		
			// Ads initialize with an empty completion callback, and the banner load is requested
			// right after without waiting for it.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
		        @Override
		        public void onInitializationComplete(InitializationStatus initializationStatus) {
		        }
		    });

			AdView mAdView = (AdView) findViewById(R.id.adview);
		    mAdView.loadAd(new AdRequest.Builder().build());
		
		locationResolved=0;
		
		createGroupButton = (Button) findViewById(R.id.crtgrp);
		joinGroupButton = (Button) findViewById(R.id.jngrp);
		networkButton = (Button) findViewById(R.id.ntwork);
		
		ImageButton help= (ImageButton) findViewById(R.id.help);
		ImageButton about=(ImageButton)findViewById(R.id.iabout);
		
		help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				showHelpDialog();
			}
		});
		
		about.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(musichome.this,about.class);
				startActivity(i);
			}
		});

		// Preparing the Wi-Fi manager for future use //
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		// Remembering whether Wi-Fi was already on, so it can be restored on
		// exit; otherwise enabling it //
		if (wifiManager.isWifiEnabled()) {
			wifiWasEnabled = 1;
		} else {
			wifiManager.setWifiEnabled(true);
		}
		
		pendingPermissionTarget=0;
		
		// getNetworkInfo can return null; the NullPointerException that follows is swallowed and
		// wasConnected stays false.
		try{
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			wasConnected=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
			
		}catch(NullPointerException ne){}

		// Launch counter for the rating prompt: the first five launches only count (stored 0
		// through 4 become 1 through 5). From the sixth launch on the count stays at 5, and rating
		// opens on every launch while "clicked" is 0.
		SharedPreferences sp = getSharedPreferences("rateing",MODE_PRIVATE);
		int count=sp.getInt("counting",0);
		int clked = sp.getInt("clicked", 0);
		if(count < 5){
		count++;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("counting", count);
	    editor.apply();
		}
		else if(clked == 0){
			Intent i = new Intent(musichome.this,rating.class);
			startActivity(i);
		}

	}

	@Override
	public void onPause() {

		super.onPause();
	}

	// Restoring the Wi-Fi state before closing this Activity //
	@Override
	public void onDestroy() {
		// wifiWasEnabled 0 means onCreate switched Wi-Fi on, so it goes back off here; 1 means it
		// was on, so it is switched back on if it has been turned off since.
		if (wifiWasEnabled == 0) {
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
		}
		if (wifiWasEnabled == 1) {
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
		}
		// If Wi-Fi was connected at creation or when disconnectWifi last ran, and the radio is
		// still on, a fresh check reconnects when no connection remains. A null network info again
		// ends in the swallowed NullPointerException.
		if((wasConnected|| wifiConnected)&&wifiManager.isWifiEnabled()){
		if(connectivityManager!=null){
			try{
			wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
			 if(!wifiConnected){
				 wifiManager.reconnect();
			 }
			}catch(NullPointerException ne){}
		}
		}
		
		finish();
		super.onDestroy();

	}
	
	
	@Override
	public void onResume() {
		
		// Runtime storage permission is checked only above API 22. The dialog appears only when
		// READ and WRITE are both denied; if either is granted, the else branch creates the
		// folder.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			
			if ((ContextCompat.checkSelfPermission(musichome.this,
					android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)&&
					(ContextCompat.checkSelfPermission(musichome.this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				// The first resume with storage denied shows the explanation, whose OK button
				// requests both storage permissions with request code 3. Any later resume while
				// both are still denied finishes the activity.
				if(permissionDialogShown==0){
					permissionDialogShown=1;
				
				android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
				alert.setCancelable(false);
				final android.app.AlertDialog di=alert.create();
				LayoutInflater factory = getLayoutInflater();
				final View view = factory.inflate(R.layout.permissionexp, null);
     			di.setView(view);
     			ImageView iv = (ImageView)view.findViewById(R.id.img);
     			TextView tv = (TextView)view.findViewById(R.id.typ);
     			TextView tv1 = (TextView)view.findViewById(R.id.exp);
     			Button okButton = (Button)view.findViewById(R.id.ok);
     			Button cancelButton = (Button)view.findViewById(R.id.cancel);
     			iv.setImageDrawable(getResources().getDrawable(R.drawable.save));
     			tv.setText(getString(R.string.storg));
     			tv1.setText(getString(R.string.storgexp));
     			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                    	
                    	   	di.cancel();
                    }
                });
     			
     			okButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
               	   		di.cancel();
                       ActivityCompat.requestPermissions(musichome.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},3);
                    }
                });
				di.show();	
				
			}else{
				finish();
			}
        
        		}else{
        	
        		File fi=new File( Environment.getExternalStorageDirectory()+"/Music Group");
    			
    	 		if(!fi.exists())
    	 		fi.mkdirs();
        	}
			
			}else{
				
			// Below API 23 no runtime check is made and the folder is created directly if missing.
			File fi=new File( Environment.getExternalStorageDirectory()+"/Music Group");
			
	 		if(!fi.exists())
	 		fi.mkdirs();
			}
        

		
		// The network button appears only after disconnectWifi has run. Its dialog opens the
		// settings activity named by explicit package and class; if that activity cannot be found,
		// a toast is shown instead.
		if(connectRequested){
			networkButton.setEnabled(true);
			networkButton.setVisibility(View.VISIBLE);
			networkButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(musichome.this);
					alert.setCancelable(true);
					alert.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							try{
							Intent intent = new Intent();
							intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
							startActivity(intent);
							}catch(ActivityNotFoundException e){
								Toast.makeText(musichome.this, getString(R.string.trnofnoti), Toast.LENGTH_LONG).show();
							}
							dialog.cancel();
						}

					});
					alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}

					});

					final AlertDialog alertDialog= alert.create();

					LayoutInflater factory = getLayoutInflater();
					final View view = factory.inflate(R.layout.turndatoff, null);
						alertDialog.setView(view);
					alertDialog.show();
					
				}
			});
		}
		
		// Both buttons are re-enabled on every resume, undoing the disable done while waiting for
		// Wi-Fi, and their listeners are set again each time.
		createGroupButton.setEnabled(true);
		joinGroupButton.setEnabled(true);

		createGroupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				// Gate 1, location settings: with FINE or COARSE granted, the tap is stored as
				// pendingWifiTarget=1 and showWifiDialog leads to requestLocation. With neither
				// granted, it is stored as pendingPermissionTarget=1 behind the permission dialog.
				// Either way the tap ends here and a later onResume completes it.
				if(locationResolved!=1){
					
					// With a location permission granted, location settings still need resolving
					if ((ContextCompat.checkSelfPermission(musichome.this,
							android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)||
							(ContextCompat.checkSelfPermission(musichome.this,
									android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
						pendingWifiTarget=1;
						showWifiDialog();
						return;
					}
					pendingPermissionTarget=1;
					showLocationPermissionDialog();
					return;
				}
				
				// Gate 2, Wi-Fi must be on. If it is off, it is switched on, a non-cancelable wait
				// dialog is shown, and both buttons are disabled so a second tap cannot queue
				// another delayed task.
				if(!wifiManager.isWifiEnabled()){
					wifiManager.setWifiEnabled(true);
					try{
						
						AlertDialog.Builder ab = new AlertDialog.Builder(musichome.this);
						ab.setCancelable(false);
						progressDialog=ab.create();
						LayoutInflater factory = musichome.this.getLayoutInflater();
		     			final View view = factory.inflate(R.layout.imgtxtalert, null);
		     			progressDialog.setView(view);
		     			TextView tv = (TextView)view.findViewById(R.id.txt);
		     			tv.setText(getString(R.string.plzwtld));
		     			ProgressBar pr = (ProgressBar)view.findViewById(R.id.probar);
		     			pr.setVisibility(View.VISIBLE);
						progressDialog.show();
	     			}catch(WindowManager.BadTokenException ba){}
					createGroupButton.setEnabled(false);
					joinGroupButton.setEnabled(false);
					// Giving Wi-Fi time to come up before continuing
					v.postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	if(progressDialog!=null)progressDialog.cancel();
			            	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			            		if((ContextCompat.checkSelfPermission(musichome.this,
										android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)&&
										(ContextCompat.checkSelfPermission(musichome.this,
												android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
								pendingPermissionTarget=1;
								showLocationPermissionDialog();
			            		}else{
			            			disconnectWifi();
									Intent i = new Intent(musichome.this, muscrtgrp.class);
									startActivity(i);
			            		}
							}
							else {
								disconnectWifi();
								Intent i = new Intent(musichome.this, muscrtgrp.class);
								startActivity(i);
							}
								
			            }
			        }, 4000);
				}
				else{
					// Wi-Fi already on: the same permission check and screen start run at once,
					// without the delay.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
						if((ContextCompat.checkSelfPermission(musichome.this,
								android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)&&
								(ContextCompat.checkSelfPermission(musichome.this,
										android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
							pendingPermissionTarget=1;
							showLocationPermissionDialog();
						}else{
							disconnectWifi();
							Intent i = new Intent(musichome.this, muscrtgrp.class);
			        		startActivity(i);
						}
					}
					else{
						disconnectWifi();
					Intent i = new Intent(musichome.this, muscrtgrp.class);
	        		startActivity(i);
					}
				}
			}
		});

		// Same two gates and delay as the create button, with target code 2 and musjngrp as the
		// destination.
		joinGroupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				if(locationResolved!=1){
					
					// With a location permission granted, location settings still need resolving
					if ((ContextCompat.checkSelfPermission(musichome.this,
							android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)||
							(ContextCompat.checkSelfPermission(musichome.this,
									android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
						pendingWifiTarget=2;
						showWifiDialog();
						return;
					}
					pendingPermissionTarget=2;
					showLocationPermissionDialog();
					return;
				}
				
				
				if(!wifiManager.isWifiEnabled()){
					wifiManager.setWifiEnabled(true);
					try{
						AlertDialog.Builder ab = new AlertDialog.Builder(musichome.this);
						ab.setCancelable(false);
						progressDialog=ab.create();
						LayoutInflater factory = musichome.this.getLayoutInflater();
		     			final View view = factory.inflate(R.layout.imgtxtalert, null);
		     			progressDialog.setView(view);
		     			TextView tv = (TextView)view.findViewById(R.id.txt);
		     			tv.setText(getString(R.string.plzwtld));
		     			ProgressBar pr = (ProgressBar)view.findViewById(R.id.probar);
		     			pr.setVisibility(View.VISIBLE);
						progressDialog.show();
	     			}catch(WindowManager.BadTokenException ba){}
					createGroupButton.setEnabled(false);
					joinGroupButton.setEnabled(false);
					// Giving Wi-Fi time to come up before continuing
					v.postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	if(progressDialog!=null)progressDialog.cancel();
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
								if((ContextCompat.checkSelfPermission(musichome.this,
										android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)&&
										(ContextCompat.checkSelfPermission(musichome.this,
												android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
								pendingPermissionTarget=2;
								showLocationPermissionDialog();
								}else{
									disconnectWifi();
									Intent i = new Intent(musichome.this, musjngrp.class);
									startActivity(i);
								}
							}
							else {
								disconnectWifi();
								Intent i = new Intent(musichome.this, musjngrp.class);
								startActivity(i);
							}
								
			            }
			        }, 4000);
				}
				
				else{
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
						if((ContextCompat.checkSelfPermission(musichome.this,
								android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
								&& (ContextCompat.checkSelfPermission(musichome.this,
										android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
							pendingPermissionTarget=2;
							showLocationPermissionDialog();
							return;
						}else{
							disconnectWifi();
							Intent i = new Intent(musichome.this, musjngrp.class);
							startActivity(i);
						}
					}
					else{
						disconnectWifi();
					Intent i = new Intent(musichome.this, musjngrp.class);
					startActivity(i);
					}
				}
			}
		});
		
		
		// Continuing an action that was waiting for the location permission
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
		
		
		// Finishes a tap that was waiting on the location permission. The target is cleared first,
		// so after a denial nothing happens and the user must tap again. It goes on only when FINE
		// and COARSE are both granted, whereas the buttons accept either one.
		if(pendingPermissionTarget==1){
			pendingPermissionTarget=0;
			if ((ContextCompat.checkSelfPermission(musichome.this,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					&&(ContextCompat.checkSelfPermission(musichome.this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
				disconnectWifi();
				Intent i = new Intent(musichome.this, muscrtgrp.class);
				startActivity(i);
			}
		}
		else if(pendingPermissionTarget==2){
			pendingPermissionTarget=0;
			if ((ContextCompat.checkSelfPermission(musichome.this,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					&&(ContextCompat.checkSelfPermission(musichome.this,
							android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
				disconnectWifi();
				Intent i = new Intent(musichome.this, musjngrp.class);
				startActivity(i);
			}
		}
		
		}
		
		// Continuing an action that was waiting for GPS to be turned on
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
		
		// Finishes a tap that was waiting on location settings; on API 23 and later it requires
		// both location permissions. When GPS is on, locationResolved becomes 1 and the stored
		// screen starts only if Wi-Fi is on, then pendingWifiTarget is cleared either way; with
		// GPS off it stays set. Example: a join tap with both permissions stores 2, the resolution
		// dialog turns GPS on, and this resume starts musjngrp.
		if ((ContextCompat.checkSelfPermission(musichome.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				&&(ContextCompat.checkSelfPermission(musichome.this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(gps_enabled){
        	locationResolved=1;
		 if( pendingWifiTarget==1) {
			if(wifiManager.isWifiEnabled()){
			disconnectWifi();
			Intent i = new Intent(musichome.this, muscrtgrp.class);
			startActivity(i);
			}
			
		}
		else if (pendingWifiTarget==2) {
			if(wifiManager.isWifiEnabled()){
			disconnectWifi();
			Intent i = new Intent(musichome.this, musjngrp.class);
			startActivity(i);
			}
			
		}
		 
		 pendingWifiTarget=0;
        }
       
		}
		}
		else {
			// Below API 23 the same GPS check runs without any permission test.
			LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

	        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        if(gps_enabled){
	        	locationResolved=1;
			if( pendingWifiTarget==1) {
				if(wifiManager.isWifiEnabled()){
				disconnectWifi();
				Intent i = new Intent(musichome.this, muscrtgrp.class);
				startActivity(i);
				}
				
			}
			else if (pendingWifiTarget==2) {
				if(wifiManager.isWifiEnabled()){
				disconnectWifi();
				Intent i = new Intent(musichome.this, musjngrp.class);
				startActivity(i);
				}
				
			}
			 
			pendingWifiTarget=0;
	        }
		
		}
		
		super.onResume();		

	}
	
	/**
	 * Non-cancelable explanation dialog for location. OK requests FINE and COARSE with request
	 * code 3, the same code the storage request uses, and onResume picks up the outcome through
	 * pendingPermissionTarget. Cancel leaves the target set for the next resume to clear.
	 */
	public final void showLocationPermissionDialog() {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(musichome.this);
		alert.setCancelable(false);
		
		final android.app.AlertDialog di=alert.create();
		LayoutInflater factory = musichome.this.getLayoutInflater();
		final View view = factory.inflate(R.layout.permissionexp, null);
		di.setView(view);
		ImageView iv = (ImageView)view.findViewById(R.id.img);
		TextView tv = (TextView)view.findViewById(R.id.typ);
		TextView tv1 = (TextView)view.findViewById(R.id.exp);
		Button okButton = (Button)view.findViewById(R.id.ok);
		Button cancelButton = (Button)view.findViewById(R.id.cancel);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.loctrn));
		tv.setText(getString(R.string.loc));
		tv1.setText(getString(R.string.locexp));
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
               	   		di.cancel();
            }
        });
		
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
       	   		di.cancel();

                ActivityCompat.requestPermissions(musichome.this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
                
            }
        });
		di.show();	
		
	}
	
	
	// Asks for high-accuracy location settings and shows the resolution dialog if needed
	public final void requestLocation() {
		// The 5000 ms interval, 1000 ms fastest interval, high accuracy and setNeedBle(true) only
		// shape the settings check; no location updates are requested here.
		LocationRequest mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(5000L);
		mLocationRequest.setFastestInterval(1000L);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		SettingsClient settingsClient = LocationServices.getSettingsClient(this);
		LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequest).setNeedBle(true).build();
		
		Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);
		task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
			       @Override
			       public void onSuccess(LocationSettingsResponse response) {
			           // Success means the settings already meet the request, so the next tap
			           // passes gate 1; pendingWifiTarget is left for onResume to handle.
			           locationResolved=1;
			       }
			    });
			
		OnFailureListener failureListener = new OnFailureListener() {
			       @Override
			       public void onFailure(Exception exception) {
			          
			           // Only a resolvable failure starts the resolution dialog. It uses request
			           // code 1, which onActivityResult checks. Other failures leave
			           // locationResolved unchanged.
			           if (exception instanceof ResolvableApiException) {
			               try {
			                   // Show the resolution dialog; the result arrives in
			                   // onActivityResult().
			                   ResolvableApiException rae = (ResolvableApiException)exception;
			                   rae.startResolutionForResult(musichome.this, 1);
			                   
			               } catch (IntentSender.SendIntentException sendEx) {
			                   // Ignore the error.
			               }
			           }
			       }
			   };
		task.addOnFailureListener(this, failureListener);
		
	}

	
	 /**
	  * Only RESULT_OK for request code 1 marks the settings resolved. A cancel leaves
	  * locationResolved unchanged, so the next tap shows the dialog again, and the stored
	  * pendingWifiTarget is handled in the onResume that follows.
	  */
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Check for the request code supplied to startIntentSenderForResult().
	        if (requestCode == 1) {

	            switch (resultCode) {

	                case Activity.RESULT_OK:
	                	locationResolved=1;
	                	break;

	                case Activity.RESULT_CANCELED:
	                    break;
	                default:
	                    break;
	            }
	        }
	    }
	
	/**
	 * Cancelable dialog whose OK button runs requestLocation; dismissing it any other way leaves
	 * pendingWifiTarget set without checking settings.
	 */
	public final void showWifiDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(true);
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				requestLocation();
				dialog.cancel();
			}

		});
		

		final AlertDialog alertDialog= alert.create();

		LayoutInflater factory = getLayoutInflater();
		final View view = factory.inflate(R.layout.imgtxtalert, null);
			alertDialog.setView(view);
			ImageView img = (ImageView)view.findViewById(R.id.img);
			TextView txt =(TextView)view.findViewById(R.id.txt);
			img.setImageDrawable(getResources().getDrawable(R.drawable.secwifi));
			txt.setText(getString(R.string.secwifi));
		alertDialog.show();
	}
	
	/**
	 * Help dialog reusing the image-and-text layout, with one button that only closes it.
	 */
	public final void showHelpDialog() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(true);
		alert.setPositiveButton(getString(R.string.gotit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				dialog.cancel();
			}

		});
		

		final AlertDialog alertDialog= alert.create();

		LayoutInflater factory = getLayoutInflater();
		final View view = factory.inflate(R.layout.imgtxtalert, null);
			alertDialog.setView(view);
			ImageView img = (ImageView)view.findViewById(R.id.img);
			TextView txt =(TextView)view.findViewById(R.id.txt);
			img.setImageDrawable(getResources().getDrawable(R.drawable.musalert));
			txt.setText(getString(R.string.mushelp));
		alertDialog.show();
	}
	
	
	/**
	 * Runs right before each group screen starts. connectRequested is set before the null check,
	 * so the network button appears even without a ConnectivityManager. wifiConnected records
	 * whether a connection existed, for onDestroy's reconnect decision, and a null network info
	 * throws, is swallowed and skips the disconnect.
	 */
	public final void disconnectWifi() {
		connectRequested=true;
		if(connectivityManager!=null){
		try{
		wifiConnected=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		
			if(wifiConnected){
				wifiManager.disconnect();

			}
		}catch(NullPointerException ne){}
		}
	}
	
}
