/*
 * Applies one network page of songs to the more-list screen's adapter. onParse reads the XML into
 * items and totalCount and writes the raw bytes to an offline cache keyed by classId. onResponse
 * relies on those fields: mode 0 replaces the adapter's songs, mode 1 appends them, and the footer
 * view shows the outcome. onTimeout handles a request that timed out. Both onResponse and
 * onTimeout record the result in loadSucceeded, refresh the loading state, post onDone and clear
 * the adapter's loader field.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.RecommendDetailHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class RankLoadCallback extends AbstractTask {
	private List<VideoInfo2> items;
	final int mode;
	final Runnable onDone;
	final RecommendMoreListActivity.SongListAdapter holder;
	/**
	 * Stays -1 until a parse reads a total. In mode 0 it becomes the adapter's page mode, which
	 * the append check compares against.
	 */
	private int totalCount = -1;

	RankLoadCallback(RecommendMoreListActivity.SongListAdapter holder, int mode, Runnable onDone) {
		this.holder = holder;
		this.mode = mode;
		this.onDone = onDone;
	}

	@Override
	public void onResponse(byte[] response) {
		// Success is assumed up front, and only the final failure branch resets it to 0.
		// RecommendMoreRankCacheTask reads this value so that cached pages do not replace network
		// data.
		holder.activity.loadSucceeded = 1;
		if (items != null && items.size() > 0) {
			if (mode == 0) {
				int count = holder.activity.adapter.getPageMode();
				holder.activity.adapter.setPageMode(totalCount);
				holder.activity.adapter.clearSongs();
				holder.activity.adapter.addSongs(items);
				holder.activity.adapter.notifyDataSetChanged();
				if (count > totalCount && count != 0)
					ToastUtils.showShort(holder.activity, "数据已更新");
				else
					ToastUtils.showShort(holder.activity, "数据已更新");
				if (holder.activity.footerView != null)
					holder.activity.footerView.hideAll();
			} else if (mode == 1) {
				// Appends only while the total still covers what is shown plus the new page. With
				// a total of 50 and 40 shown, 10 new songs give 50 >= 50 and are appended. 15 new
				// songs give 55 and show "no more" instead, and the page is dropped.
				if (holder.activity.adapter.getPageMode() >= holder.activity.adapter
						.getCount() + items.size()) {
					holder.activity.adapter.addSongs(items);
					if (holder.activity.footerView != null)
						holder.activity.footerView.hideAll();
				} else {
					if (holder.activity.footerView != null) {
						holder.activity.footerView.showNoMore();
					}
				}
				// The list is notified here only when it sits at the very top, with first visible
				// position 0 and the first child's top at 0. Otherwise the appended songs are
				// added without a notify from this method.
				int curFirstIndex = holder.activity.listView
						.getFirstVisiblePosition();
				Logger2.debug(holder.activity.TAG, "curFirstIndex = " + curFirstIndex);
				int curOffset = 0;
				if (holder.activity.listView.getChildAt(0) != null)
					curOffset = holder.activity.listView.getChildAt(0).getTop();
				Logger2.debug(holder.activity.TAG, "curOffset = " + curOffset);
				if(curFirstIndex==0&&curOffset==0){
					holder.activity.adapter.notifyDataSetChanged();
				}
			}
			// Drops the applied page so the parsed list is not held after use.
			items = null;
		} else if (holder.activity.adapter.getPageMode() == holder.activity.adapter
				.getCount()) {
			// No songs were parsed, but the adapter already holds exactly the total, so the list
			// is complete. A refresh hides the footer, and a load-more shows "no more".
			if (holder.activity.footerView != null) {
				if (mode == 0)
					holder.activity.footerView.hideAll();
				else
					holder.activity.footerView.showNoMore();
			}
		} else {
			// Nothing parsed and the list is incomplete, so the load counts as failed. A refresh
			// hides the footer, and a load-more shows the retry state.
			holder.activity.loadSucceeded = 0;
			ToastUtils.showShort(holder.activity, "加载数据失败！");
			if (holder.activity.footerView != null) {
				if (mode == 0)
					holder.activity.footerView.hideAll();
				else
					holder.activity.footerView.showFailed();
			}
		}
		holder.activity.refreshLoadingState();
		// new Handler() binds to the looper of the thread running onResponse. onTimeout posts to
		// the main looper explicitly.
		if (onDone != null)
			new Handler().post(onDone);
		holder.loader = null;
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] response) {
		try {
			RecommendDetailHandler handler = new XmlParser<RecommendDetailHandler>()
					.parse(new RecommendDetailHandler(), response);
			if (this.items == null)
				this.items = new ArrayList<VideoInfo2>();
			else
				this.items.clear();
			// items becomes the handler's own list, which may be null. The null check in
			// onResponse covers that case.
			this.items = handler.getRecommends();
			totalCount = handler.getTotal();
			// Caches whenever songs were parsed or any total was read, so an empty page with total
			// 0 is still written. The mode goes in as the last argument: 0 for refresh, 1 for
			// load-more.
			if ((this.items != null && this.items.size() > 0) || totalCount >= 0) {
				if (mode == 0)
					CacheImageUtil.writeCachedRecord(
							StoragePaths.offlineDataDir, "recommendmorerank.xml"
									+ holder.activity.classId, response, 0);
				else if (mode == 1)
					CacheImageUtil.writeCachedRecord(
							StoragePaths.offlineDataDir, "recommendmorerank.xml"
									+ holder.activity.classId, response, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed parse marks the load as failed. Mode 0 shows a network-error toast. Mode 1
			// nulls items, so onResponse takes its empty-result path.
			holder.activity.loadSucceeded = 0;
			if (mode == 0) {
				ToastUtils.showShort(holder.activity,
						holder.activity.getResources().getString(
								R.string.network_error));
			} else {
				items = null;
			}
		}
	}

	@Override
	public void onTimeout() {
		Logger2.debug(holder.activity.TAG, "网络超时");
		// Posts onDone to the main looper before updating state, so the refresh can end even
		// though no response arrived.
		if (onDone != null)
			new Handler(Looper.getMainLooper()).post(onDone);
		holder.activity.loadSucceeded = 0;
		holder.activity.refreshLoadingState();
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
		// Clears the loader on the timeout path as well, matching onResponse.
		holder.loader = null;
	}
}
