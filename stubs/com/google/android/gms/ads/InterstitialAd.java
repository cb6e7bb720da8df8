package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Play services' interstitial ad, which no registry here serves: a request
 * loads a placeholder ad at once, and showing it uses it up, so the next show needs a new load.
 */
public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    // The stand-in serves every unit alike.
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    // Whether a loaded ad is there to show.
    public boolean a() {
        return loaded;
    }

    // Shows the loaded ad.
    public void b() {
        loaded = false;
    }
}
