/*
 * Handles the reply for the full badge list of NewBadgesAty. onParse runs on the raw bytes first:
 * it parses them with BadgeInfoHandler into items and totalCount and caches the reply. onResponse
 * then uses those fields to update the adapter and footer; onTimeout runs instead when no reply
 * arrives. Mode 0 replaces the whole list and then asks for the user's own badges, while mode 1
 * appends a page. onResponse only reads what onParse stored, so the two must run in that order.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.BadgeInfoHandler;
import com.pelmezo.ktvdarenlib.model.BadgeInfo;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class BadgeAllCallback extends AbstractTask {
	final NewBadgesAty.BadgeAdapter host;
	final int mode;
	final Runnable callback;
	private ArrayList<BadgeInfo> items;
	/**
	 * Total badge count reported by the server. It is -1 until a parse sets it, and onParse treats
	 * any value of 0 or more as usable data.
	 */
	private int totalCount = -1;

	BadgeAllCallback(NewBadgesAty.BadgeAdapter adapter, int mode, Runnable callback) {
		this.host = adapter;
		this.mode = mode;
		this.callback = callback;
	}

	@Override
	public void onResponse(byte[] bytes) {

		// Missing or empty items covers both a failed parse and an empty page. If the stored total
		// equals the number of badges already held, the list is complete and no error is shown.
		// Otherwise the reply counts as a load failure.
		if (items == null || items.size() <= 0) {
			if (host.activity.adapter.getMode() == host.activity.adapter
					.getBadgeCount()) {
				if (host.activity.footerView != null) {
					if (mode == 0)
						host.activity.footerView.hideAll();
					else
						host.activity.footerView.showNoMore();
				}
			} else {
				ToastUtils.showShort(host.activity, "加载数据失败！");
				if (host.activity.footerView != null) {
					if (mode == 0)
						host.activity.footerView.hideAll();
					else
						host.activity.footerView.showFailed();
				}
			}

		} else {
			if (mode == 0) {
				int lastCount = host.activity.adapter.getMode();
				// setMode stores the server total, which later pages are checked against. The list
				// is then cleared and refilled, so a refresh never duplicates entries.
				host.activity.adapter.setMode(totalCount);
				host.activity.adapter.clearBadges();
				host.activity.adapter.appendBadges(items);
				host.activity.adapter.notifyDataSetChanged();
				if (lastCount > totalCount && lastCount != 0) {
					ToastUtils.showShort(host.activity, "数据已更新");

				} else {
					ToastUtils.showShort(host.activity, "数据已更新");
				}
				if (host.activity.footerView != null) {
					host.activity.footerView.hideAll();
				}
				Log.d("BadgesAll", "UserId=" + host.activity.userId);

				// After a full reload, the owned-badge request runs again so the new list can be
				// marked with the badges the user holds.
				host.activity.adapter.requestUserBadges(null, 0,
						host.activity.userId);
			} else if (mode == 1) {
				// A page is appended only while the total still covers the current count plus the
				// new items. For example, with a total of 30 and 20 shown, a page of 10 gives 30
				// >= 30 and is appended, while a page of 11 shows the no-more footer instead.
				if (host.activity.adapter.getMode() >= (host.activity.adapter
						.getBadgeCount() + items.size())) {
					host.activity.adapter.appendBadges(items);
					// tempBadges holds the owned list from an earlier request. When it is present,
					// the new page is marked at once; otherwise the owned list is requested.
					if (host.activity.tempBadges != null) {
						host.markOwnedBadges(host.activity.badges,
								host.activity.tempBadges);
						host.activity.adapter.notifyDataSetChanged();
					} else {
						host.activity.adapter.requestUserBadges(null, 0,
								host.activity.userId);
					}
					if (host.activity.footerView != null) {
						host.activity.footerView.hideAll();
					}
				} else {
					if (host.activity.footerView != null) {
						host.activity.footerView.showNoMore();
					}
				}
				int curFirstIndex = host.activity.listView
						.getFirstVisiblePosition(); // 获取当前显示的第一个条目的索引
				/**
				 * 当返回数据时， 如果当前显示的是第一个条目， 才通知界面刷新 否则不刷新
				 */
				Logger2.debug("NewBadgesAty", "curFirstIndex = " + curFirstIndex);
				// This step expects at least one visible child. The list is redrawn here only when
				// it sits at index 0 with offset 0.
				int curOffset = host.activity.listView.getChildAt(0).getTop();
				// 当前显示的条目的偏移量
				Logger2.debug("NewBadgesAty", "curOffset = " + curOffset);
				if (curFirstIndex == 0 && curOffset == 0) {
					// 通知界面刷新
					host.activity.adapter.notifyDataSetChanged();
				}
			}
			// Dropping items means the next reply starts from an empty list.
			this.items = null;
		}
		if (host.activity.loadingView != null
				&& host.activity.loadingView.isLoadingEnabled()) {
			host.activity.loadingView.hideLoading();
		}
		if (callback != null) {
			new Handler().post(callback);
		}
		// Clearing host.task releases the adapter's reference to this finished request.
		host.task = null;

	}

	@Override
	@SuppressLint("ParserError")
	public void onParse(byte[] bytes) {

		try {
			XmlParser<BadgeInfoHandler> parser = new XmlParser<BadgeInfoHandler>();
			BadgeInfoHandler dataHandler = parser.parse(new BadgeInfoHandler(),
					bytes);
			if (items == null) {
				items = new ArrayList<BadgeInfo>();
			} else {
				items.clear();
			}
			// items becomes whatever list the handler returns, which can be null.
			items = dataHandler.getBadges();
			this.totalCount = dataHandler.getTotalCount();
			if ((items != null && items.size() > 0)
					|| this.totalCount >= 0) {
				// 读到了相关数据或者徽章总数有效
				if (mode == 0) {
					// The raw reply is cached under one file name, and the last argument carries
					// the mode.
					CacheImageUtil.writeCachedRecord(
							StoragePaths.offlineDataDir,
							"kongjianbadgeallinfo.xml", bytes, 0);
				} else if (mode == 1) {
					CacheImageUtil.writeCachedRecord(
							StoragePaths.offlineDataDir,
							"kongjianbadgeallinfo.xml", bytes, 1);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (host.activity.loadingView != null
					&& host.activity.loadingView.isLoadingEnabled()) {
				host.activity.loadingView.showLoadingBriefly("", 0);
			}
			// On a parse error, mode 0 shows a network-error toast. Mode 1 clears items so that
			// onResponse takes the failure path.
			if (mode == 0) {
				ToastUtils.showShort(host.activity, host.activity
						.getResources().getString(R.string.network_error));
			} else {
				items = null;
			}
		}
	}

	@Override
	public void onTimeout() {
		Logger2.debug("NewBadgesAty", "网络超时");
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(callback);
		}
		if (host.activity.loadingView != null
				&& host.activity.loadingView.isLoadingEnabled()) {
			host.activity.loadingView.showLoadingBriefly("", 0);
		}
		if (mode == 0) {
			ToastUtils.showShort(host.activity, host.activity.getResources()
					.getString(R.string.network_timeout));
			if (host.activity.footerView != null) {
				host.activity.footerView.hideAll();
			}
		} else {
			if (host.activity.footerView != null) {
				host.activity.footerView.showFailed();
			}
		}

		host.task = null;
	}
}
