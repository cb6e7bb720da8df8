/*
 * Decides on each call whether to show a full-screen rating prompt, and builds that prompt.
 * maybeShowRateDialog reads a private preferences file, increments a launch counter and records
 * the first-launch time once. It shows the dialog once a day has passed since that time. A single
 * editor is shared with the Rate and No thanks buttons, which set pref_dontshowagain, while Remind
 * only closes the dialog.
 */
package com.quatato.kav.w2_free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

public class RateDialogHelper {

    public static void maybeShowRateDialog(Context context) {
        final SharedPreferences prf = context
                .getSharedPreferences(
                        "com.quatato.kav.w2_free",
                        Context.MODE_PRIVATE);
        final Editor edit = prf.edit();

        // Returning here also freezes the launch counter and first-launch time.
        if (prf.getBoolean("pref_dontshowagain", false))
            return;

        // increment launch counter
        long launchCount = prf.getLong("pref_launch_count", 0) + 1;
        edit.putLong("pref_launch_count", launchCount);

        // get date of first launch
        long dateFirstLaunch = prf.getLong("pref_date_firstlaunch", 0);
        // Zero means no first launch is stored yet. Storing now starts the wait, so a first launch
        // at time T makes the prompt eligible from T plus 1000*60*60*24 = 86,400,000 ms.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            edit.putLong("pref_date_firstlaunch", dateFirstLaunch);
        }

        // wait at least one day before opening
        if (launchCount >= 1 &&
                (System.currentTimeMillis() >= dateFirstLaunch +
                        (1000 * 60 * 60 * 24)))
            showRateDialog(context, edit);

        // Saves the counter and first-launch time whether or not the dialog was shown, since
        // showRateDialog only builds and shows it.
        edit.apply();
    }

    private static void showRateDialog(final Context context, final Editor edit) {
        // Uses a fullscreen black theme without a title bar.
        final Dialog dlg = new Dialog(context,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dlg.setTitle(R.string.app_name);

        // The context must be an Activity for this cast; other Context types throw
        // ClassCastException.
        final LayoutInflater inflater = ((Activity)context)
                .getLayoutInflater();

        // Inflated without a parent, because setContentView attaches it below.
        final View v = inflater.inflate(
                R.layout.dialog_rate, null,
                false);

        v.findViewById(R.id.btnRate).setOnClickListener(
                new DialogRateClickListener(edit, context, dlg));

        v.findViewById(R.id.btnRemind).setOnClickListener(
                new RemindClickListener(dlg));

        v.findViewById(R.id.btnNo).setOnClickListener(
                new NoThanksClickListener(edit, dlg));

        // Starts the fadeinslow animation on the background image view before the dialog is shown.
        v.findViewById(R.id.ivDRBackground).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.fadeinslow));

        dlg.setContentView(v);

        final ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // An alpha of 200 out of 255 gives a mostly opaque black window background.
        colorDrawable.setAlpha(200);
        dlg.getWindow().setBackgroundDrawable(colorDrawable);

        dlg.show();
    }

}
