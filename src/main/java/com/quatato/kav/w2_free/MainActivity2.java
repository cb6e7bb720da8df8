/*
 * Launcher screen whose four buttons are wired to separate listener classes that call back into
 * this activity. onCreate also creates an interstitial ad, counts launches in the shared
 * preference file and sends a screen hit. Past the launch threshold it picks one of four promo
 * images at random and makes the cell view open the matching store page. shareWallpaper inserts
 * the wallpaper image into the media store and offers a send intent for each app the package
 * manager lists for image/jpeg.
 */
package com.quatato.kav.w2_free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity2 extends Activity {

    private LinearLayout settingsButton, wallpaperButton, shareButton, rateButton;
    private ImageView backgroundView, cellView;
    /**
     * Launches beyond this count switch the screen to promo mode.
     */
    final int launchThreshold = 3;
    final String launchCountKey = "pref_w2_count_launch";
    private int launchCount;
    InterstitialAd interstitialAd;
    Intent wallpaperIntent;

    Tracker tracker;

    private void trackScreen() {
        tracker.a("MainActivity");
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

    /**
     * Builds one ACTION_SEND intent per matching app, each pinned to that app's package and
     * carrying the share text and the image URI, then offers them all in one chooser.
     */
    final void shareWallpaper() {

        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        // Only activities that accept image/jpeg are queried, so apps that take text alone do not
        // appear.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);

        Intent iSharePic = null;

        // Every call inserts another copy of the image into the media store and shares the URI
        // string it returns; when the store refuses it, that is null and only the text is shared.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), R.drawable.cslite), "w2lite", null);
        // A null path leaves the stream extra null, so only the text reaches the target app.
        Uri sharePicUri = path == null ? null : Uri.parse(path);

        // With no matching app nothing is launched; the remove(0) below needs a non-empty list.
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {


                iSharePic = new Intent(android.content.Intent.ACTION_SEND);
                iSharePic.setType("image/*");
                iSharePic.putExtra(android.content.Intent.EXTRA_TEXT, "Download this amazing wallpaper !!!! https://play.google.com/store/apps/details?id=com.quatato.kav.w2_free");
                iSharePic.putExtra(android.content.Intent.EXTRA_STREAM, sharePicUri);
                iSharePic.setPackage(resInfo.activityInfo.packageName);

                targetShareIntents.add(iSharePic);
            }
            // With three matching apps, the first intent becomes the chooser's target and the
            // other two go in EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources().getString(R.string.select_app_to_share));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[targetShareIntents.size()]));
            startActivity(chooserIntent);
        }
    }


    @Override
    public void onBackPressed() {
        // Runs before super, because the default back handling finishes the activity.
        showAdOrLoad();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // loadAd uses interstitialAd, so it must follow the object's creation.
        loadAd();


        settingsButton = findViewById(R.id.settings_button);
        wallpaperButton = findViewById(R.id.main_strobe_button);
        rateButton = findViewById(R.id.screen_button);
        shareButton = findViewById(R.id.ringer_button);
        backgroundView = findViewById(R.id.ivBackground);
        cellView = findViewById(R.id.ivCell);

        // Obtain the shared Tracker instance.
        tracker = MyApplication.getInstance().getTracker();


        // The same named file that the settings screen uses for its preferences.
        SharedPreferences prefs = getSharedPreferences("com.quatato.kav.w2_free", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Process the count of launches - show image and different action once the app has been started more than three times

        launchCount = prefs.getInt(launchCountKey, 0);
        // The count is stored after incrementing, so the first launch stores 1 and promo mode
        // starts on the fourth launch, when 4 is greater than the threshold of 3.
        launchCount = launchCount + 1;
        editor.putInt(launchCountKey, launchCount);
        // apply saves in the background; this method goes on with the value held in launchCount.
        editor.apply();

        if (launchCount > launchThreshold) {

            Intent promoIntent = null;

            // nextInt(4) returns 0 to 3, so one case always matches and promoIntent is never left
            // null.
            switch (new Random().nextInt(4)) {
                case 0:
                    backgroundView.setImageResource(R.drawable.bt);
                    promoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quatato.kav.brighttorch"));
                    break;
                case 1:
                    backgroundView.setImageResource(R.drawable.bn);
                    promoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quatato.kav.numslide_ug2"));
                    break;
                case 2:
                    backgroundView.setImageResource(R.drawable.lwpfire);
                    promoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quatato.kav.lwpfire_free"));
                    break;
                case 3:
                    backgroundView.setImageResource(R.drawable.cc);
                    promoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quatato.kav.w2_free_cool"));
                    break;
            }

            // Only in promo mode does the cell view get a click action, and each launch may pick a
            // different image and store page.
            cellView.setOnClickListener(new IntentClickListener(this, promoIntent));

            TextView orText = findViewById(R.id.tvTapFor);
            // The tvTapFor text changes only in promo mode; otherwise the layout's own text stays.
            orText.setText(R.string.text_ortap);

        }

        // Above API 15 (ICE_CREAM_SANDWICH_MR1) the fadein animation runs; on 15 and below,
        // fadeinslow.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            backgroundView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
        } else {
            backgroundView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeinslow));
        }


        // Each listener gets this activity, so their clicks call back into it.
        wallpaperButton.setOnClickListener(new WallpaperClickListener(this));
        rateButton.setOnClickListener(new RateClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        settingsButton.setOnClickListener(new SettingsClickListener(this));


        // Runs last, after the tracker is set above.
        trackScreen();
    }
}
