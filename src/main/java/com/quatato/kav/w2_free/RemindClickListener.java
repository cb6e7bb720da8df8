/*
 * Closes the rating dialog without writing any preference, so a later call to maybeShowRateDialog
 * can show it again.
 */
package com.quatato.kav.w2_free;

import android.app.Dialog;
import android.view.View;

final class RemindClickListener implements View.OnClickListener {
    final Dialog dialog;

    RemindClickListener(final Dialog d) {
        dialog = d;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
