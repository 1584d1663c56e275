/*
 * Handles one live-list request for LiveHomeAty in two steps: onParse turns the XML bytes into
 * entities and flags, then onResponse applies them to the activity's adapter, footer and loading
 * state. loadType 0 replaces the list and loadType 1 appends a page. The items and hasMore fields
 * carry the parse result from onParse to onResponse, so onParse must run first. onResponse and
 * onTimeout both run onFinish, dismiss the loading dialog and clear the activity's autoRefresh
 * flag, which suppresses the failure toasts while set.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeRootEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class LiveHomeLoadCallback extends AbstractTask {
	List<LiveHomeEntity> items;
	boolean success;
	boolean hasMore;
	int page;
	final LiveHomeAty activity;
	final int loadType;
	final boolean showErrorToast;
	final Runnable onFinish;

	LiveHomeLoadCallback(LiveHomeAty activity, int loadType, boolean showToast, Runnable callback) {
		this.activity = activity;
		this.loadType = loadType;
		this.showErrorToast = showToast;
		this.onFinish = callback;
	}

	@Override
	@SuppressLint("ParserError")
	public void onParse(byte[] data) {
		try {
			XmlListParser parser = new XmlListParser<>(LiveHomeRootEntity.class, data);
			this.success = parser.isProvided();
			this.hasMore = parser.isParsed();
			this.items = parser.getEntities();
			// The raw bytes are cached to the offline file only for a replacing load (type 0) that
			// parsed entities while the adapter already holds rows.
			if ((this.hasMore) && (this.items != null) && (!this.activity.adapter.isEmpty())) {
				if (this.loadType == 0) {
					CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "live_home_list.xml", data, 0);
				}
			}
		} catch (Exception e) {
			// Fields assigned before the failure keep their values; with items still null,
			// onResponse takes one of the non-list branches.
			this.activity.topLoadState = 0;
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(byte[] data) {
		if (this.items != null) {
			if (this.loadType == 0) {
				this.activity.adapter.setIndex(this.page);
				this.activity.adapter.setEntities(this.items);
				this.activity.adapter.notifyDataSetChanged();
				// After a replace the page counter restarts at 2, and each non-empty append adds
				// one, so a refresh followed by two appends leaves it at 4.
				this.activity.currentPage = 2;
				if ((this.hasMore) && (this.showErrorToast)) {
					if (this.items.size() != 0) {
						this.activity.showToast("数据已更新");
					} else {
						this.activity.showToast("没有符合条件的现场哦");
					}
				}
				if (this.activity.footView != null)
					this.activity.footView.hideAll();
			} else if (this.loadType == 1) {
				// An empty appended page shows the no-more footer and leaves currentPage
				// unchanged.
				if (this.items.size() > 0) {
					this.activity.adapter.appendEntities(this.items);
					this.activity.currentPage += 1;
					Log.d(this.activity.logTag, "loadview hidden");
					if (this.activity.footView != null)
						this.activity.footView.hideAll();
				} else {
					Log.d(this.activity.logTag, "loadview show no more data");
					if (this.activity.footView != null)
						this.activity.footView.showNoMore();
				}

				// The adapter is notified here only when the list sits exactly at its top: first
				// visible position 0 with the first child's top at 0; with no child the offset
				// counts as 0, while first position 3 skips the call.
				int curFirstIndex = this.activity.listView.getFirstVisiblePosition();
				Logger2.log(this.activity.logTag, "curFirstIndex = " + curFirstIndex);
				int curOffset = 0;
				if (this.activity.listView.getChildAt(0) == null) {
					curOffset = 0;
				} else {
					curOffset = this.activity.listView.getChildAt(0).getTop();
				}
				Logger2.log(this.activity.logTag, "curOffset = " + curOffset);
				if ((curFirstIndex == 0) && (curOffset == 0))
					this.activity.adapter.notifyDataSetChanged();
			}

			// Dropping the reference means a second onResponse without a new parse falls to the
			// hasMore or failure branch.
			this.items = null;
		} else if (this.hasMore) {
			if (this.activity.footView != null) {
				if (this.loadType == 0)
					this.activity.footView.hideAll();
				else
					this.activity.footView.showNoMore();
			}
		} else {
			// Failure path: toast unless this was an automatic refresh, reset topLoadState, and
			// show the failed footer only for appends.
			if (!this.activity.autoRefresh) {
				ToastUtils.showShort(this.activity, "加载数据失败！");
			}
			this.activity.topLoadState = 0;
			if (this.activity.footView != null)
				if (this.loadType == 0)
					this.activity.footView.hideAll();
				else
					this.activity.footView.showFailed();
		}
		this.activity.hideLoading();
		if (this.onFinish != null) {
			this.onFinish.run();
		}
		this.activity.KW = null;
		if (this.activity.loadingDialog != null) {
			this.activity.loadingDialog.forceDismiss();
		}
		// Cleared after the toast check above, so the flag silences exactly the load it was set
		// for.
		if (this.activity.autoRefresh) {
			this.activity.autoRefresh = false;
		}
	}

	@Override
	public void onTimeout() {
		// Timeout runs onFinish before the other resets, and shows the timeout toast only when
		// autoRefresh is not set.
		this.activity.requestTask = null;
		if (this.onFinish != null) {
			this.onFinish.run();
		}
		this.activity.topLoadState = 0;
		this.activity.hideLoading();
		if (!this.activity.autoRefresh)
			ToastUtils.showShort(this.activity, this.activity.getResources().getString(R.string.network_timeout));
		this.activity.KW = null;
		if (this.activity.loadingDialog != null) {
			this.activity.loadingDialog.forceDismiss();
		}
		if (this.activity.autoRefresh) {
			this.activity.autoRefresh = false;
		}
	}

}
