/*
 * Hands the id of a tapped GlassListAdapter row, set to its position, to the adapter's list
 * persistSelection.
 */
package com.quatato.kav.w2_free;

import android.view.View;

class GlassItemClickListener implements View.OnClickListener {

    final GlassListAdapter adapter;

    GlassItemClickListener(GlassListAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View view) {
        adapter.list.persistSelection(view.getId());
    }

}
