/*
 * Loads one page of person search results for SearchPersonActivity's adapter. onParse turns the
 * XML reply into a list of listings plus the server's total, and onResponse then either replaces
 * the list (mode 0) or appends a page (mode 1), updating the footer, hint view and toasts. The
 * adapter's position field carries the server total, and comparing it with the row count decides
 * whether more pages exist. After a response or a timeout, the optional completion runnable is
 * posted.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.AccountInfoHandler2;
import com.pelmezo.ktvdarenlib.model.ListingInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class SearchListLoadCallback extends AbstractTask {
	final SearchPersonActivity.PersonAdapter owner;
	/**
	 * 0 replaces the whole list, 1 appends the next page; other values fall through both branches.
	 */
	final int loadMode;
	/**
	 * Optional; posted after a response or a timeout, never run inline.
	 */
	final Runnable callback;

	SearchListLoadCallback(SearchPersonActivity.PersonAdapter adapter, int mode, Runnable completed) {
		super();
		owner = adapter;
		loadMode = mode;
		callback = completed;
	}

	/**
	 * Stays -1 until a parse succeeds; mode 0 stores it in the adapter as the expected total.
	 */
	private int totalCount = -1;
	
	@Override
    public void onResponse(byte[] bytes) {
		// persons and totalCount are filled by onParse, so this relies on onParse running first on
		// the same reply.
		if (persons != null && persons.size() > 0) {
			// mode 0 reloads the list, mode 1 appends the next page
			if (loadMode == 0) {
				
				// The adapter position holds the server total, not a row index; later pages are
				// measured against it.
				owner.activity.adapter.setPosition(totalCount);
				owner.activity.adapter.clearItems();
				owner.activity.adapter.addItems(persons);
				owner.activity.adapter.notifyDataSetChanged();
				ToastUtils.showShort(owner.activity, "数据已更新！");
				if (owner.activity.footerView != null) owner.activity.footerView.hideAll();
				owner.activity.hintView.setVisibility(View.GONE);
				
			} else if (loadMode == 1) {
				// A page is kept only if it fits within the total: with total 25, 20 rows shown
				// and 5 new, 25 >= 25 appends; with 10 new, 25 < 30 drops the page and shows
				// no-more instead.
				if (owner.activity.adapter.getPosition() >= owner.activity.adapter.countItems() + persons.size()) {
					owner.activity.adapter.addItems(persons);
					if (owner.activity.footerView != null) owner.activity.footerView.hideAll();
				} else if (owner.activity.footerView != null) {
					owner.activity.footerView.showNoMore();
				} else {
					ToastUtils.showShort(owner.activity, "没有更多数据！");
				}
				
				int firstVisible = owner.activity.listView.getFirstVisiblePosition();
				// A list with no visible child counts as offset 0.
				int top = owner.activity.listView.getChildAt(0) == null ? 0 : owner.activity.listView.getChildAt(0).getTop();
				// At the very top the list is just refreshed; otherwise the first visible row is
				// re-anchored at its offset minus one item height plus the footer height, for
				// example -30 - 80 + 50 = -60.
				if (firstVisible == 0 && top == 0) {
					owner.activity.adapter.notifyDataSetChanged();
				} else {
					owner.activity.listView.setSelectionFromTop(firstVisible,
                            (int)(top - owner.activity.getResources().getDimension(R.dimen.accompany_list_item_height)+((owner.activity.footerView != null)?owner.activity.footerView.getHeight():0)));
				}
			}
		} else {
			// No rows came back. If the row count already equals the total, the list is complete
			// (or both are 0); otherwise the load is treated as failed.
			if (owner.activity.adapter.getPosition() == owner.activity.adapter.countItems()) {
				if (loadMode == 0) {
					owner.activity.adapter.setPosition(0);
					owner.activity.adapter.clearItems();
					owner.activity.adapter.notifyDataSetChanged();
					ToastUtils.showShort(owner.activity, "当前无数据！");
					if (owner.activity.footerView != null) owner.activity.footerView.hideAll();
					owner.activity.hintView.setVisibility(View.VISIBLE);
				} else if (owner.activity.footerView != null) {
					owner.activity.footerView.showNoMore();
				} else {
					ToastUtils.showShort(owner.activity, "没有更多数据！");
				}
			} else {
				if (owner.activity.footerView != null && loadMode == 1) {
					owner.activity.footerView.showFailed();
				} else {
					if (owner.activity.footerView != null) {
						owner.activity.footerView.hideAll();
					}
					if (owner.activity.adapter.getPosition() > 0) {
						ToastUtils.showShort(owner.activity, "当前无数据！");
					} else {
						ToastUtils.showShort(owner.activity, "加载数据失败！");
					}
				}
			}
		}
		if (owner.activity.loadingView != null && owner.activity.loadingView.isLoadingEnabled()) {
			owner.activity.loadingView.hideLoading();
		}
		if (callback != null)
			new Handler().post(callback);
		
    }

	private ArrayList<ListingInfo> persons;
	
	@SuppressLint("ParserError")
	@Override
    public void onParse(byte[] bytes) {
		try {
			AccountInfoHandler2 accountHandler = new AccountInfoHandler2();
			accountHandler = new XmlParser<AccountInfoHandler2>().parse(accountHandler, bytes);
			
			if (persons == null) {
				persons = new ArrayList<ListingInfo>();
			} else {
				persons.clear();
			}
			
			// The handler's list replaces the one cleared above; totalCount is only updated if
			// every step before it succeeds.
			persons = accountHandler.getAccountList();
			String tempString=new String(bytes,"UTF-8");
		  	Log.d("MoreBlack", "tempString="+tempString); 
		  	Log.d("MoreBlack", "listsize"+persons.size());
			totalCount = accountHandler.getTotal();
		} catch (Exception e) {
			e.printStackTrace();
			if (owner.activity.loadingView != null && owner.activity.loadingView.isLoadingEnabled()) {
				owner.activity.loadingView.showLoadingBriefly("", 0);
			}
			ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(R.string.network_error));
			// A null list routes onResponse into its empty branch, where the count check decides
			// between no-more and failure messages.
			persons = null;
		}
		
    }

	@Override
    public void onTimeout() {
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(callback);
		if (owner.activity.loadingView != null && owner.activity.loadingView.isLoadingEnabled()) {
			owner.activity.loadingView.showLoadingBriefly("", 0);
		}
		// Only an append with a footer shows the inline failed state; a reload, or no footer,
		// falls back to a timeout toast.
		if (owner.activity.footerView != null && loadMode == 1) {
			owner.activity.footerView.showFailed();
		} else {
			if (owner.activity.footerView != null) owner.activity.footerView.hideAll();
			ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(R.string.network_timeout));
		}
    }

    
}
