/*
 * Splash screen that goes full screen, runs a one-time install-referrer handshake, and then opens
 * musichome. On the first launch in the process, a 900 ms timer delays the hand-off; any later
 * launch forwards at once. onPause sets paused to 1 and onResume sets it back to 0, so musichome
 * opens only if the splash is still in the foreground when the hand-off happens. The splash
 * finishes itself either way.
 */
package com.zenrozo.musicgroup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class MainActivity extends Activity {
    /**
     * Static, so it lasts as long as the process; only its zero/non-zero state is tested, and it
     * is raised once.
     */
    public static int launchCount;
    public static int connectHintShown;
    /**
     * 1 between onPause and onResume, 0 otherwise.
     */
    public int paused;

    public MainActivity() {
        this.paused = 0;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without the navigation bar and full screen, the splash covers the whole screen.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_main);
        SharedPreferences preferences = this.getSharedPreferences("buttons", MODE_PRIVATE);
        try {
            // The default of true means a missing key counts as the first run; writing false
            // before connecting keeps this block to a single run.
            if(preferences.getBoolean("onceainstall", true)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("onceainstall", false);
                editor.apply();
                final InstallReferrerClient referrer = InstallReferrerClient.newBuilder(this).build();
                // The setup result code is not read; the connection is closed as soon as any
                // result arrives.
                referrer.startConnection(new InstallReferrerStateListener() {
                    public void onInstallReferrerSetupFinished(int code) {
                        // Chiude la connessione con il servizio appena arriva la risposta
                        referrer.endConnection();
                    }

                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            }
        }
        catch(RuntimeException ignore) {
        }

        if(MainActivity.launchCount == 0) {
            MainActivity.launchCount++;
            // The interval equals the total, so onTick does nothing; onFinish runs once after 900
            // ms.
            new CountDownTimer(900, 900) {
                public void onFinish() {
                    if(MainActivity.this.paused == 0) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, musichome.class));
                    }

                    MainActivity.this.finish();
                }

                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
        else {
            // Launches after the first skip the delay.
            if(this.paused == 0) {
                this.startActivity(new Intent(this, musichome.class));
            }

            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        this.finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.paused = 1;
        super.onPause();
    }

    @Override
    public void onResume() {
        this.paused = 0;
        super.onResume();
    }
}
