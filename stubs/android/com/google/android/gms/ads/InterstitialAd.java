// Stand-in for Google's full-screen ad (an ad service, not served here): loadAd makes it loaded,
// and show() closes it at once through the listener, as if the user had closed the ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
