/*
 * Passes a tapped row's view id to the adapter's list persistSelection. The adapter sets that id
 * to the row's position.
 */
package com.quatato.kav.w2_free;

import android.view.View;

class ArrowMHItemClickListener implements View.OnClickListener {

    final ArrowMHListAdapter adapter;

    ArrowMHItemClickListener(ArrowMHListAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View view) {
        adapter.list.persistSelection(view.getId());
    }

}
