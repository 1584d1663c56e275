/*
 * Album-name input dialog. onSubmit shows a toast and stays open for a null or empty name, or for
 * one equal to any imageCache entry's title. Otherwise the activity creates the album and the
 * dialog is dismissed. Cancel only dismisses.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.InputDialogBase;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AlbumNameInputCallback extends InputDialogBase {
	
	final FamilyAlbumAty activity;

	AlbumNameInputCallback(FamilyAlbumAty activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSubmit(String albumName) {
		if (albumName == null || albumName.equals("")) {
			ToastUtils.showShort(activity, "相册名称不能为空");
		} else {
			boolean existed = false;
			for (int i = 0, size = activity.imageCache.size(); i < size; i++) {
				// This is an exact, case-sensitive match, and the name is not trimmed.
				if (albumName.equals(activity.imageCache.get(i).getTitle())) {
					existed = true;
					break;
				}
			}
			
			if (existed) {
				ToastUtils.showShort(activity, "该相册名称已经存在");
			} else {
				activity.createAlbum(albumName);
				dismiss();
			}
		}
	}

	@Override
	public void onCancel() {
		dismiss();
	}
	
}
