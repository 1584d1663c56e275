/*
 * Handles a page of ZuopinEntity works for SelectZuopinAty's list. onParse turns the XML bytes
 * into zuopinList and total. onResponse acts on them by requestType, replacing the adapter's rows
 * for 0 and appending for 1, then hides the loading view, posts onDone and resets selectedPosition
 * to -1. onTimeout posts onDone on the main looper and reports through the footer or a toast. The
 * adapter's mode holds the server total and is compared with songCount to decide whether more rows
 * exist.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.UserSongsHandler2;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class ZuopinListCallback extends AbstractTask {

	/**
	 * Null before a parse or after a failed one, which onResponse treats like an empty page.
	 */
	private ArrayList<ZuopinEntity> zuopinList;
	private int total = -1;
	final SelectZuopinAty.SongListAdapter owner;
	final int requestType; // 请求类型：0 普通请求；1 获取更多请求
	/**
	 * When false, most status toasts are skipped; the parse-error toast and the non-footer timeout
	 * toast still appear.
	 */
	final boolean showToast;
	final Runnable onDone;

	ZuopinListCallback(SelectZuopinAty.SongListAdapter adapter, int type, boolean toast,
			Runnable runnable) {
		owner = adapter;
		requestType = type;
		showToast = toast;
		onDone = runnable;
	}

	@Override
	public void onResponse(byte data[]) {
		if (zuopinList != null && zuopinList.size() > 0) {
			if (requestType == 0) {
				owner.activity.setLoadingVisible(View.GONE);
				// A fresh load stores the server total as the adapter mode for later load-more
				// checks.
				owner.activity.songAdapter.setMode(total);
				owner.activity.songAdapter.clearSongs();
				owner.activity.songAdapter.addSongs(zuopinList);
				owner.activity.songAdapter.notifyDataSetChanged();
				if (showToast) {
					ToastUtils.showShort(owner.activity, "数据已更新！");
				}
				if (null != owner.activity.footerView) {
					owner.activity.footerView.hideAll();
				}
			} else if (requestType == 1) {
				// Append only while the total covers every row: with mode 25, 20 rows shown and 5
				// new, 25 >= 25 appends; with 6 new, 25 >= 26 fails, the footer shows no more, and
				// those rows are not added.
				if (owner.activity.songAdapter.getMode() >= owner.activity.songAdapter
						.songCount() + zuopinList.size()) {
					owner.activity.songAdapter.addSongs(zuopinList);
					if (null != owner.activity.footerView) {
						owner.activity.footerView.hideAll();
					}
				} else {
					if (null != owner.activity.footerView) {
						owner.activity.footerView.showNoMore();
					} else if (showToast) {
						ToastUtils.showShort(owner.activity, "没有更多数据！");
					}
				}

				int curFirstIndex = owner.activity.listView
						.getFirstVisiblePosition();
				Logger2.debug("SelectZuopinAty", "curFirstIndex = " + curFirstIndex);
				int curOffset = owner.activity.listView.getChildAt(0) == null ? 0 : owner.activity.listView.getChildAt(0).getTop();
				Logger2.debug("SelectZuopinAty", "curOffset = " + curOffset);
				// At the very top the list is just refreshed; otherwise setSelectionFromTop keeps
				// the same first row, shifting its offset up by one item height and down by the
				// footer height.
				if (curFirstIndex == 0 && curOffset == 0) {
					owner.activity.songAdapter.notifyDataSetChanged();
				} else {
					owner.activity.listView.setSelectionFromTop(curFirstIndex,
							(int) (curOffset - owner.activity.getResources()
									.getDimension(
											R.dimen.accompany_list_item_height)
									+ (owner.activity.footerView != null ? owner.activity.footerView
											.getHeight() : 0)));

				}

			}
		} else {
			// With no rows, mode equal to songCount means everything is loaded, so a fresh load
			// clears the list and a load-more shows no more; unequal counts are treated as a
			// failed load.
			if (owner.activity.songAdapter.getMode() == owner.activity.songAdapter
					.songCount()) {
				if (requestType == 0) {
					owner.activity.setLoadingVisible(View.GONE);
					owner.activity.songAdapter.setMode(0);
					owner.activity.songAdapter.clearSongs();
					owner.activity.songAdapter.notifyDataSetChanged();
					if (showToast) {
						ToastUtils.showShort(owner.activity, "当前无数据！");
					}
					if (null != owner.activity.footerView) {
						owner.activity.footerView.hideAll();
					}
				} else {
					if (null != owner.activity.footerView) {
						owner.activity.footerView.showNoMore();
					} else if (showToast) {
						ToastUtils.showShort(owner.activity, "没有更多数据！");
					}
				}
			} else {
				if (null != owner.activity.footerView && requestType == 1) {
					owner.activity.footerView.showFailed();
				} else {
					if (null != owner.activity.footerView) {
						owner.activity.footerView.hideAll();
					}
					if (showToast) {
						ToastUtils.showShort(owner.activity, "加载数据失败！");
					}
				}
			}
		}
		if (owner.activity.loadingProgress != null
				&& owner.activity.loadingProgress.isLoadingEnabled()) {
			owner.activity.loadingProgress.hideLoading(); // 取消提示框
		}
		if (onDone != null) {
			new Handler().post(onDone);
		}
		owner.activity.selectedPosition = -1;
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte data[]) {
		try {
			UserSongsHandler2 handler = new XmlParser<UserSongsHandler2>().parse(
					new UserSongsHandler2(), data);
			if (zuopinList == null) {
				zuopinList = new ArrayList<ZuopinEntity>();
			} else {
				zuopinList.clear();
			}
			zuopinList = handler.getSongs();
			total = handler.getTotal();
			Logger2.debug("SelectZuopinAty", "获取作品数据");
			for (int i = 0; i < zuopinList.size(); i++) {
				Logger2.debug("SelectZuopinAty", "数据：" + zuopinList.get(i).getSongName());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			if (owner.activity.loadingProgress != null
					&& owner.activity.loadingProgress.isLoadingEnabled()) {
				owner.activity.loadingProgress.showLoadingBriefly("", 0);
			}
			ToastUtils.showShort(owner.activity, owner.activity.getResources()
					.getString(R.string.network_error));
			// Nulling the list sends onResponse into the empty-page branch for this failed parse.
			zuopinList = null;
		}
	}

	@Override
	public void onTimeout() {
		Logger2.debug("SelectZuopinAty", "网络超时");
		if (onDone != null) {
			new Handler(Looper.getMainLooper()).post(onDone);
		}
		if (owner.activity.loadingProgress != null
				&& owner.activity.loadingProgress.isLoadingEnabled()) {
			owner.activity.loadingProgress.showLoadingBriefly("", 0);
		}
		// Like the failure branch of onResponse: a load-more with a footer shows failed; otherwise
		// the footer is hidden and the timeout toast always appears.
		if (null != owner.activity.footerView && requestType == 1) {
			owner.activity.footerView.showFailed();
		} else {
			if (null != owner.activity.footerView) {
				owner.activity.footerView.hideAll();
			}

			ToastUtils.showShort(owner.activity, owner.activity.getResources()
					.getString(R.string.network_timeout));
		}
	}
}
