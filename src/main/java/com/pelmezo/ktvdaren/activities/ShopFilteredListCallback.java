/*
 * Handles one server request for the area-filtered shop list. onParse turns the XML reply into a
 * product list and a server total, and onResponse applies them to the activity's area adapter,
 * footer and progress view. Mode 0 replaces the list and mode 1 appends a page. Timeouts and
 * failures end in a toast or a failed footer.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.KtvInfoHandler;
import com.pelmezo.ktvdarenlib.model.Product;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class ShopFilteredListCallback extends AbstractTask {

	/**
	 * Holds the page parsed by onParse; it is null after a parse failure, which onResponse treats
	 * like an empty reply.
	 */
	private ArrayList<Product> shops;
	private int total = -1;// 服务器返回的总数据数
	final int mode;// 0：刷新，1：加载更多
	final Runnable onDone;
	final KtvshopsActivity.AreaResultAdapter loader;

	ShopFilteredListCallback(KtvshopsActivity.AreaResultAdapter loader, int mode, Runnable onDone) {
		this.loader = loader;
		this.mode = mode;
		this.onDone = onDone;
	}

	@Override
	public void onResponse(byte[] ins) {
		if (shops != null && shops.size() > 0) {
			if (mode == 0) {
				// Stores the server total in the adapter; getSelection later returns it and
				// compares it with itemCount to decide whether more pages exist.
				loader.activity.areaAdapter.setSelection(total);
				loader.activity.areaAdapter.clearItems();
				loader.activity.areaAdapter.addItems(shops);
				loader.activity.areaAdapter.notifyDataSetChanged();
				if (loader.activity.footerView != null) {
					loader.activity.footerView.hideAll();
				}
			} else if (mode == 1) {
				// 实际添加的数据大于或等于服务器返回的总数据数，数据已满，显示没有更多数据的提示
				if (loader.activity.areaAdapter.getSelection() >= loader.activity.areaAdapter
						.itemCount() + shops.size()) {
					// A page is appended only while it fits within the total. With total 25 and 20
					// rows, a 5-row page gives 25 >= 25 and is added, while a 10-row page fails
					// the test and the footer shows no more.
					loader.activity.areaAdapter.addItems(shops);
					if (loader.activity.footerView != null) {
						loader.activity.footerView.hideAll();
					}
				} else {
					if (loader.activity.footerView != null) {
						loader.activity.footerView.showNoMore();
					}
				}
				int curFirstIndex = loader.activity.listView
						.getFirstVisiblePosition();
				Logger2.log("KtvshopsActivityLOG", "curFirstIndex = "
						+ curFirstIndex);
				// 获取可见区域的第一个Item
				View child = loader.activity.listView.getChildAt(0);
				int top = child.getTop();
				Logger2.log("KtvshopsActivityLOG", "curOffset = " + top);
				// Refreshes the list only when it is scrolled to the very top, that is, the first
				// visible position is 0 and the first child has no offset.
				if (curFirstIndex == 0 && top == 0) {
					loader.activity.areaAdapter.notifyDataSetChanged();
				} 

			}
		} else {
			// A null list means parsing failed, so only a reply that was parsed but is empty
			// clears the adapter and stores the new total.
			if (mode == 0 && shops != null) {
				loader.activity.areaAdapter.setSelection(total);
				loader.activity.areaAdapter.clearItems();
				loader.activity.areaAdapter.notifyDataSetChanged();
			}
			// 已有数据数等于服务器返回的总数据数
			if (loader.activity.areaAdapter
					.getSelection() == loader.activity.areaAdapter
					.itemCount()) {
				// When the total equals the row count, e.g. 0 and 0 after an empty refresh, a
				// refresh reports no data and a load-more reports the end of the list.
				if (mode == 0) {
					ToastUtils.showShort(loader.activity, "当前无数据！");
					if (loader.activity.footerView != null) {
						loader.activity.footerView.hideAll();
					}
				} else {
					if (loader.activity.footerView == null) {
						ToastUtils.showShort(loader.activity, "没有更多数据！");
					} else {
						loader.activity.footerView.showNoMore();
					}
				}
			} else if (mode == 1
					&& loader.activity.footerView != null) {
				loader.activity.footerView.showFailed();
			} else {
				if (loader.activity.footerView != null) {
					loader.activity.footerView.hideAll();
				}
				ToastUtils.showShort(loader.activity, "加载数据失败！");
			}
		}
		if (onDone != null) {
			// new Handler() binds to the calling thread's looper, so onDone runs there after
			// onResponse returns.
			new Handler().post(onDone);
		}
		if (loader.activity.loadingProgress != null
				&& loader.activity.loadingProgress.isLoadingEnabled()) {
			loader.activity.loadingProgress.hideLoading();
		}

	}

	@Override
	@SuppressLint("ParserError")
	public void onParse(byte[] ins) {
		try {
			XmlParser<KtvInfoHandler> xp = new XmlParser<KtvInfoHandler>();
			KtvInfoHandler handler = xp.parse(new KtvInfoHandler(), ins);
			if (shops == null) {
				shops = new ArrayList<Product>();
			} else {
				shops.clear();
			}
			shops = handler.getKtvList();
			total = handler.getTotal();
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error the progress view is briefly shown with no text and a network error
			// toast appears, and shops is nulled so onResponse takes its empty branch.
			if (loader.activity.loadingProgress != null
					&& loader.activity.loadingProgress.isLoadingEnabled()) {
				loader.activity.loadingProgress.showLoadingBriefly("", 0);
			}
			ToastUtils
					.showShort(
							loader.activity,
							loader.activity.getResources().getString(
									R.string.network_error));
			shops = null;
		}
	}

	@Override
	public void onTimeout() {
		Logger2.log("KtvshopsActivityLOG", "网络超时");
		if (onDone != null) {
			// Unlike onResponse, this posts the callback on the main looper.
			new Handler(Looper.getMainLooper()).post(onDone);
		}
		if (loader.activity.loadingProgress != null
				&& loader.activity.loadingProgress.isLoadingEnabled()) {
			loader.activity.loadingProgress.showLoadingBriefly("", 0);
		}
		if (loader.activity.footerView == null
				|| mode != 1) {
			if (loader.activity.footerView != null) {
				loader.activity.footerView.hideAll();
			}
			ToastUtils.showShort(loader.activity, loader.activity
					.getResources().getString(R.string.network_timeout));
		} else {
			loader.activity.footerView.showFailed();
		}
	}
}
