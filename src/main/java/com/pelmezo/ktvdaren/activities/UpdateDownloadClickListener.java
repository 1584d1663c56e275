/*
 * Starts the update download from the upgrade dialog's OK button. It dismisses the dialog, appends
 * the URL-encoded getArtist() name to a fixed version directory address and asks
 * LocationHolder.instance to download it, passing the raw name as the second argument.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.view.View;

import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.model.SongInfo2;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.net.URLEncoder;

class UpdateDownloadClickListener implements View.OnClickListener {

	final Dialog dialog;
	final SongInfo2 info;
	final UpdateCheckCallback owner;

	UpdateDownloadClickListener(UpdateCheckCallback callback,
			Dialog dialog, SongInfo2 songInfo) {
		owner = callback;
		this.dialog = dialog;
		info = songInfo;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// A null info or name skips the request silently; a missing LocationHolder instance is
		// only logged.
		if (info != null) {
			String siName = info.getArtist();
			if (siName != null) {
				String s = "http://www.update-server.example/sysres/version/";
				String encodeName = s + URLEncoder.encode(siName);
				if (LocationHolder.instance != null) {
					LocationHolder.instance.requestDownload(encodeName, siName);
				} else {
					Logger2.debug("SettingActivity", "绑定下载服务失败");
				}
			}
		}

	}

}
