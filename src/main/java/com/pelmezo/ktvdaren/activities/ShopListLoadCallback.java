/*
 * Handles one server request for the keyword search results. onParse turns the XML reply into a
 * product list and a server total, and onResponse applies them to the keyword adapter, footer and
 * progress view. Mode 0 replaces the results and scrolls to the top; mode 1 appends a page.
 * Timeouts and failures end in a toast or a failed footer.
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

class ShopListLoadCallback extends AbstractTask {

	private ArrayList<Product> shops;
	/**
	 * Stays 0 if parsing fails before the total is read, so a refresh after such a failure stores
	 * a total of 0.
	 */
	private int total = 0;// 服务器返回的总数据数
	final int mode;// 0：刷新，1：加载更多
	final Runnable onDone;
	final KtvshopsActivity.KeywordResultAdapter loader;

	ShopListLoadCallback(KtvshopsActivity.KeywordResultAdapter loader, int mode, Runnable onDone) {
		this.loader = loader;
		this.mode = mode;
		this.onDone = onDone;
	}

	@Override
	public void onResponse(byte[] ins) {
		if (shops != null && shops.size() > 0) {
			if (mode == 0) {
				// Stores the server total; getSelection returns it and compares it with itemCount
				// to decide whether more pages remain.
				loader.activity.keywordAdapter.setSelection(total);
				loader.activity.keywordAdapter.clearItems();
				loader.activity.keywordAdapter.addItems(shops);
				// 加载添加数据之后滚动到列表顶部
				loader.activity.listView.setSelection(0);
				loader.activity.keywordAdapter.notifyDataSetChanged();
				if (loader.activity.footerView != null) {
					loader.activity.footerView.hideAll();
				}
			} else if (mode == 1) {
				// 实际添加的数据大于或等于服务器返回的总数据数，数据已满，显示没有更多数据的提示
				if (loader.activity.keywordAdapter.getSelection() >= loader.activity.keywordAdapter
						.itemCount() + shops.size()) {
					// A page is appended only while it fits within the total. With total 25 and 20
					// rows, a 5-row page gives 25 >= 25 and is added, while a 10-row page fails
					// and the footer shows no more.
					loader.activity.keywordAdapter.addItems(shops);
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
				 // The list is redrawn only when it sits exactly at the top, with position 0 first
				 // and no scroll offset.
				 if (curFirstIndex == 0 && top == 0) {
					loader.activity.keywordAdapter.notifyDataSetChanged();
				 }

			}
		} else {
			Logger2.log("ly_getTotalNumber",loader.activity.keywordAdapter.getSelection()+"");
			Logger2.log("ly_getListSize", loader.activity.keywordAdapter.itemCount()+"");
			// Unlike the area callback, a refresh resets the total and rows even when shops is
			// null. After a failed parse the total is 0, which matches the now empty list, so no
			// data is reported.
			if (mode == 0) {
				loader.activity.keywordAdapter.setSelection(total);
				loader.activity.keywordAdapter.clearItems();
			}
			// 已有数据数等于服务器返回的总数据数
			if (loader.activity.keywordAdapter
					.getSelection() == loader.activity.keywordAdapter
					.itemCount()) {
				if (mode == 0) {
					ToastUtils.showShort(loader.activity, "当前无数据！");
					if (loader.activity.footerView != null) {
						loader.activity.footerView.hideAll();
					}
					// 清空所有的搜索项的数据
					loader.activity.keywordAdapter.clearItems();
					loader.activity.keywordAdapter.notifyDataSetChanged();

				} else {
					if (loader.activity.footerView != null) {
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
			Logger2.log("ly_listsize", shops.size() + "");
			Logger2.log("ly_totalNum", total + "");
		} catch (Exception e) {
			e.printStackTrace();
			if (loader.activity.loadingProgress != null
					&& loader.activity.loadingProgress.isLoadingEnabled()) {
				// On a parse error the progress view briefly shows with no text and a network
				// error toast appears, and shops is nulled so onResponse takes its empty branch.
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
		// Only a load-more with a footer shows the failed footer; every other case hides the
		// footer and shows a timeout toast.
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
