/*
 * Stand-in for the ads SDK's MobileAds (no ad network here): initialising only logs the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialized " + appId);
    }
}
