/*
 * Album-picker popup that moves the selected items of PhotoAlbumAllActivity2 into a chosen album
 * and can open AlbumNameDialog to create one. onItemClick joins the getSortOrder values of type-1
 * selections into a comma list and maps the clicked row to a target album. It then calls
 * movePhotos with the current album from getSecondIndex. Dismissal clears the activity's
 * uploadDialog reference. getArrowOffset places the popup's arrow under the move button.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AlbumPopupBase;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;

import java.util.List;

class MoveToAlbumDialog extends AlbumPopupBase {
    final PhotoAlbumAllActivity2 activity;

    MoveToAlbumDialog(final PhotoAlbumAllActivity2 activity, final Context context,
                      final boolean defaultOnly,
                      final List albums) {
        super(context, defaultOnly, albums);
        this.activity = activity;
    }

    @Override
    public void onDismissed() {
        activity.uploadDialog = null;
    }

    @Override
    public void onItemClick(int selected, boolean defaultOnly) {
        String photoIds = "";
        if (activity.selectedPhotoList != null) {
            int mSize = activity.selectedPhotoList.size();
            // Same comma joining as MoveConfirmClickListener, but it takes getSortOrder instead of
            // the album id. Values 4 then 9 give "4,9".
            for (int i = 0; i < mSize; i++) {
                AlbumHolder albumHolder = activity.selectedPhotoList.get(i);
                if (albumHolder.getType() == 1) {
                    UserPhotoAlbumEntity entity = albumHolder.getAlbum();
                    if (entity != null) {
                        photoIds = photoIds.trim().equals("") ? ("" + entity.getSortOrder())
                                : (photoIds + "," + entity.getSortOrder());
                    }
                }
            }
        }
        // In defaultOnly mode row 0 is a fixed entry sent as album "0", and later rows are one
        // past their imageCache index.
        if (defaultOnly) {
            if (selected == 0) {
                String oldAlbumId = activity.getSecondIndex() + "";
                activity.movePhotos("0", oldAlbumId, photoIds);
                dismiss();
            } else {
                // Row 3 reads imageCache entry 2, and that entry's getHeight is used as the target
                // album index.
                PhotoInfo photo = activity.imageCache.get(selected - 1);
                // A null cache entry leaves the popup open and moves nothing.
                if (photo != null) {
                    int albumIndex = photo.getHeight();
                    onAlbumChosen();
                    String oldAlbumId = activity.getSecondIndex() + "";
                    activity.movePhotos(albumIndex + "", oldAlbumId, photoIds);
                    dismiss();
                }
            }
        } else {
            // Without the default entry, rows map straight onto imageCache indexes.
            PhotoInfo photo = activity.imageCache.get(selected);
            if (photo != null) {
                int albumIndex = photo.getHeight();
                onAlbumChosen();
                String oldAlbumId = activity.getSecondIndex() + "";
                activity.movePhotos(albumIndex + "", oldAlbumId, photoIds);
                dismiss();
            }
        }
    }

    /**
     * Redraws the album list once a target album is picked, before the move starts.
     */
    private void onAlbumChosen() {
        refresh();
    }

    @Override
    public int getArrowOffset() {
        // Returns 0 when no move button exists.
        int offset = 0;
        if (activity.moveButton != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.new_album_triangle);
            // Takes the button's center, subtracts half the triangle bitmap width, then subtracts
            // 45 scaled by density over 1.5. For left 100, width 80, bitmap width 20 and density
            // 1.5 that is 100 + 40 - 10 - 45 = 85. The bitmap is decoded on every call.
            offset = (int) (activity.moveButton.getLeft() + activity.moveButton.getWidth() / 2.0 -
                    bitmap.getWidth() / 2.0 - 45 * (activity.getResources()
                    .getDisplayMetrics().density) / 1.5);
        }
        return offset;
    }

    @Override
    public void onAddAlbum() {
        // AlbumNameDialog checks the name and calls the activity's createAlbum itself.
        new AlbumNameDialog(this, activity);
    }
}
