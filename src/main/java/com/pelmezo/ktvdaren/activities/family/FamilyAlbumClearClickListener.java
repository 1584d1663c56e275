/*
 * Click handler for the buttons of an album item's popup. Any click dismisses the popup first.
 * Only the clear button then calls promptOwnerAction and then deleteMusic on the activity, in that
 * order, for the album given at construction.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;

class FamilyAlbumClearClickListener implements View.OnClickListener {

    final FamilyAlbumActivity owner;
    final AnimatedPopup dialog;
    final FamilyAlbumEntity album;

    FamilyAlbumClearClickListener(FamilyAlbumActivity activity, AnimatedPopup popup,
            FamilyAlbumEntity entity) {
        this.owner = activity;
        this.dialog = popup;
        this.album = entity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        int viewId = v.getId();
        if (viewId == R.id.chatnote_bttn_clear) {
            owner.promptOwnerAction(album);
            owner.deleteMusic(album);
        }
    }

}
