/*
 * Handles the decline button by setting pref_dontshowagain and closing the dialog. After that,
 * RateDialogHelper.maybeShowRateDialog returns before counting launches.
 */
package com.quatato.kav.w2_free;

import android.app.Dialog;
import android.content.SharedPreferences.Editor;
import android.view.View;

final class NoThanksClickListener implements View.OnClickListener {
    final Editor editor;
    final Dialog dialog;

    NoThanksClickListener(final Editor e, final Dialog d) {
        editor = e;
        dialog = d;
    }

    @Override
    public void onClick(final View v) {
        // A null editor skips the write, so the dialog closes but may be shown again later.
        if (editor != null) {
            editor.putBoolean("pref_dontshowagain", true);
            editor.commit();
        }
        dialog.dismiss();
    }
}
