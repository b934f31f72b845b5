// Stand-in for Google Mobile Ads' banner view: there is no ad network here, so it keeps the request and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * There is no check here that the ad size and unit ID are set, although the SDK's AdView
     * throws without them.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }
}
