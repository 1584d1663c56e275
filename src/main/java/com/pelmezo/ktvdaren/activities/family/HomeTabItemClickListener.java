/*
 * Listens for taps on the home tab list and looks up the tapped row's view.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;
import android.widget.AdapterView;

class HomeTabItemClickListener implements AdapterView.OnItemClickListener {
    final FamilyHomeTabActivity owner;

    HomeTabItemClickListener(FamilyHomeTabActivity activity) {
        this.owner = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // getChildAt takes an index among the visible rows, so the adapter position is offset by
        // the first visible position: position 12 with row 10 at the top gives child 2.
        this.owner.listView.getChildAt(pos - this.owner.listView.getFirstVisiblePosition());
    }
}
