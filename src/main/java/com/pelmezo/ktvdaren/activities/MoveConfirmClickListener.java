/*
 * Click handler that dismisses the popup, then moves the selected albums into the album given by
 * getSecondIndex.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;

class MoveConfirmClickListener implements View.OnClickListener {
    final PhotoAlbumAllActivity2 activity;
    final AnimatedPopup dialog;

    MoveConfirmClickListener(final PhotoAlbumAllActivity2 activity, final AnimatedPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        String str = "";
        // Album ids of type-1 holders with an entity are joined by commas in list order. Ids 3
        // then 7 give "3,7", because the first id is written without a comma.
        if (activity.selectedPhotoList != null) {
            int mSize = activity.selectedPhotoList.size();
            for (int i = 0; i < mSize; i++) {
                AlbumHolder albumHolder = activity.selectedPhotoList.get(i);
                if (albumHolder.getType() == 1) {
                    UserPhotoAlbumEntity entity = albumHolder.getAlbum();
                    if (entity != null) {
                        str = str.trim().equals("") ? ("" + entity.getAlbumId())
                                : (str + "," + entity.getAlbumId());
                    }
                }
            }
        }

        // With no selection the empty string is still sent to moveAlbum.
        activity.moveAlbum(str, activity.getSecondIndex() + "");
    }
}
