/*
 * Starts the Intent given at construction from MainActivity2 on each click, reusing the same
 * Intent instance every time.
 */
package com.quatato.kav.w2_free;

import android.content.Intent;
import android.view.View;

class IntentClickListener implements View.OnClickListener {

    final MainActivity2 activity;
    final Intent        intent;

    IntentClickListener(MainActivity2 a, Intent i) {
        activity = a;
        intent = i;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(intent);
    }

}
