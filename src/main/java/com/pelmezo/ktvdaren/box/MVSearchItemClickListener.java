/*
 * Forwards a click on a search result row to the row's clickDelegate, passing the row's song and
 * the clicked view's id.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

class MVSearchItemClickListener implements View.OnClickListener {
    final ThunderBoxMVSearchItemView itemView;

    MVSearchItemClickListener(ThunderBoxMVSearchItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        if (this.itemView.clickDelegate != null) {
            // With no song bound the click is dropped, just as it is when there is no delegate.
            if (this.itemView.musicEntity == null) {
                return;
            }
            this.itemView.clickDelegate.onItemAction(this.itemView.musicEntity, v.getId());
        }
    }
}
