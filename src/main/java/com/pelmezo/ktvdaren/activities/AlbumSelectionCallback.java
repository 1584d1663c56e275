/*
 * Popup callback that collects selected photo values and dispatches a move or delete through
 * PhotoAlbumAllActivity2.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.AlbumDeletePopup;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;

class AlbumSelectionCallback extends AlbumDeletePopup {
    final PhotoAlbumAllActivity2 activity;

    AlbumSelectionCallback(final PhotoAlbumAllActivity2 activity, final Context context) {
        super(context);
        this.activity = activity;
    }


    @Override
    public void onConfirm(boolean moveMode, int albumIndex, String albumName) {
        int size = activity.selectedPhotoList.size();
        String str = "";
        AlbumHolder album = null;
        PhotoInfo photoInfo;
        // Only type-0 holders with a PhotoInfo count. Each getHeight value is put in front with a
        // comma, so the order is reversed: heights 5 then 8 give "5," and then "8,5,".
        for (int i = 0; i < size; i++) {
            album = activity.selectedPhotoList.get(i);
            if (album.getType() == 0) {
                photoInfo = album.getPhotoInfo();
                if (photoInfo != null) {
                    str = photoInfo.getHeight() + "," + str;
                }
            }
        }

        final int length = str.length();
        // Strips that trailing comma; if no photo was selected, str is empty and is left as is.
        if (length > 0) {
            str = str.substring(0, length - 1);
        }

        // When moveMode is false, albumIndex -1 goes to moveItems and any other index to
        // moveAlbum. When moveMode is true, deleteAlbum runs. Each path gets the same joined
        // string.
        if (!moveMode) {
            if (albumIndex == -1) {
                activity.moveItems(str);
            } else {
                activity.moveAlbum(albumIndex + "", str);
            }
        } else {
            activity.deleteAlbum(str);
        }
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();
    }
}
