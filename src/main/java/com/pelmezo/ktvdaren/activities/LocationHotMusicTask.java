/*
 * Loads the cached hot-music pages for the activity's city from the offline data directory and
 * parses each page's XML into an entity list in the background, then adds them to the activity's
 * adapter on the UI thread. bottomLoadState is set along the way: 1 while loading, 0 when there is
 * no cache or a page is empty, and 2 when the top load is already at state 1.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.config.LocationFileNames;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.LocationHotMusicEntity;
import com.pelmezo.ktvdarenlib.model.LocationHotMusicRootEntity;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;

import java.util.ArrayList;
import java.util.List;

class LocationHotMusicTask extends CompatAsyncTask {
	final LocationRenqiTabActivity activity;
	List<List<LocationHotMusicEntity>> musicLists = new ArrayList<List<LocationHotMusicEntity>>();
	/**
	 * Stays -1 until the first page is parsed; then holds that page's reported total and is passed
	 * to setMode.
	 */
	int pageCount = -1;

	LocationHotMusicTask(LocationRenqiTabActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		activity.bottomLoadState = 1;
		ArrayList<byte[]> pageDatas = CacheImageUtil
				.readCachedRecords(StoragePaths.offlineDataDir, LocationFileNames.getLocationFileName(activity.cityId));
		if (pageDatas != null && pageDatas.size() > 0) {
			for (int i = 0; i < pageDatas.size(); i++) {
				XmlListParser<LocationHotMusicEntity, LocationHotMusicRootEntity> parser = new XmlListParser<LocationHotMusicEntity, LocationHotMusicRootEntity>(
						LocationHotMusicRootEntity.class, pageDatas.get(i));
				List<LocationHotMusicEntity> subList = parser.getEntities();
				musicLists.add(subList);
				// Only the first page's total is used.
				if (i == 0) {
					pageCount = parser.getTotal();
				}
			}
		} else
			activity.bottomLoadState = 0;
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		for (List<LocationHotMusicEntity> musicList : musicLists) {
			if (musicList != null && musicList.size() > 0) {
				// Once the top load state is 1, the remaining cached pages are skipped and the
				// bottom state becomes 2; pages already added stay.
				if (activity.topLoadState == 1) {
					activity.bottomLoadState = 2;
					break;
				}
				activity.adapter.setMode(pageCount);
				activity.adapter.addItems(musicList);
			} else
				activity.bottomLoadState = 0;
		}
		// Refreshes the loading indicators before the list redraws.
		activity.updateLoadingState();
		activity.adapter.notifyDataSetChanged();

	}
}
