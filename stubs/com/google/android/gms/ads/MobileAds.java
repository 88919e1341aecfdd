// Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
// it only keeps and logs what the app hands it, so that the app's code runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    static final String TAG = "Ads";

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }
}
