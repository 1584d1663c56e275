/*
 * Item click handler for the members list. It locks every visible child that is a MediaController,
 * then sets the header adapter's checked position to -1.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.model.MediaController;

/**
 * on click on list item
 *
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    final FamilyMembersActivity activity;

    ListItemClickListener(FamilyMembersActivity a) {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getChildCount counts only the attached rows, not all adapter items, so only those rows
        // are locked.
        int count = activity.listView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = activity.listView.getChildAt(i);
            if (child != null && child instanceof MediaController) {
                ((MediaController)child).setLocked(true);
            }
        }
        // clear current expansion
        activity.headerAdapter.setCheckedPosition(-1);
    }
}
