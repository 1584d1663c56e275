/*
 * Fills the hot-music list from the offline cache. The background step reads every cached record
 * of the hot-music file and parses each one into its own list. It sets loadState to 1 when records
 * exist and to 0 when there are none. onPostExecute appends the lists in order, then refreshes the
 * loading state and the adapter.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.model.HotMusicRootEntity;

import java.util.ArrayList;
import java.util.List;

class RenqiLoadTask extends CompatAsyncTask {
    final RenqiTabActivity activity;
	/**
	 * One entry per cached record, in file order; an entry can be null or empty when a record held
	 * no parseable items.
	 */
	List<List<HotMusicEntity>> hotMusicLists = new ArrayList<List<HotMusicEntity>>();

	RenqiLoadTask(RenqiTabActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		ArrayList<byte[]> cacheArrayList = CacheImageUtil.readCachedRecords(
				StoragePaths.offlineDataDir, "guangchangrenqiinfo.xml");
        activity.loadState = 1;
		if (cacheArrayList != null && cacheArrayList.size() > 0)
			for (int i = 0; i < cacheArrayList.size(); i++) {
				XmlListParser<HotMusicEntity, HotMusicRootEntity> xmlListParser =
						new XmlListParser<HotMusicEntity, HotMusicRootEntity>(
								HotMusicRootEntity.class, cacheArrayList.get(i));
				List<HotMusicEntity> entities = xmlListParser.getEntities();
				hotMusicLists.add(entities);
			}
        else
            activity.loadState = 0;
		return null;
	}

	@Override
	protected void onPostExecute(Object arg) {
		for (List<HotMusicEntity> list : hotMusicLists) {
            // An empty record sets loadState to 0, but the loop still goes on to try the remaining
            // records.
            if (list == null || list.size() <= 0) {
                activity.loadState = 0;
                continue;
            }
            // Once a network load has succeeded (refreshState 1), cached data is no longer
            // appended; loadState becomes 2 and the loop stops.
            if (activity.refreshState == 1) {
                activity.loadState = 2;
                break;
            }
            activity.adapter.appendItems(list);
		}
        activity.updateLoadingState();
		activity.adapter.notifyDataSetChanged();
	}
}
