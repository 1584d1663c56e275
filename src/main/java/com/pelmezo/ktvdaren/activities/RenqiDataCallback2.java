/*
 * Fills the local popular-song list of LocationRenqiTabActivity from one server response. onParse
 * turns the XML bytes into a song list and a total count and caches the raw bytes for the current
 * city. onResponse then applies what onParse stored, replacing the list in mode 0 or appending a
 * page in mode 1. onResponse and onTimeout both end by updating the loading state, posting any
 * finish runnable to refreshHandler and clearing the refreshing flag.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.config.LocationFileNames;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.LocationHotMusicEntity;
import com.pelmezo.ktvdarenlib.model.LocationHotMusicRootEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;

class RenqiDataCallback2 extends AbstractTask {

	final LocationRenqiTabActivity.RenqiAdapter owner;
	final int mode;
	private ArrayList<LocationHotMusicEntity> hotMusicList;
	/**
	 * Stays -1 until a parse reads the server total, and also when parsing throws before that
	 * point.
	 */
	private int resultCount = -1;
	final Runnable finishTask;

	RenqiDataCallback2(LocationRenqiTabActivity.RenqiAdapter owner, int mode, Runnable finish) {
		this.owner = owner;
		this.mode = mode;
		finishTask = finish;
	}

	@Override
	public void onResponse(byte[] responeData) {
		owner.activity.topLoadState = 1;
		if (hotMusicList != null && hotMusicList.size() > 0) {
			if (mode == 0) {
				
				// The adapter's mode value holds the total count from this refresh; later appends
				// compare against it.
				owner.activity.adapter.setMode(resultCount);
				owner.activity.adapter.clearItems();
				owner.activity.adapter.addItems(hotMusicList);
				owner.activity.adapter.notifyDataSetChanged();
				
				ToastUtils.showShort(owner.activity, "数据已更新！");
				if (owner.activity.footerView != null) {
					owner.activity.footerView.hideAll();
				}
			} else if (mode == 1) {
				// Appends only while the stored total covers the rows already shown plus this
				// page. For example, total 50 with 40 shown accepts 10 new rows (50 >= 50) but
				// turns away 11 and shows no more.
				if (owner.activity.adapter.getMode() >= owner.activity.adapter
						.getDataSize() + hotMusicList.size()) {
					owner.activity.adapter.addItems(hotMusicList);
					owner.activity.adapter.notifyDataSetChanged();
					if (owner.activity.footerView != null) {
						owner.activity.footerView.hideAll();
					}
				} else {
					if (owner.activity.footerView != null) {
						owner.activity.footerView.showNoMore();
					} else {
						ToastUtils.showShort(owner.activity, "没有更多数据！");
					}
				}

				// 列表停在最顶部时才再刷新一次界面
				int curFirstIndex = owner.activity.listView
						.getFirstVisiblePosition();
				Logger2.debug(LocationRenqiTabActivity.TAG, "curFirstIndex = " + curFirstIndex);
				// getChildAt(0) is null when the list has no visible children, and the offset
				// then counts as 0.
				View firstView = owner.activity.listView.getChildAt(0);
				int curOffset = firstView != null ? firstView.getTop() : 0;
				Logger2.debug(LocationRenqiTabActivity.TAG, "curOffset = " + curOffset);
				if (curFirstIndex == 0 && curOffset == 0) {
					owner.activity.adapter.notifyDataSetChanged();
				}
			}
			// Cleared after use, so a later response without a fresh parse lands in the empty
			// branch.
			hotMusicList = null;
		} else {
			// A count of 0 is an empty result, and a refresh then clears the list. Any other count
			// without rows is a failure, which on a refresh also marks the top load failed.
			if (resultCount == 0) {
				if (mode == 1) {
					owner.activity.footerView.showNoMore();
				} else {
					owner.activity.adapter.clearItems();
					owner.activity.adapter.notifyDataSetChanged();
					owner.activity.footerView.hideAll();
					ToastUtils.showShort(owner.activity, "没有数据！");
				}
			} else {
				if (mode == 1) {
					owner.activity.footerView.showNoMore();
				} else {
					owner.activity.footerView.hideAll();
					owner.activity.topLoadState = 0;
					ToastUtils.showShort(owner.activity, "加载数据失败！");
				}
			}
		}
		owner.activity.updateLoadingState();
		if (finishTask != null) {
			owner.activity.refreshHandler.post(finishTask);
		}
		owner.activity.setRefreshing(false);
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] responseData) {
		try {
			XmlListParser parser = new XmlListParser<>(
					LocationHotMusicRootEntity.class, responseData);
			hotMusicList = (ArrayList<LocationHotMusicEntity>) parser
					.getEntities();
			resultCount = parser.getTotal();
			// Caches the raw bytes when rows came back or the total is non-negative, so an empty
			// result of 0 is cached too; the last argument passes the mode, 0 or 1.
			if (hotMusicList != null && hotMusicList.size() > 0
					|| resultCount >= 0) {
				if (mode == 0) {
					CacheImageUtil.writeCachedRecord(
							StoragePaths.offlineDataDir,
							LocationFileNames
									.getLocationFileName(owner.activity.cityId),
							responseData, 0);
				} else if (mode == 1) {
					CacheImageUtil
							.writeCachedRecord(
									StoragePaths.offlineDataDir,
									LocationFileNames
											.getLocationFileName(owner.activity.cityId),
									responseData, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse exception, error feedback is posted to pollHandler and owner.items is
			// cleared; the finish runnable is not posted on this path.
			owner.activity.pollHandler.post(new RenqiNetworkErrorRunnable(this));
			owner.items = null;
		}
	}

	/**
	 * A timeout marks the top load failed. A load-more with a footer shows the footer's failed
	 * state; anything else hides the footer if present and toasts the timeout text.
	 */
	@Override
	public void onTimeout() {
		Logger2.debug(LocationRenqiTabActivity.TAG, "网络超时");
		if (finishTask != null) {
			owner.activity.refreshHandler.post(finishTask);
		}
		owner.activity.topLoadState = 0;
		owner.activity.updateLoadingState();
		if (owner.activity.footerView != null && mode == 1) {
			owner.activity.footerView.showFailed();
		} else {
			if (owner.activity.footerView != null) {
				owner.activity.footerView.hideAll();
			}
			ToastUtils.showShort(owner.activity,
					owner.activity.getResources().getString(R.string.network_timeout));
		}
		owner.activity.setRefreshing(false);
	}
}
