/*
 * Click listener that forwards a tap in an accompaniment row to the hosting YidianTabActivity,
 * passing the clicked view and the entity currently bound to the row.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

import com.pelmezo.ktvdaren.activities.YidianTabActivity;

/**
 * Passes a click on the left part of an accompaniment row to YidianTabActivity together with the
 * row's track.
 */
class AccompanyItemClickListener implements View.OnClickListener {

    private final AccompanyItemView itemView;

    AccompanyItemClickListener(AccompanyItemView view) {
        this.itemView = view;
    }

    @Override
    public void onClick(View v) {
        // Other contexts ignore the click.
        if (itemView.context instanceof YidianTabActivity) {
            ((YidianTabActivity) itemView.context).onItemChildClick(v, itemView.getAccompanyEntity());
        }
    }
}
