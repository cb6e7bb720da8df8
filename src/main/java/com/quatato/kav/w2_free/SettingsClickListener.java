/*
 * Opens the ClockScreenFreeSettings activity from MainActivity2, creating a new explicit Intent on
 * every click.
 */
package com.quatato.kav.w2_free;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {

    final MainActivity2 activity;

    SettingsClickListener(MainActivity2 a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity,
                ClockScreenFreeSettings.class));
    }

}
