/*
 * Sends the user to a live wallpaper picker from MainActivity2, keeping each Intent it builds in
 * the activity's wallpaperIntent field. Newer platforms open the system change-live-wallpaper
 * screen aimed at ClockScreenFree. Older ones try the generic live wallpaper chooser action and
 * then a Nook-specific action. When no handler exists, a toast reports that the wallpaper can't be
 * loaded.
 */
package com.quatato.kav.w2_free;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

class WallpaperClickListener implements View.OnClickListener {

    final MainActivity2 activity;

    WallpaperClickListener(MainActivity2 a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
		// ICE_CREAM_SANDWICH_MR1 is API 15, so this branch runs on API 16 and later, where
		// ACTION_CHANGE_LIVE_WALLPAPER is available.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
		{
			activity.wallpaperIntent = new Intent();
			activity.wallpaperIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			// The component is built from ClockScreenFree's package name and canonical class name,
			// so the system screen targets that wallpaper service.
			activity.wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName( ClockScreenFree.class.getPackage().getName(), ClockScreenFree.class.getCanonicalName() ));

			try
			{
				activity.startActivityForResult( activity.wallpaperIntent, 0 );
			}
			catch( ActivityNotFoundException aex )
			{
				// Uses the application context for the toast, which outlives the activity.
				Toast.makeText(activity.getApplicationContext(), R.string.wallpaper_cant_load, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
                try
                {
		activity.wallpaperIntent = new Intent();
		// A plain action string is used here, since the newer constant is not available below API
		// 16.
		activity.wallpaperIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");

    // Started for a result with request code 0, like the newer branch.
    activity.startActivityForResult( activity.wallpaperIntent, 0 );
                }
		catch( ActivityNotFoundException aex )
		{
			// fall back to the Nook wallpaper picker
			try
			{
				// Reached only when nothing handles the chooser action; the field is overwritten
				// with the Nook intent, which is started without asking for a result.
				activity.wallpaperIntent = new Intent();
				activity.wallpaperIntent.setAction("com.bn.nook.CHANGE_WALLPAPER");

				activity.startActivity(activity.wallpaperIntent);
			}
			catch( ActivityNotFoundException ex )
			{
				// If both pickers are missing, the same toast as in the newer branch is shown.
				Toast.makeText(activity.getApplicationContext(), R.string.wallpaper_cant_load, Toast.LENGTH_LONG).show();
			}
		}
		}
	}
}
