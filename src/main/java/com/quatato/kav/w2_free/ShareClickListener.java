/*
 * Click listener that forwards each click to shareWallpaper on the MainActivity2 it was built
 * with.
 */
package com.quatato.kav.w2_free;

import android.view.View;

class ShareClickListener implements View.OnClickListener {

    private final MainActivity2 activity;

    ShareClickListener(MainActivity2 _activity){
        activity = _activity;

    }

    @Override
    public void onClick(View v) {

        activity.shareWallpaper();
    }
}
