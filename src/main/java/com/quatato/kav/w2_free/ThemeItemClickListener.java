/*
 * Passes a tapped ThemeListAdapter row's id, its position, to the adapter's list persistSelection.
 */
package com.quatato.kav.w2_free;

import android.view.View;

class ThemeItemClickListener implements View.OnClickListener {

    final ThemeListAdapter adapter;

    ThemeItemClickListener(ThemeListAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View view) {
        adapter.list.persistSelection(view.getId());
    }

}
