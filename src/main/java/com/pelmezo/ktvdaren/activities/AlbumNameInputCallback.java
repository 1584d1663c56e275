/*
 * Checks a new album name from the input dialog and, if it passes, asks the activity to create the
 * album. An empty name is refused. A name equal to any cached entry's getThumbUrl value is
 * refused. On either refusal the dialog stays open.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.InputDialogBase;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AlbumNameInputCallback extends InputDialogBase {

	final AlbumSpinnerCallback popup;

	AlbumNameInputCallback(AlbumSpinnerCallback popup, Context context) {
		super(context);
		this.popup = popup;
	}

	@Override
	public void onSubmit(String albumName) {
		if (albumName == null || albumName.equals("")) {
			ToastUtils.showShort(popup.listener.activity, "相册名称不能为空");
		} else {
			// A duplicate returns at the first match and does not dismiss, so the user can edit
			// the name.
			int strLength = popup.listener.activity.albumCache.size();
			for (int i = 0; i < strLength; i++) {
				if (albumName.equals(popup.listener.activity.albumCache.get(i).getThumbUrl())) {
					ToastUtils.showShort(popup.listener.activity, "该相册名称已经存在");
					return;
				}
			}
			popup.listener.activity.createAlbum(albumName);
			dismiss();
		}
	}

	@Override
	public void onCancel() {
		dismiss();
	}

}
