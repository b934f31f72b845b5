/*
 * Runs the start screen that leads to the create-group and join-group screens, and manages Wi-Fi,
 * storage permissions, ads and a rating prompt around those two actions. onCreate caches the UI
 * strings, loads a banner and an interstitial ad, records the Wi-Fi state at launch, turns Wi-Fi
 * on and installs the interstitial close listener. onResume wires the buttons, so it has to run
 * after onCreate has filled the fields they read. A click opens a group screen through one of
 * three routes: the interstitial (only once per instance), a direct storage-permission check, or a
 * 4000 ms wait for Wi-Fi to come up. pendingAction carries a click across the system permission
 * dialog into the next onResume, and onPause saves permissionTries and rating to preferences.
 * onDestroy puts the Wi-Fi radio back in its launch state.
 */
package com.zenrozo.musicgroup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Musicgroup extends AppCompatActivity {

    /**
     * wifiWasEnabled is 1 when Wi-Fi was on at onCreate, and onDestroy uses it to restore that
     * state. pendingAction is 0 for none, 1 for create and 2 for join; it is set just before a
     * permission request and consumed in onResume. adShown turns 1 after the first interstitial
     * and is not persisted. pendingTarget tells onAdClosed which screen to open. rating counts
     * group screens opened and is stored under "rating".
     */
    private int wifiWasEnabled=0,pendingAction=0,adShown=0,pendingTarget=0,rating=0;
    /**
     * Filled once in onCreate from string resources. The dialog methods and click handlers read
     * these fields, so they must not run before onCreate.
     */
    private String  helpMessage,okLabel,dontShowLabel,
            neutralLabel,waitToast,storagePermissionMessage,finalPermissionMessage,settingsLabel,
            cancelLabel,noNotificationMessage,rateMessage,rateNowLabel;
    /**
     * Counts clicks that found the storage permissions missing and picks the response. 1 requests
     * the permissions, 2 shows the rationale, 3 requests again, and 4 or more shows the settings
     * dialog. It is reloaded from "pera" on every onResume and saved in onPause, so the ladder
     * carries over to later launches, and nothing shown lowers it.
     */
    private int permissionTries;

    /**
     * networkButton only gets a listener and becomes visible when the "iscontd" flag is true in
     * onResume.
     */
    private Button createButton,joinButton,networkButton;
    private WifiManager wifiManager;
    /**
     * Stays null if the lookup in onCreate fails; disconnectWifi and onDestroy test for null
     * before using it.
     */
    private ConnectivityManager connectivityManager=null;
    /**
     * wasWifiConnected is a snapshot taken at onCreate. wifiConnected is refreshed by
     * disconnectWifi and onDestroy. If either is true, onDestroy tries to reconnect.
     */
    private boolean wifiConnected=false,wasWifiConnected=false;
    private InterstitialAd interstitialAd;
    /**
     * metalPrefs ("metal") holds opndwal, mushelp, rating and iscontd; speedPrefs ("speepref")
     * holds only pera, the saved permissionTries.
     */
    private SharedPreferences metalPrefs,speedPrefs;
    /**
     * Shared editors, re-created with edit() before each write and saved with the synchronous
     * commit().
     */
    private SharedPreferences.Editor editor,speedEditor;
    /**
     * Looked up only on the first launch, to cancel one notification; on later launches it stays
     * null.
     */
    private NotificationManager notificationManager;
    /**
     * Shows the first-run help with the custom musalert view attached; onCreate calls it while
     * "mushelp" is 0. OK only closes the dialog, so the help returns next launch, while the
     * negative button stores mushelp=1 and stops it for good.
     */
    public void showHelpDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(helpMessage);
        builder.setCancelable(true);
        builder.setPositiveButton(okLabel,
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int id){
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(dontShowLabel,
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int id){
                        // Writing 1 makes the musLaunch check in onCreate skip this dialog on
                        // every later launch.
                        editor=metalPrefs.edit();
                        editor.putInt("mushelp",1);
                        editor.commit();
                        dialog.cancel();
                    }
                });
        AlertDialog alert=builder.create();
        LayoutInflater inflater=getLayoutInflater();
        alert.setView(inflater.inflate(R.layout.musalert,null));
        alert.show();
    }
    /**
     * Explains why storage access is needed, in a dialog that can only be left through its single
     * button. It does not request anything itself: the next click increments permissionTries and
     * moves further up the ladder.
     */
    public void showPermissionRationale(){
        // show() can throw BadTokenException when the window it would attach to is gone, for
        // example when a delayed runnable or ad callback fires after the screen closed. The catch
        // drops the dialog silently.
        try {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);

            builder.setMessage(storagePermissionMessage)
                    .setCancelable(false);

            builder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alert=builder.create();
            alert.show();
        }catch(WindowManager.BadTokenException we){

        }
    }
    /**
     * Final step of the permission ladder, reached once permissionTries exceeds 3. It offers the
     * system application settings list, where the user can grant storage access by hand. It is
     * guarded against BadTokenException like showPermissionRationale.
     */
    public void showSettingsDialog(){
        try{
            AlertDialog.Builder builder=new AlertDialog.Builder(this);

            builder.setMessage(finalPermissionMessage)
                    .setCancelable(false);

            builder.setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // ACTION_APPLICATION_SETTINGS opens the list of installed apps, not this app's
                    // own detail page.
                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                    startActivity(settingsIntent);
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alert=builder.create();
            alert.show();
        }catch(WindowManager.BadTokenException we){

        }
    }
    /**
     * Drops the current Wi-Fi network association while leaving the radio on, and records in
     * wifiConnected whether one existed so onDestroy can reconnect. Every path that opens a group
     * screen calls it first.
     */
    public void disconnectWifi(){
        if(connectivityManager!=null){
            try{
                NetworkInfo wifiNetwork=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // getNetworkInfo can return null. The resulting NullPointerException is caught,
                // which leaves wifiConnected unchanged and skips the disconnect.
                wifiConnected=wifiNetwork.isConnected();
                if (wifiConnected){
                    wifiManager.disconnect();
                }
            }catch(NullPointerException newp){

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Toast.makeText(this,"\u4e09\u697c\uff1a\u3010Sample\u3011\u7528\u6237",Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }
        // NOSENSOR keeps the screen in the device's natural orientation regardless of rotation, so
        // a configuration change never recreates the activity mid-flow.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_musicgroup);
        // These strings are read once here; every dialog and toast later in the class uses these
        // cached copies.
        helpMessage=getString(R.string.mushelp);
        okLabel=getString(R.string.ok);
        dontShowLabel=getString(R.string.dntshag);
        neutralLabel=getString(R.string.ok);
        waitToast=getString(R.string.plzwtld);
        storagePermissionMessage=getString(R.string.storperm);
        finalPermissionMessage=getString(R.string.finapermission);
        settingsLabel=getString(R.string.settings);
        cancelLabel=getString(R.string.cancel);
        noNotificationMessage=getString(R.string.trnofnoti);
        rateMessage=getString(R.string.plzrate);
        rateNowLabel=getString(R.string.ratenow);
        // The banner loads right away. The interstitial is requested now so that isLoaded() can be
        // true by the first click. If it is still loading, clicks simply take the direct path.
        AdView advertise=(AdView)findViewById(R.id.adview);
        AdRequest advert=new AdRequest.Builder().build();
        advertise.loadAd(advert);
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest fullAdvert=new AdRequest.Builder().build();
        interstitialAd.loadAd(fullAdvert);
        metalPrefs=getSharedPreferences("metal",MODE_PRIVATE);
        speedPrefs=getSharedPreferences("speepref",MODE_PRIVATE);
        // "opndwal" is 0 only before the first launch completes. On that launch the notification
        // posted under id 889 is cancelled, and the flag is then set to 1 so this runs only once
        // per install.
        int musFirstLaunch=metalPrefs.getInt("opndwal",0);
        if(musFirstLaunch==0){
            notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(889);
        }
        editor=metalPrefs.edit();
        editor.putInt("opndwal",1);
        editor.commit();
        createButton=(Button)findViewById(R.id.crtgrp);
        joinButton=(Button)findViewById(R.id.jngrp);
        networkButton=(Button)findViewById(R.id.ntwork);
        // The application context is used for the Wi-Fi service so the manager is not tied to this
        // activity instance.
        wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Records the launch state before changing anything. When Wi-Fi was off, it is switched on
        // here and wifiWasEnabled stays 0, which tells onDestroy to switch it off again.
        if(wifiManager.isWifiEnabled()){
            wifiWasEnabled=1;
        }else{
            wifiManager.setWifiEnabled(true);

        }
        int musLaunch=metalPrefs.getInt("mushelp",0);
        if(musLaunch==0){
            showHelpDialog();
        }
        // Restores the counter saved by onPause; onResume compares it against the 6..19 prompt
        // window.
        rating=metalPrefs.getInt("rating",0);
        // A new instance starts with no action waiting for a permission result.
        pendingAction=0;
        try{

            // Snapshot of whether Wi-Fi was connected at launch. A null NetworkInfo throws inside
            // the try, leaving wasWifiConnected false while connectivityManager may already be
            // set.
            connectivityManager=(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetwork=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wasWifiConnected=wifiNetwork.isConnected();
        }catch(NullPointerException newp){

        }
        // After the interstitial closes, continue with the group action the user picked
        interstitialAd.setAdListener(new AdListener() {
            // Reached only after a click took the interstitial route, which sets pendingTarget to
            // 1 or 2 first. The branches repeat the click handler's logic, but when Wi-Fi is off
            // they enable it and continue at once, with no 4000 ms wait.
            @Override
            public void onAdClosed(){
                // pendingTarget 1 leads to muscrtgrp, the create screen.
                if(pendingTarget==1){
                    if(wifiManager.isWifiEnabled()){
                        // At API 22 (LOLLIPOP_MR1) and below, storage permissions are granted at
                        // install time, so the runtime check is skipped and the screen opens
                        // directly.
                        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                            disconnectWifi();
                            rating++;
                            Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                            startActivity(creating);
                            return;
                        }
                        // The ladder runs only when both READ and WRITE are denied; if either is
                        // granted, the else branch opens the screen. The ad route was taken only
                        // with both granted, so this branch runs only if both have been revoked
                        // since.
                        if((ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)&&
                                (ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)){
                            // Worked example: the saved counter is 0, so this increment makes it 1
                            // and execution falls past the >3, >2 and >1 tests to the request at
                            // the bottom. On the next denied attempt it becomes 2 and only the
                            // rationale shows.
                            permissionTries++;
                            if(permissionTries>3){
                                showSettingsDialog();
                                return;
                            }
                            if(permissionTries>2){

                                // pendingAction must be set before the request, because the system
                                // dialog pauses this activity and the following onResume reads the
                                // field to finish the action.
                                pendingAction=1;
                                ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                return;
                            }
                            if(permissionTries>1){
                                showPermissionRationale();
                                return;
                            }
                            // Since the counter was just incremented, this return is taken only if
                            // the stored value was negative beforehand.
                            if(permissionTries<=0){
                                return;
                            }
                            pendingAction=1;
                            ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            return;
                        }else{
                            disconnectWifi();
                            rating++;
                            Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                            startActivity(creating);
                            return;
                        }

                    }else{
                        // Wi-Fi was turned off while the ad was showing. It is switched back on,
                        // and the code continues immediately without waiting for it to connect.
                        wifiManager.setWifiEnabled(true);
                        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                            disconnectWifi();
                            rating++;
                            Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                            startActivity(creating);
                            return;
                        }
                        if((ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)&&
                                (ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)){
                            permissionTries++;
                            if(permissionTries>3){
                                showSettingsDialog();
                                return;
                            }
                            if(permissionTries>2){

                                pendingAction=1;
                                ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                return;
                            }
                            if(permissionTries>1){
                                showPermissionRationale();
                                return;
                            }
                            if(permissionTries<=0){
                                return;
                            }
                            pendingAction=1;
                            ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            return;
                        }else{
                            disconnectWifi();
                            rating++;
                            Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                            startActivity(creating);
                            return;
                        }
                    }
                }
                // Join counterpart of the block above. It uses pendingAction 2 and opens musjngrp.
                if(pendingTarget==2){
                    if(wifiManager.isWifiEnabled()){
                        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                            disconnectWifi();
                            rating++;
                            Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                            startActivity(joining);
                            return;
                        }
                        if((ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)&&
                                (ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)){
                            permissionTries++;
                            if(permissionTries>3){
                                showSettingsDialog();
                                return;
                            }
                            if(permissionTries>2){

                                pendingAction=2;
                                ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                return;
                            }
                            if(permissionTries>1){
                                showPermissionRationale();
                                return;
                            }
                            if(permissionTries<=0){
                                return;
                            }
                            pendingAction=2;
                            ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            return;
                        }else{
                            disconnectWifi();
                            rating++;
                            Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                            startActivity(joining);
                            return;
                        }
                    }else{
                        wifiManager.setWifiEnabled(true);
                        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                            disconnectWifi();
                            rating++;
                            Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                            startActivity(joining);
                            return;
                        }
                        if((ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)&&
                                (ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)){
                            permissionTries++;
                            if(permissionTries>3){
                                showSettingsDialog();
                                return;
                            }
                            if(permissionTries>2){

                                pendingAction=2;
                                ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                return;
                            }
                            if(permissionTries>1){
                                showPermissionRationale();
                                return;
                            }
                            if(permissionTries<=0){
                                return;
                            }
                            pendingAction=2;
                            ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            return;
                        }else{
                            disconnectWifi();
                            rating++;
                            Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                            startActivity(joining);
                            return;
                        }
                    }
                }
            }
        });
    }
    @Override
    protected void onDestroy(){
        // Restores the radio to the state recorded in onCreate: it turns Wi-Fi off if it was off
        // at launch, and back on if it was on.
        if(wifiWasEnabled==0&&(wifiManager.isWifiEnabled())){
            wifiManager.setWifiEnabled(false);
        }
        if(wifiWasEnabled==1&&(!wifiManager.isWifiEnabled())){
            wifiManager.setWifiEnabled(true);
        }
        // When a Wi-Fi connection existed at launch, or was dropped by disconnectWifi, and the
        // radio is now on, it asks the manager to reconnect if no connection is present. The null
        // NetworkInfo case is caught as in disconnectWifi.
        if((wasWifiConnected||wifiConnected)&&wifiManager.isWifiEnabled()){
            if(connectivityManager!=null){
                try{
                    NetworkInfo wifiNetwork=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    wifiConnected=wifiNetwork.isConnected();
                    if(!wifiConnected){
                        wifiManager.reconnect();
                    }
                }catch(NullPointerException newp){

                }
            }
        }
        finish();
        super.onDestroy();
    }
    /**
     * Saves state whenever the screen leaves the foreground, including when the permission dialog
     * or a group screen opens. pera goes to speepref and rating to metal, and onResume and
     * onCreate read them back.
     */
    @Override
    protected void onPause(){
        speedEditor=speedPrefs.edit();
        speedEditor.putInt("pera",permissionTries);
        speedEditor.commit();
        editor=metalPrefs.edit();
        // The rating prompt's buttons change rating to 100 or -20, and this write is what makes
        // those values last beyond the current instance.
        editor.putInt("rating",rating);
        editor.commit();
        super.onPause();

    }
    @Override
    protected void onResume(){
        // "iscontd" is read here and cleared at the end of the block below. The rating prompt and
        // the network button setup therefore happen only on the first resume after the flag was
        // set to true.
        boolean continued=metalPrefs.getBoolean("iscontd",false);
        // The prompt appears for rating 6 through 19. Rate now sets 100, well above the window.
        // Cancel sets -20, so 26 more opened screens are needed before rating returns to 6 and the
        // prompt can show again.
        if(continued&&rating>5&&rating<20){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage(rateMessage);
            builder.setCancelable(true);
            builder.setPositiveButton(rateNowLabel,
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int id){
                            rating=100;
                            Intent urt=new Intent(Intent.ACTION_VIEW);
                            // Opens the store listing through the market: URI scheme with
                            // ACTION_VIEW.
                            urt.setData(Uri.parse("market://details?id=com.example.musicgroup"));
                            startActivity(urt);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(cancelLabel,
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int id){
                            rating=-20;
                            dialog.cancel();
                        }
                    });
            AlertDialog alert=builder.create();
            LayoutInflater inflater=getLayoutInflater();
            alert.setView(inflater.inflate(R.layout.ratingalert,null));
            alert.show();
        }
        // Reveals the network button and gives it a dialog that offers the system data usage
        // screen. Once set, the visibility and listener stay for the life of this instance, even
        // after the flag is cleared.
        if(continued){
            networkButton.setEnabled(true);
            networkButton.setVisibility(View.VISIBLE);
            networkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(Musicgroup.this);
                    builder.setCancelable(true);
                    builder.setPositiveButton(settingsLabel,
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog,int id){


                                    Intent dataOff;
                                    try{
                                        dataOff=new Intent();
                                        // Targets the Settings data usage activity by explicit
                                        // component name. Devices without that activity throw
                                        // ActivityNotFoundException, which is answered with the
                                        // noNotificationMessage toast.
                                        dataOff.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$DataUsageSummaryActivity"));
                                        startActivity(dataOff);
                                    }catch(ActivityNotFoundException aff){
                                        Toast.makeText(getApplicationContext(),noNotificationMessage,Toast.LENGTH_LONG).show();
                                    }
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(cancelLabel,
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog,int id){
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert=builder.create();
                    LayoutInflater inflater=getLayoutInflater();
                    alert.setView(inflater.inflate(R.layout.turndatoff,null));
                    alert.show();
                }
            });
            // Clears the flag so the next resume skips the prompt and leaves networkButton as it
            // is.
            editor=metalPrefs.edit();
            editor.putBoolean("iscontd",false);
            editor.commit();
        }
        // Re-enabled on every resume, which undoes the lock the Wi-Fi wait path applies if the
        // screen was left before its delayed runnable ran.
        createButton.setEnabled(true);
        joinButton.setEnabled(true);
        // Reloads the counter saved by the last onPause, so a value changed while paused is not
        // lost.
        permissionTries=speedPrefs.getInt("pera",0);

        // The listeners are installed again on every resume, replacing the previous ones. The
        // handlers read fields only, so replacing them does not lose state.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the interstitial path only on the first qualifying click, when
                // interstitialAd.isLoaded() is true and both storage permissions are already granted. The
                // listener in onCreate then finishes the action.
                if((adShown==0)&&(interstitialAd.isLoaded())&&(ContextCompat.checkSelfPermission(Musicgroup.this, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)&&
                        (ContextCompat.checkSelfPermission(Musicgroup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)){
                    // Wi-Fi is switched on before the ad so it can come up while the ad is on
                    // screen. onAdClosed continues without waiting.
                    if(!wifiManager.isWifiEnabled()){
                        wifiManager.setWifiEnabled(true);

                    }
                    // adShown blocks the ad route for every later click in this instance.
                    // pendingTarget 1 tells onAdClosed to open the create screen.
                    adShown=1;
                    pendingTarget=1;

                    interstitialAd.show();
                    return;
                }
                // Direct route, used when the ad is not ready, has already been shown, or either
                // storage permission is missing.
                if(wifiManager.isWifiEnabled()){
                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                        disconnectWifi();
                        rating++;
                        Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                        startActivity(creating);
                        return;
                    }
                    if((ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)&&
                            (ContextCompat.checkSelfPermission(Musicgroup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)){
                        // Same escalation as in onAdClosed. A first denied click requests the
                        // permissions with pendingAction 1, the second shows the rationale, the
                        // third requests again, and every later one shows the settings dialog.
                        permissionTries++;
                        if(permissionTries>3){
                            showSettingsDialog();
                            return;
                        }
                        if(permissionTries>2){

                            pendingAction=1;
                            ActivityCompat.requestPermissions(Musicgroup.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            return;
                        }
                        if(permissionTries>1){
                            showPermissionRationale();
                            return;
                        }
                        if(permissionTries<=0){
                            return;
                        }
                        pendingAction=1;
                        ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        return;
                    }else{
                        disconnectWifi();
                        rating++;
                        Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                        startActivity(creating);
                        return;
                    }

                }else{
                    // Wi-Fi is off. It is switched on, and both buttons are disabled so that no
                    // second click can queue another delayed run during the 4000 ms wait.
                    wifiManager.setWifiEnabled(true);

                    Toast.makeText(getApplicationContext(),waitToast,Toast.LENGTH_LONG).show();
                    createButton.setEnabled(false);
                    joinButton.setEnabled(false);
                    // Give the Wi-Fi time to come up before continuing
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 4000 ms later without checking again whether Wi-Fi actually
                            // came up. A screen left during the wait opens nothing. The buttons
                            // are unlocked here, as the dialogs below bring no resume to do it.
                            if(isFinishing()){
                                return;
                            }
                            createButton.setEnabled(true);
                            joinButton.setEnabled(true);
                            // After the wait, the flow is the same as the direct route: version
                            // check, permission ladder, then disconnect and open muscrtgrp.
                            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                                disconnectWifi();
                                rating++;
                                Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                                startActivity(creating);
                                return;
                            }
                            if((ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)&&
                                    (ContextCompat.checkSelfPermission(Musicgroup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)){
                                permissionTries++;
                                if(permissionTries>3){
                                    showSettingsDialog();
                                    return;
                                }
                                if(permissionTries>2){

                                    pendingAction=1;
                                    ActivityCompat.requestPermissions(Musicgroup.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                    return;
                                }
                                if(permissionTries>1){
                                    showPermissionRationale();
                                    return;
                                }
                                if(permissionTries<=0){
                                    return;
                                }
                                pendingAction=1;
                                ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                return;
                            }else{
                                disconnectWifi();
                                rating++;
                                Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                                startActivity(creating);
                                return;
                            }
                        }
                    },4000);
                }
            }
        });
        // Mirrors the create handler with pendingTarget 2, pendingAction 2 and the musjngrp join
        // screen.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same one-time gate as for create. Because adShown is shared, whichever
                // button shows the ad first uses up the ad route for both buttons.
                if((adShown==0)&&(interstitialAd.isLoaded())&&(ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)&&
                        (ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)){
                    if(!wifiManager.isWifiEnabled()){
                        wifiManager.setWifiEnabled(true);

                    }
                    adShown=1;
                    pendingTarget=2;

                    interstitialAd.show();
                    return;
                }
                // Direct join route, used when the ad route is not taken.
                if(wifiManager.isWifiEnabled()){
                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                        disconnectWifi();
                        rating++;
                        Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                        startActivity(joining);
                        return;
                    }
                    if((ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)&&
                            (ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)){
                        // Same counter as the create handler, so denied clicks on either button
                        // move one shared ladder forward.
                        permissionTries++;
                        if(permissionTries>3){
                            showSettingsDialog();
                            return;
                        }
                        if(permissionTries>2){

                            pendingAction=2;
                            ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            return;
                        }
                        if(permissionTries>1){
                            showPermissionRationale();
                            return;
                        }
                        if(permissionTries<=0){
                            return;
                        }
                        pendingAction=2;
                        ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        return;
                    }else{
                        disconnectWifi();
                        rating++;
                        Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                        startActivity(joining);
                        return;
                    }
                }else{
                    // Wi-Fi is off. It is switched on, and both buttons are locked for the 4000 ms
                    // wait, as in the create handler.
                    wifiManager.setWifiEnabled(true);
                    Toast.makeText(getApplicationContext(),waitToast,Toast.LENGTH_LONG).show();
                    createButton.setEnabled(false);
                    joinButton.setEnabled(false);
                    // Give the Wi-Fi time to come up before continuing
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Leaving the screen during the wait cancels the join, and the buttons
                            // stay locked until the next onResume.
                            if(isFinishing()){
                                return;
                            }
                            createButton.setEnabled(true);
                            joinButton.setEnabled(true);
                            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                                disconnectWifi();
                                rating++;
                                Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                                startActivity(joining);
                                return;
                            }
                            if((ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)&&
                                    (ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)){
                                permissionTries++;
                                if(permissionTries>3){
                                    showSettingsDialog();
                                    return;
                                }
                                if(permissionTries>2){

                                    pendingAction=2;
                                    ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                    return;
                                }
                                if(permissionTries>1){
                                    showPermissionRationale();
                                    return;
                                }
                                if(permissionTries<=0){
                                    return;
                                }
                                pendingAction=2;
                                ActivityCompat.requestPermissions(Musicgroup.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                return;
                            }else{
                                disconnectWifi();
                                rating++;
                                Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                                startActivity(joining);
                                return;
                            }
                        }
                    },4000);
                }
            }
        });
        // Resume the action that was waiting for the storage permission request
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
            // Worked example: on the first denied click permissionTries becomes 1 and
            // pendingAction 1. The user grants both permissions, and this resume clears
            // pendingAction, finds both granted, and opens muscrtgrp with rating incremented.
            // Unlike the click handlers, this check needs both permissions granted, and any
            // missing one only shows the rationale.
            if(pendingAction==1){
                // Cleared before the check, so a denial here does not retry on the next resume.
                // The next attempt has to come from a button click.
                pendingAction=0;
                if((ContextCompat.checkSelfPermission(Musicgroup.this, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)||
                        (ContextCompat.checkSelfPermission(Musicgroup.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)){
                    showPermissionRationale();
                }else{
                    disconnectWifi();
                    rating++;
                    Intent creating=new Intent(Musicgroup.this,muscrtgrp.class);
                    startActivity(creating);
                }
            }else{
                // Join counterpart: pendingAction 2 opens musjngrp once both permissions are
                // granted.
                if(pendingAction==2){
                    pendingAction=0;
                    if((ContextCompat.checkSelfPermission(Musicgroup.this, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)||
                            (ContextCompat.checkSelfPermission(Musicgroup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)){
                        showPermissionRationale();
                    }else{
                        disconnectWifi();
                        rating++;
                        Intent joining=new Intent(Musicgroup.this,musjngrp.class);
                        startActivity(joining);
                    }
                }
            }
        }
        // The superclass call comes last, after the buttons and the pending action have been
        // handled.
        super.onResume();
    }


}
