package com.pelmezo.ktvdaren.activities;

import java.util.ArrayList;

import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

class AlbumListCallback extends AbstractTask {

	final NewPhotoAlbumActivity activity;

	private ArrayList<PhotoInfo> albumList;

	AlbumListCallback(NewPhotoAlbumActivity activity) {
		this.activity = activity;
	}

	/**
	 * The list is created once and filled by parseAlbums; a parse error keeps whatever was added
	 * before it.
	 */
	@Override
	public void onParse(byte[] bytes) {
		try {
			if (albumList == null) {
				albumList = new ArrayList<PhotoInfo>();
			}
			activity.parseAlbums(albumList, bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeout() {

	}

	@Override
	public void onResponse(byte[] bytes) {
		if (albumList != null) {
			// The current album id is read before setAlbums replaces the user's album list.
			int selectedAlbumId = activity.getCurrentAlbumId();

			activity.albumCache.copyExcluding(albumList, null);

			// The move dialog is refreshed only while it exists with its adapter; albums are
			// filtered against the current album.
			if (activity.moveDialog != null && activity.moveDialog.getAdapter() != null) {
				activity.movableAlbums = activity.filterAlbums(albumList, selectedAlbumId);
				activity.moveDialog.setAlbums(activity.movableAlbums);
				activity.moveDialog.refresh();
				// scrollToPosition clamps (1 << 31) - 1 to the last row.
				activity.moveDialog.scrollToPosition((1 << 31) - 1);
			}
		}
	}
}
