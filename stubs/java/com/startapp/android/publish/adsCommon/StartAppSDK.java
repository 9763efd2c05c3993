/*
 * Stand-in for the ad SDK's StartAppSDK: an ad service that is not rebuilt here. It shows no ads;
 * it only writes each call to the log (tag "StartAppStub") with the members that the app calls.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i(StartAppAd.TAG, "init " + appId + " returnAds=" + returnAds);
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        Log.i(StartAppAd.TAG, "consent " + consentType + "=" + enabled);
    }
}
