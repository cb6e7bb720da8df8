/*
 * Settings screen for the wallpaper. onCreate inflates the preferences into a named preference
 * file, registers the activity as change listener, creates an interstitial ad and starts loading
 * it, wires the buy preference and sends a screen hit through the shared tracker. A back press
 * runs the ad step before the activity finishes, and onDestroy removes the listener registered in
 * onCreate.
 */
package com.quatato.kav.w2_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ClockScreenFreeSettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    InterstitialAd interstitialAd;

    private Tracker tracker;

    private void trackScreen() {
        tracker.a("settings");
        tracker.a(new com.google.android.gms.analytics.q().a());

        GoogleAnalytics.getInstance(this).i();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().a();

        interstitialAd.loadAd(adRequest);
    }

    private void showAdOrLoad() {
        if (interstitialAd.a()) {
            interstitialAd.b();
        } else {
            loadAd();
        }
    }

    @Override
    public void onBackPressed() {
        showAdOrLoad();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        // The file name must be set before addPreferencesFromResource so the inflated preferences
        // read and write it; MainActivity2 opens the same file by name.
        getPreferenceManager().setSharedPreferencesName("com.quatato.kav.w2_free");
        addPreferencesFromResource(R.xml.settings);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // loadAd dereferences interstitialAd, so it has to come after the ad object is created.
        loadAd();


        // Obtain the shared Tracker instance.
        tracker = MyApplication.getInstance().getTracker();

        // findPreference returns null when the settings XML has no pref_buyit key, and the next
        // line would then throw.
        Preference pref = findPreference("pref_buyit");
        pref.setOnPreferenceClickListener(new BuyItClickListener(this));


        RateDialogHelper.maybeShowRateDialog(this);

        // Needs the tracker obtained above, so it stays after that assignment.
        trackScreen();

    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
