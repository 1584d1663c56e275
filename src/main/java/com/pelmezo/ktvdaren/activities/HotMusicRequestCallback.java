/*
 * Applies the answer to one song ranking request to the hot music adapter, then posts the optional
 * done callback to the main handler and updates the fragment's loading view. Success sets
 * loadState before anything else, which HotMusicLoadTask reads to drop its own list; failure sets
 * it to failed and changes only the footer, never the list.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.model.HotMusicNewEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.ArrayList;
import java.util.List;

class HotMusicRequestCallback extends ApiRequest2<REntity<List<HotMusicNewEntity>>> {
    final HotMusicFragment.HotMusicAdapter adapter;
    final int mode;
    final Runnable doneCallback;
    HotMusicRequestCallback(HotMusicFragment.HotMusicAdapter hHotMusicAdapter, NetworkManager.CacheMode cacheMode, RequestSpec spec, int aMode, Runnable aDoneCallback) {
        super(cacheMode, spec);
        adapter = hHotMusicAdapter;
        mode = aMode;
        doneCallback = aDoneCallback;
    }
    @Override
    public void handleSuccess(REntity<List<HotMusicNewEntity>> result) {
        List<HotMusicEntity> entities = new ArrayList<HotMusicEntity>();
        // Set even when the page is empty, so an empty network answer still suppresses
        // HotMusicLoadTask's list.
        adapter.hostFragment.loadState = HotMusicFragment.LOAD_SUCCESS;
        // A null or empty page means the end of the data: noMoreData lets getCount show a partly
        // filled last row, and the footer or toast depends on the mode.
        if (result.getData() != null && result.getData().size() > 0) {
            adapter.noMoreData = false;
            for (HotMusicNewEntity nEntity : result.getData()) {
                entities.add(nEntity.parse2OldEntity());
            }
            if (mode == HotMusicFragment.MODE_REFRESH) {
                // Refresh replaces the list, so entries added earlier by HotMusicLoadTask or by
                // paging are dropped.
                adapter.hostFragment.adapter.clearItems();
                adapter.hostFragment.adapter.addItems(entities);
                if (adapter.hostFragment.footerView != null) {
                    adapter.hostFragment.footerView.hideAll();
                }
            } else if(mode == HotMusicFragment.MODE_LOAD_MORE){
                adapter.hostFragment.adapter.addItems(entities);
                if (adapter.hostFragment.footerView != null) {
                    adapter.hostFragment.footerView.hideAll();
                }
            }
        } else {
            adapter.noMoreData = true;
            if (mode == HotMusicFragment.MODE_REFRESH) {
                adapter.hostFragment.footerView.hideAll();
                adapter.hostFragment.showToast("没有数据");
            } else {
                adapter.hostFragment.footerView.showNoMore();
                adapter.hostFragment.showToast("没有更多数据");
            }
        }
        adapter.hostFragment.refreshLoadingView();
        if (doneCallback != null)
            CacheImageUtil.getMainHandler().post(doneCallback);
        adapter.hostFragment.adapter.notifyDataSetChanged();
    }
    @Override
    public void handleError(VolleyError error, boolean parsingError) {
        // Only a load-more failure makes the footer show failure; any other mode hides it.
        if (doneCallback != null)
            CacheImageUtil.getMainHandler().post(doneCallback);
        adapter.hostFragment.loadState = HotMusicFragment.LOAD_FAILED;
        adapter.hostFragment.refreshLoadingView();
        if (adapter.hostFragment.footerView != null && mode == HotMusicFragment.MODE_LOAD_MORE) {
            adapter.hostFragment.footerView.showFailed();
        } else if (adapter.hostFragment.footerView != null) {
            adapter.hostFragment.footerView.hideAll();
        }
    }
}
