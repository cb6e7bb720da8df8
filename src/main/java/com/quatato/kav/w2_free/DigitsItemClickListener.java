/*
 * Passes a tapped DigitsListAdapter row's id, its position, to the adapter's preferences
 * persistSelection.
 */
package com.quatato.kav.w2_free;

import android.view.View;

class DigitsItemClickListener implements View.OnClickListener {

    final DigitsListAdapter adapter;

    DigitsItemClickListener(DigitsListAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View view) {
        adapter.preferences.persistSelection(view.getId());
    }

}
