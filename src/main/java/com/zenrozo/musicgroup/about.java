/*
 * Screen with no logic of its own: onCreate only inflates activity_about, so all of its content
 * comes from that layout resource.
 */
package com.zenrozo.musicgroup;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen, opened from musichome. It shows the app's about text.
 */
public class about extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
