/*
 * Forwards clicks on a NewAccompanyItemView's child views to YidianTabActivity.onItemChildClick,
 * together with that item's accompany entity.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

import com.pelmezo.ktvdaren.activities.YidianTabActivity;

class AccompanyClickListener implements View.OnClickListener {

    private final NewAccompanyItemView itemView;

    AccompanyClickListener(NewAccompanyItemView view) {
        this.itemView = view;
    }

    @Override
    public void onClick(View v) {
        // The click is dropped when parentContext is null or is not a YidianTabActivity.
        if (itemView.parentContext != null) {
            if (itemView.parentContext instanceof YidianTabActivity) {
                YidianTabActivity activity = (YidianTabActivity) itemView.parentContext;
                activity.onItemChildClick(v, itemView.getAccompanyEntity());
            }
        }
    }
}
