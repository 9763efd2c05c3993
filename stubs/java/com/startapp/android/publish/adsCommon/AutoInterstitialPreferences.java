/*
 * Stand-in for the ad SDK's AutoInterstitialPreferences: holds the seconds between ads that the
 * stand-in StartAppAd logs. No ads are shown.
 */
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {

    int secondsBetweenAds;

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        secondsBetweenAds = seconds;
        return this;
    }
}
