package com.quatato.kav.w2_free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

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
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.quatato.kav.w2")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.store_cant_open, Toast.LENGTH_LONG).show();
        }
        return true;
    }

}
