/*
 * Click listener that passes the main activity's tracker a value built from the strings Rate, Main
 * and AppRate, then opens the app's store page with an ACTION_VIEW intent.
 */
package com.quatato.kav.w2_free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateClickListener implements View.OnClickListener {

    final MainActivity2 activity;

    RateClickListener(MainActivity2 _activity){
        activity = _activity;

    }

    @Override
    public void onClick(View v) {

        // tracker is read from the activity at click time, so onCreate must have set it.
        activity.tracker.a(new com.google.android.gms.analytics.n().a("Rate").a("Main").b("AppRate").a());

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quatato.kav.w2_free")));
    }
}
