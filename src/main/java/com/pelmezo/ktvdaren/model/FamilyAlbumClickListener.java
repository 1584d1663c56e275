/*
 * Forwards clicks on a FamilyAlbumItemView's controls to the hosting FamilyAlbumActivity. It
 * passes the clicked control's id and the item's album, so one listener serves several buttons.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.activities.family.FamilyAlbumActivity;

class FamilyAlbumClickListener implements View.OnClickListener {
    final FamilyAlbumItemView view;

    FamilyAlbumClickListener(FamilyAlbumItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Context context = view.getContext();
        // Any other host context leaves the click unhandled.
        if(context instanceof FamilyAlbumActivity) {
            ((FamilyAlbumActivity)context).onItemAction(v.getId(), view.album);
        }
    }
}
