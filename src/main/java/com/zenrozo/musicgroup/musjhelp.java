/*
 * Transitional screen that, each time it resumes, runs a background thread which waits 3 s,
 * switches Wi-Fi on, shows a wait message, waits 3 s more, then opens musjngrp and closes itself.
 * onPause interrupts that thread and clears the field, so the next resume starts the sequence
 * over.
 */
package com.zenrozo.musicgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

public class musjhelp extends Activity {

	public TextView helpText;

	public Thread wifiThread = null;

	public WifiManager wifiManager;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_wifihelp);
		
		helpText = (TextView) findViewById(R.id.txt);

		// Preparing the Wi-Fi manager for future use //
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		

	}

	@Override
	public void onDestroy() {
		
		finish();
		super.onDestroy();

	}

	@Override
	public void onPause() {
		if (wifiThread != null) {
			wifiThread.interrupt();
			wifiThread = null;
		}
		super.onPause();
		
	}

	/**
	 * An interrupt during either sleep lands in the catch and finishes the screen. An interrupt
	 * arriving just after the second sleep is caught by the isInterrupted check, which skips the
	 * start. The text change goes through runOnUiThread because this runs off the main thread.
	 */
	@Override
	public void onResume() {
		if (wifiThread == null) {
			// Turns Wi-Fi on, then moves on to joining a group
			wifiThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						wifiManager.setWifiEnabled(true);
						musjhelp.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								helpText.setText(getString(R.string.plzwtld));		
							}
						});
						
						Thread.sleep(3000);
						
						if (!Thread.currentThread().isInterrupted()) {
							Intent i = new Intent(musjhelp.this,
									musjngrp.class);
							startActivity(i);
							finish();
						}

					} catch (InterruptedException ex) {

						finish();

					}
				}
			});
			wifiThread.start();
		}
		super.onResume();
	}

}
