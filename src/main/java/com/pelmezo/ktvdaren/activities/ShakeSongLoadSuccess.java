/*
 * Main-thread callback that the loader posts with the deduplicated songs; it closes the loading
 * dialog, stores a copy as the activity's list and shows a page, making the shake image visible.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.box.ModelTextProvider;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表加载成功
 */
class ShakeSongLoadSuccess implements Runnable {

	final List<ModelTextProvider> songs;
	final ShakeSongLoader loader;

	ShakeSongLoadSuccess(ShakeSongLoader loader,
			List<ModelTextProvider> songs) {
		this.loader = loader;
		this.songs = songs;
	}

	@Override
	public void run() {
		loader.activity.loadingDialog.dismiss();
		loader.activity.loadingDialog = null;

		// Copied into a new list, so later changes to the activity's list leave the loader's list
		// alone.
		loader.activity.songs = new ArrayList<DisplayInfo>(songs);
		// Reset before showNextPage so that paging starts over for the new list.
		ShakeSongNewActivity.currentPage = -1;
		loader.activity.showNextPage();
		if (!(loader.activity.songs == null) || loader.activity.songs.size()>0) {
			loader.activity.shakeImage.setVisibility(View.VISIBLE);
		}
	}

}
