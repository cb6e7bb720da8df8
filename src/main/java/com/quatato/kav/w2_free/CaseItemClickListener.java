/*
 * Persists the position of a tapped CaseListAdapter row by passing its view id to the adapter's
 * preferences persistSelection.
 */
package com.quatato.kav.w2_free;

import android.view.View;

class CaseItemClickListener implements View.OnClickListener {

    final CaseListAdapter adapter;

    CaseItemClickListener(CaseListAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View view) {
        adapter.preferences.persistSelection(view.getId());
    }

}
