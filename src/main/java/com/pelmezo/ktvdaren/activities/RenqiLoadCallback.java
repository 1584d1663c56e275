/*
 * Applies one network page of popularity categories to the more screen's renqiAdapter. onParse
 * reads the XML into items and totalCount and writes the raw bytes to recommendmorerenqi.xml keyed
 * by classId. onResponse uses those fields: mode 0 replaces the adapter's items, mode 1 appends
 * them, and the footer shows the outcome. onTimeout handles a request that timed out. Both
 * onResponse and onTimeout post onDone and clear the adapter's requestTask field. This callback
 * keeps no success flag and drives loadingProgress instead.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.RecommendContentHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.CategoryInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class RenqiLoadCallback extends AbstractTask {
	private List<CategoryInfo> items;
	final int mode;
	final Runnable onDone;
	final RecommendMoreActivity.RenqiAdapter holder;
	/**
	 * Stays -1 until a parse reads a total. Mode 0 stores it as the adapter's total count.
	 */
	private int totalCount = -1;

	RenqiLoadCallback(RecommendMoreActivity.RenqiAdapter holder, int mode, Runnable onDone) {
		this.holder = holder;
		this.mode = mode;
		this.onDone = onDone;
	}

	@Override
	public void onResponse(byte[] response) {
		if (items != null && items.size() > 0) {
			if (mode == 0) {
				int count = holder.activity.renqiAdapter.getTotalCount();
				holder.activity.renqiAdapter.setTotalCount(totalCount);
				holder.activity.renqiAdapter.clearItems();
				holder.activity.renqiAdapter.addItems(items);
				holder.activity.renqiAdapter.notifyDataSetChanged();
				if (count > totalCount && count != 0)
					ToastUtils.showShort(holder.activity, "数据已更新");
				else
					ToastUtils.showShort(holder.activity, "数据已更新");
				if (holder.activity.footerView != null)
					holder.activity.footerView.hideAll();
			} else if (mode == 1) {
				// Appends only while the total covers the current items plus the new ones. A total
				// of 30 with 20 shown and 10 new gives 30 >= 30, so the items are appended. 12 new
				// would give 32, so the footer shows "no more" and the page is dropped.
				if (holder.activity.renqiAdapter.getTotalCount() >= holder.activity.renqiAdapter.getItemCount()
						+ items.size()) {
					holder.activity.renqiAdapter.addItems(items);
					if (holder.activity.footerView != null)
						holder.activity.footerView.hideAll();
				} else {
					if (holder.activity.footerView != null)
						holder.activity.footerView.showNoMore();
				}
			}
			// Drops the applied page once the adapter holds it.
			items = null;
		} else if (holder.activity.renqiAdapter.getTotalCount() == holder.activity.renqiAdapter
				.getItemCount()) {
			// Nothing parsed, but the adapter holds exactly the total, so the list is complete. A
			// refresh hides the footer, and a load-more shows "no more".
			if (holder.activity.footerView != null) {
				if (mode == 0)
					holder.activity.footerView.hideAll();
				else
					holder.activity.footerView.showNoMore();
			}
		} else {
			// Nothing parsed and the list is incomplete, so the load failed. A refresh hides the
			// footer, and a load-more shows the failed state.
			ToastUtils.showShort(holder.activity, "加载数据失败！");
			if (holder.activity.footerView != null) {
				if (mode == 0)
					holder.activity.footerView.hideAll();
				else
					holder.activity.footerView.showFailed();
			}
		}
		// The progress view is hidden only when it exists and loading is enabled.
		if (holder.activity.loadingProgress != null
				&& holder.activity.loadingProgress.isLoadingEnabled())
			holder.activity.loadingProgress.hideLoading();
		// new Handler() uses the looper of the thread running onResponse. onTimeout posts to the
		// main looper explicitly.
		if (onDone != null)
			new Handler().post(onDone);
		holder.requestTask = null;
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] response) {
		try {
			RecommendContentHandler handler = new XmlParser<RecommendContentHandler>()
					.parse(new RecommendContentHandler(), response);
			if (this.items == null)
				this.items = new ArrayList<CategoryInfo>();
			else
				this.items.clear();
			// items becomes the handler's list, which may be null. onResponse checks for null.
			this.items = handler.getRecommends();
			totalCount = handler.getTotal();
			// Caches whenever items were parsed or a total was read, including an empty page with
			// total 0. The mode goes in as the last argument.
			if ((this.items != null && this.items.size() > 0) || totalCount >= 0) {
				if (mode == 0)
					CacheImageUtil.writeCachedRecord(
							StoragePaths.offlineDataDir, "recommendmorerenqi.xml"
									+ holder.activity.classId, response, 0);
				else if (mode == 1)
					CacheImageUtil.writeCachedRecord(
							StoragePaths.offlineDataDir, "recommendmorerenqi.xml"
									+ holder.activity.classId, response, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse failure, postShowLoading is called on the progress view if it exists and
			// loading is enabled.
			if (holder.activity.loadingProgress != null
					&& holder.activity.loadingProgress.isLoadingEnabled())
				holder.activity.loadingProgress.postShowLoading("", 0);
			if (mode == 0) {
				ToastUtils.showShort(holder.activity,
						holder.activity.getResources().getString(
								R.string.network_error));
			} else {
				// Mode 1 nulls items, so onResponse takes its empty-result path and judges
				// completeness from the counts.
				items = null;
			}
		}
	}

	@Override
	public void onTimeout() {
		Logger2.debug(holder.activity.TAG, "网络超时");
		// Posts onDone to the main looper so the refresh ends even though no response arrived.
		if (onDone != null)
			new Handler(Looper.getMainLooper()).post(onDone);
		if (holder.activity.loadingProgress != null
				&& holder.activity.loadingProgress.isLoadingEnabled())
			holder.activity.loadingProgress.postShowLoading("", 0);
		if (mode == 0) {
			ToastUtils.showShort(holder.activity,
					holder.activity.getResources().getString(
							R.string.network_timeout));
			if (holder.activity.footerView != null)
				holder.activity.footerView.hideAll();
		} else {
			if (holder.activity.footerView != null) {
				holder.activity.footerView.showFailed();
			}
		}
		// Clears the request field on the timeout path as well, matching onResponse.
		holder.requestTask = null;
	}
}
