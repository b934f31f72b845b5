/*
 * Shows a rating prompt whose buttons record the user's choice in a private preferences file and
 * then close the screen. The star and rate buttons, and the decline button, store clicked = 2,
 * while the later button resets counting to 0. The two rate buttons also try to open the app's
 * market listing and fall back to a toast when nothing can handle it. Leaving without any button
 * marks counting as -1 in onDestroy.
 */
package com.zenrozo.musicgroup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class rating extends Activity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor, editor2;
    /**
     * Every button sets this to 1, so onDestroy can tell a button exit from back or a system
     * close.
     */
    public int rated = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        Button rateNowButton = findViewById(R.id.ratenow);
        Button laterButton = findViewById(R.id.later);
        Button noThanksButton = findViewById(R.id.nothx);
        ImageButton starsButton = findViewById(R.id.fstars);

            // Each click takes a fresh editor from this one file and writes with apply, which
            // saves in the background.
            prefs = this.getSharedPreferences("rateing", Context.MODE_PRIVATE);

        starsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rated = 1;
                editor = prefs.edit();
                editor.putInt("clicked",2);
                editor.apply();
                // If no activity can handle the market intent, startActivity throws
                // ActivityNotFoundException and a toast is shown instead; the screen closes either
                // way.
                try {
                    Intent rstr = new Intent(Intent.ACTION_VIEW);
                    rstr.setData(Uri.parse("market://details?id=com.example.musicgroup"));
                    startActivity(rstr);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(rating.this, getString(R.string.ratinply), Toast.LENGTH_LONG).show();
                }
                rating.this.finish();
            }
        });
        // Does exactly what the stars button does.
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rated = 1;
                editor = prefs.edit();
                editor.putInt("clicked",2);
                editor.apply();
                try {
                    Intent rstr = new Intent(Intent.ACTION_VIEW);
                    rstr.setData(Uri.parse("market://details?id=com.example.musicgroup"));
                    startActivity(rstr);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(rating.this, getString(R.string.ratinply), Toast.LENGTH_LONG).show();
                }
                rating.this.finish();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes only counting = 0 and leaves clicked as it was.
                rated = 1;
                editor2 = prefs.edit();
                editor2.putInt("counting",0);
                editor2.apply();
                rating.this.finish();
            }
        });
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rated = 1;
                editor = prefs.edit();
                editor.putInt("clicked",2);
                editor.apply();
                rating.this.finish();
            }
        });
    }
    @Override
    public void onDestroy(){
        // A button exit sets rated to 1 before finish, so only an exit that bypassed every button
        // writes counting = -1.
        if(rated != 1){
            editor2 = prefs.edit();
            editor2.putInt("counting", -1);
            editor2.apply();
        }
        finish();
        super.onDestroy();
    }
}
