/*
 * Validates a new album name for PhotoAlbumAllActivity2, rejecting blank names and names already
 * in the image cache, then creates the album and closes.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.InputDialogBase;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AlbumNameInputListener extends InputDialogBase {
    final PhotoAlbumAllActivity2 activity;

    AlbumNameInputListener(final PhotoAlbumAllActivity2 activity, final Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSubmit(String name) {
        // Blank means empty after trimming, but the untrimmed name is what gets compared and sent
        // to createAlbum.
        if (name == null || "".equals(name.trim())) {
            ToastUtils.showShort(activity, "相册名称不能为空");
            return;
        }

        int count = activity.imageCache.size();

        // A duplicate leaves the dialog open so the user can edit the name.
        for (int i = 0; i < count; i++) {
            if (name.equals(activity.imageCache.get(i).getThumbUrl())) {
                ToastUtils.showShort(activity, "该相册名称已经存在");
                return;
            }
        }
        activity.createAlbum(name);
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();
    }
}
