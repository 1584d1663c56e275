/*
 * Handles the install dialog's OK button: it dismisses the dialog and, when both info and
 * LocationHolder.instance are present, calls cancelDownload with the getArtist() name; nothing
 * more happens here.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.view.View;

import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.model.SongInfo2;

class UpdateInstallClickListener implements View.OnClickListener {

	final SongInfo2 info;
	final Dialog dialog;
	final UpdateCheckCallback owner;

	UpdateInstallClickListener(UpdateCheckCallback callback, Dialog dialog,
			SongInfo2 songInfo) {
		owner = callback;
		this.dialog = dialog;
		info = songInfo;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (info != null && LocationHolder.instance != null) {
			LocationHolder.instance.cancelDownload(info.getArtist());
		}

	}

}
