/*
 * Stand-in for the ad SDK's SplashConfig: holds the splash theme that the stand-in StartAppAd
 * logs. No splash ad is shown.
 */
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme { SKY }

    private Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Theme getTheme() {
        return theme;
    }
}
