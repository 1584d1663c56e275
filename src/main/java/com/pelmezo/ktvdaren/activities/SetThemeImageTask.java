/*
 * Updates the room theme image on a background thread through RoomPicUpdater. It then rebinds the
 * activity's views on the UI thread. A result of 0 gets a success toast and a theme-changed
 * broadcast carrying themeImagePath. Any other result gets a failure toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.pelmezo.ktvdaren.live.RoomPicUpdater;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SetThemeImageTask extends AsyncTask<String, Void, Integer> {

	final NewPhotoAlbumActivity activity;

	final String themeImagePath;

	SetThemeImageTask(NewPhotoAlbumActivity activity, String themeImagePath) {
		this.activity = activity;
		this.themeImagePath = themeImagePath;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return updateTheme(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showThemeResult(result);
	}

	protected void showThemeResult(Integer result) {
		// Views are rebound whether the update succeeded or not.
		activity.bindViews();

		if (result != null && result == 0) {
			ToastUtils.showShort(activity.getBaseContext(), "修改主题图成功");
			Intent intent = new Intent("com.pelmezo.ktvdaren.live_theme_changed");
			intent.putExtra("themeImgPath", themeImagePath);
			activity.sendBroadcast(intent);
		} else {
			ToastUtils.showShort(activity.getBaseContext(), "修改主题图失败");
		}
	}

	/**
	 * params[0] is the image uploaded. The result stays 1, which counts as failure, when
	 * updateRoomPic throws IllegalArgumentException.
	 */
	protected Integer updateTheme(String... params) {
		Integer result = 1;

		try {
			result = RoomPicUpdater.updateRoomPic(activity.groupIdEncrypted, activity.getUserId(), params[0]);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return result;
	}
}
