// Stand-in for the Google Mobile Ads SDK's interstitial ad. With no ad network to fetch from,
// loadAd leaves the ad loaded at once; show() logs that it was shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "loadAd " + adUnitId + " extras " + request.networkExtras);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(MobileAds.TAG, "show " + adUnitId);
    }
}
