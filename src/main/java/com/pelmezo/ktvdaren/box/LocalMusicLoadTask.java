/*
 * Loads the device's music tracks from the MediaStore into ThunderBoxLocalMediaAty's list, with
 * the activity's loading indicator shown meanwhile. Each matching row becomes a MediaItem holding
 * only title and artist, ordered by title key, and the result replaces the activity's mediaItems
 * before its adapter is refreshed.
 */
package com.pelmezo.ktvdaren.box;

import android.database.Cursor;
import android.provider.MediaStore;

import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.util.ArrayList;
import java.util.List;

class LocalMusicLoadTask extends com.pelmezo.ktvdaren.util.CompatAsyncTask {

	final ThunderBoxLocalMediaAty activity;
	List<ThunderBoxLocalMediaAty.MediaItem> songs;

	LocalMusicLoadTask(ThunderBoxLocalMediaAty activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showLoading();
	}

	@Override
	protected Object doInBackground(Object... args) {
		// Music files outside the app's own storage directory
		Cursor cursor = activity.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						ThunderBoxLocalMediaAty.PROJECTION,
						"is_music=? AND _data NOT LIKE ?",
						new String[] {
								"1",
								"%"
										+ StoragePaths.rootDir
												.getName() + "%" }, "title_key");

		// With no matching rows songs stays null, and onPostExecute then sets mediaItems to null
		// rather than to an empty list.
		if (cursor.moveToFirst()) {
			songs = new ArrayList<ThunderBoxLocalMediaAty.MediaItem>();
			while (!cursor.isAfterLast()) {
				ThunderBoxLocalMediaAty.MediaItem item = activity.new MediaItem();
				item.title = cursor.getString(cursor
						.getColumnIndexOrThrow("title"));
				item.artist = cursor.getString(cursor
						.getColumnIndexOrThrow("artist"));
				songs.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.hideLoading();
		activity.mediaItems = songs;
		activity.adapter.notifyDataSetChanged();
	}
}
