/*
 * Fills the hot music adapter from cached records before network data arrives. doInBackground
 * reads the cached records from the offline data directory and parses each with XmlListParser into
 * a list kept in results. It sets the fragment's loadResult to 1 when records exist and 0 when
 * there are none. onPostExecute then appends the lists to the adapter, updates the loading
 * indicator and refreshes the list.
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

/**
 * 读取本地缓存的人气作品列表
 */
class HotMusicLoadTask2 extends CompatAsyncTask {

    List<List<HotMusicEntity>> results = new ArrayList<List<HotMusicEntity>>();

    final HotMusicFragment2 fragment;

    HotMusicLoadTask2(HotMusicFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object... params) {
        final ArrayList<byte[]> cachedList = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, "guangchangrenqiinfo.xml");
        fragment.loadResult = 1;
        if (cachedList != null && cachedList.size() > 0) {
            for (int i = 0; i < cachedList.size(); i++) {
                XmlListParser<HotMusicEntity, HotMusicRootEntity> parser =
                        new XmlListParser<HotMusicEntity, HotMusicRootEntity>(
                                HotMusicRootEntity.class, cachedList.get(i));
                List<HotMusicEntity> dataList = parser.getEntities();
                results.add(dataList);
            }
        } else {
            fragment.loadResult = 0;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        for (List<HotMusicEntity> groupchild : results) {
            if (groupchild != null && groupchild.size() > 0) {
                // When loadMode is 1, cached data is not appended; loadResult becomes 2 and the
                // loop stops at the first non-empty list.
                if (fragment.loadMode == 1) {
                    fragment.loadResult = 2;
                    break;
                } else {
                    fragment.adapter.appendItems(groupchild);
                }
            } else {
                // An empty or null parsed list sets loadResult to 0, which makes
                // updateLoadingState show the brief hint when loadMode is 0.
                fragment.loadResult = 0;
            }
        }
        fragment.updateLoadingState();
        fragment.adapter.notifyDataSetChanged();
    }
}
