/*
 * Stand-in for the ad SDK's StartAppAd: an ad service that is not rebuilt here. It shows no ads;
 * it only writes each call to the log (tag "StartAppStub") with the members that the app calls.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    static final String TAG = "StartAppStub";

    public static void disableSplash() {
        Log.i(TAG, "splash disabled");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "splash " + config.getTheme());
    }

    public static void enableAutoInterstitial() {
        Log.i(TAG, "auto interstitial enabled");
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        Log.i(TAG, "auto interstitial every " + preferences.secondsBetweenAds + " s");
    }

    public static void onBackPressed(Context context) {
        Log.i(TAG, "back pressed");
    }
}
