/*
 * Forwards a tapped row's id, which ArrowSListAdapter sets to its position, to the adapter's list
 * persistSelection.
 */
package com.quatato.kav.w2_free;

import android.view.View;

class ArrowSItemClickListener implements View.OnClickListener {

    final ArrowSListAdapter adapter;

    ArrowSItemClickListener(ArrowSListAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View view) {
        adapter.list.persistSelection(view.getId());
    }

}
