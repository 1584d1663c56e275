/*
 * Click listener for a MyFavorateSongItemView that opens MyFavorateActivity's expand menu for the
 * clicked view's id and the row's stored position; in any other context the click does nothing.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.activities.MyFavorateActivity;

class FavoriteActionListener implements View.OnClickListener {
    private final MyFavorateSongItemView itemView;

    FavoriteActionListener(MyFavorateSongItemView view) {
        itemView = view;
    }

    @Override
    public void onClick(View v) {
        Context ctx = itemView.getContext();
        if (ctx instanceof MyFavorateActivity) {
            ((MyFavorateActivity) ctx).showExpandMenu(v.getId(), itemView.position);
        }
    }
}
