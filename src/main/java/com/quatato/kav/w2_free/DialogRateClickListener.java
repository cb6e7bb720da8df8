/*
 * Handles the rate button: it flags the prompt as done, opens the app's store page and closes the
 * dialog. The flag uses the pref_dontshowagain key that RateDialogHelper reads, so later calls
 * there return at once.
 */
package com.quatato.kav.w2_free;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class DialogRateClickListener implements View.OnClickListener {
    final Editor editor;
    final Context context;
    final Dialog  dialog;

    DialogRateClickListener(final Editor e, final Context c, final Dialog d) {
        editor = e;
        context = c;
        dialog = d;
    }

    @Override
    public void onClick(final View arg0) {
        // With a null editor the flag is skipped, and the prompt can appear again on a later call.
        if (editor != null) {
            editor.putBoolean("pref_dontshowagain", true);

            // commit writes synchronously, so the flag is saved before the store activity starts.
            editor.commit();
        }

        final String appPackageName = "com.quatato.kav.w2_free";

        try {
            // The market: URI needs an installed handler; if there is none,
            // ActivityNotFoundException is caught and a toast is shown instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + appPackageName)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.store_cant_open, Toast.LENGTH_LONG).show();
        }

        // Runs whether or not the store opened, so the dialog always closes after a tap.
        dialog.dismiss();
    }
}
