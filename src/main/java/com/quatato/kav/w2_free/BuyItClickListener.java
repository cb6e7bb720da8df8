package com.quatato.kav.w2_free;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the store page of the full edition, whose id is this one without its _free suffix.
 */
class BuyItClickListener implements Preference.OnPreferenceClickListener {

    final ClockScreenFreeSettings activity;

    BuyItClickListener(ClockScreenFreeSettings a) {
        activity = a;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.quatato.kav.w2")));
        return true;
    }

}
