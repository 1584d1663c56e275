/*
 * Click listener for a favourite song row's selectBox that reports the box's checked state, with
 * the row position, to MyFavorateActivity.setSelected; in any other context the click does
 * nothing.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.activities.MyFavorateActivity;

class FavoriteCheckListener implements View.OnClickListener {
    private final MyFavorateSongItemView itemView;

    FavoriteCheckListener(MyFavorateSongItemView view) {
        itemView = view;
    }

    @Override
    public void onClick(View v) {
        Context ctx = itemView.getContext();
        if (ctx instanceof MyFavorateActivity) {
            // The state is read when the click arrives, so the flag sent to the activity matches
            // whatever selectBox shows at that moment.
            if (itemView.selectBox.isChecked()) {
                ((MyFavorateActivity) ctx).setSelected(itemView.position, true);
            } else {
                ((MyFavorateActivity) ctx).setSelected(itemView.position, false);
            }
        }
    }
}
