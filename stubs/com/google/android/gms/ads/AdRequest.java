package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ad request, which no registry here serves: it carries
 * nothing, since the stand-in interstitial asks no ad server.
 */
public class AdRequest {

    public static class Builder {

        // Builds the request.
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
