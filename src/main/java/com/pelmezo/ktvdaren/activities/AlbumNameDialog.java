/*
 * Validates a new album name typed from MoveToAlbumDialog, then asks the owner's activity to
 * create the album and closes itself.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.InputDialogBase;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AlbumNameDialog extends InputDialogBase {
    final MoveToAlbumDialog owner;

    AlbumNameDialog(final MoveToAlbumDialog owner, final Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onSubmit(String name) {
        // Only null and the exact empty string are rejected here; the name is not trimmed first.
        if (name == null || name.equals("")) {
            ToastUtils.showShort(owner.activity, "相册名称不能为空");
            return;
        }

        int count = owner.activity.imageCache.size();

        // The duplicate check compares the name exactly, including case, with each cached entry's
        // getThumbUrl value. A match keeps the dialog open.
        for (int i = 0; i < count; i++) {
            if (name.equals(owner.activity.imageCache.get(i).getThumbUrl())) {
                ToastUtils.showShort(owner.activity, "该相册名称已经存在");
                return;
            }
        }
        owner.activity.createAlbum(name);
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();
    }
}
