/*
 * Extends the API request with handlers that write into the adapter and into the owner that the
 * adapter returns. Both paths stop the pull-to-refresh animation in mode 0 and hide the loading
 * progress first. Both run the callback last.
 */
package com.pelmezo.ktvdaren.intergral;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.IntegralReciveGiftInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

/**
 * Loads one page of a user's received gifts into the gift list. Mode 0 replaces the list with page
 * 1, mode 1 appends the next page. The callback, when given, runs after the page has arrived or
 * failed.
 */
class ReciveGiftLoadTask extends ApiRequest2<REntity<List<IntegralReciveGiftInfoEntity>>> {
	final IntegralReciveGiftAty.GiftAdapter adapter;
	final int loadMode;
	final Runnable callback;

	ReciveGiftLoadTask(IntegralReciveGiftAty.GiftAdapter adapter, RequestSpec spec, int loadMode, Runnable callback) {
		super(NetworkManager.CacheMode.NO_CACHE, spec, new TypeReference<REntity<List<IntegralReciveGiftInfoEntity>>>() {
		});
		this.adapter = adapter;
		this.loadMode = loadMode;
		this.callback = callback;
	}

	@Override
	public void handleSuccess(REntity<List<IntegralReciveGiftInfoEntity>> response) {
		IntegralReciveGiftAty owner = adapter.owner();
		List<IntegralReciveGiftInfoEntity> items = response.getData();
		// The list is cleared only once the new page has arrived, so a failed refresh keeps the
		// old list.
		if (loadMode == 0) {
			adapter.clearItems();
			owner.listView.onRefreshComplete();
		}
		owner.loadingProgress.hideLoading();
		adapter.appendItems(items);
		// A page shorter than 30 items, or none, means the end; a full page of 30 leaves the
		// footer hidden for the next load.
		if (items == null || items.size() < 30) {
			owner.footerView.showNoMore();
		} else {
			owner.footerView.hideAll();
		}
		adapter.notifyDataSetChanged();
		if (callback != null) {
			callback.run();
		}
	}

	@Override
	public void handleError(VolleyError error, boolean isSessionError) {
		IntegralReciveGiftAty owner = adapter.owner();
		if (loadMode == 0) {
			owner.listView.onRefreshComplete();
		}
		owner.loadingProgress.hideLoading();
		// The list keeps what it had; only the footer shows the failure.
		owner.footerView.showFailed();
		ToastUtils.showShort(owner, "数据加载失败");
		if (callback != null) {
			callback.run();
		}
	}
}
