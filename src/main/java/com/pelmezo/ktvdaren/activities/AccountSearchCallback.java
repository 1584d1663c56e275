/*
 * Handles the reply to an account search. onParse turns the XML bytes into a list of UserProfile2
 * and a server total. onResponse then applies that list to the owning activity's adapter, footer
 * and loading indicator. The mode value chooses the path: 0 replaces the list with fresh results,
 * and 1 appends a further page at the tail. The accounts and totalNum fields carry state from
 * onParse to onResponse, so onParse must run first for the same reply. The optional callback is
 * posted at the end of each onResponse and on timeout.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.AccountInfoHandler3;
import com.pelmezo.ktvdarenlib.model.UserProfile2;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class AccountSearchCallback extends AbstractTask {
	/**
	 * Parsed results of the last reply; null when parsing failed or has not run, which sends
	 * onResponse to its empty or failure branches.
	 */
	private ArrayList<UserProfile2> accounts;
	/**
	 * Stays -1 until a reply parses; setTotalCount receives the server total.
	 */
	private int totalNum = -1;
	final AccountSearchTabActivity.AccountListAdapter owner;
	/**
	 * 0 refreshes the whole list and 1 loads more items at the tail; any other value skips the
	 * mode-specific updates.
	 */
	final int mode;
	/**
	 * Optional; posted after each response and on timeout.
	 */
	final Runnable callback;
	
	AccountSearchCallback(final AccountSearchTabActivity.AccountListAdapter owner, int mode, final Runnable callback) {
		this.owner = owner;
		this.mode = mode;
		this.callback = callback;
	}
	
	@Override
	public void onResponse(byte[] array) {
		// Three outcomes: a non-empty list; an empty list when the adapter already holds as many
		// items as its total; or anything else, which is treated as a failed search.
		if (accounts != null && accounts.size() > 0) {

			if (mode == 0) { // refresh data
				// The total is set before the items so later load-more checks compare against this
				// reply's total.
				owner.activity.adapter.setTotalCount(totalNum);
				owner.activity.adapter.clear();
				
				owner.activity.adapter.addItems(accounts);
				
				owner.activity.adapter.notifyDataSetChanged();
				
				if (owner.activity.footerView != null) {
					owner.activity.footerView.hideAll();
				}
			} else if (mode == 1) { // load more items to the tail
				
				// Append only while the total still covers the grown list. For example, a total of
				// 30 with 20 shown and 10 new gives 30 >= 30, so the page is added; 11 new would
				// give 30 >= 31, which is false, so the no-more state is shown instead.
				if (owner.activity.adapter.getTotalCount() >= owner.activity.adapter.getItemCount() + accounts.size()) {
					owner.activity.adapter.addItems(accounts);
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
				int curFirstIndex = owner.activity.listView.getFirstVisiblePosition();
				Logger2.debug(owner.activity.TAG, "curFirstIndex = " + curFirstIndex);
				
				View first = owner.activity.listView.getChildAt(0);
				int curOffset = first.getTop();
				Logger2.debug(owner.activity.TAG, "curOffset = " + curOffset);
				// The adapter is told to redraw only when the list is scrolled to the very top,
				// with the first child at offset 0.
				if (curFirstIndex == 0 && curOffset == 0) {
					owner.activity.adapter.notifyDataSetChanged();
				}
			}
			
			if ((owner.activity.loadingProgress != null) && owner.activity.loadingProgress.isLoadingEnabled()) {
				owner.activity.loadingProgress.hideLoading();
			}
			
		} else if (owner.activity.adapter.getTotalCount() == owner.activity.adapter.getItemCount()) {
			// Reached when the reply had no accounts and the adapter already holds as many items
			// as its total says. An empty refresh shows a no-results message, and a load-more
			// shows the end of the list.
			if (mode == 0) {
				
				owner.activity.adapter.setTotalCount(0);
				owner.activity.adapter.clear();
				owner.activity.adapter.notifyDataSetChanged();
				if ((owner.activity.loadingProgress != null) && owner.activity.loadingProgress.isLoadingEnabled()) {
					owner.activity.loadingProgress.showLoadingBriefly("没有搜索到结果！", 0);
				}
				
				if (owner.activity.footerView != null) {
					owner.activity.footerView.hideAll();
				}
			} else if (mode == 1) {
				if (owner.activity.footerView == null) {
					ToastUtils.showShort(owner.activity, "没有更多数据！");
				} else {
					owner.activity.footerView.showNoMore();
				}
			}
			
		} else {
			// Any other empty or failed reply clears the list and resets the total to 0. The
			// footer shows failure only in load-more mode.
			owner.activity.adapter.setTotalCount(0);
			owner.activity.adapter.clear();
			owner.activity.adapter.notifyDataSetChanged();
			if ((owner.activity.loadingProgress != null) && owner.activity.loadingProgress.isLoadingEnabled()) {
				owner.activity.loadingProgress.showLoadingBriefly("搜索失败！", 0);
			}
			if (owner.activity.footerView != null) {
				if(mode == 1){
					owner.activity.footerView.showFailed();	
				}else{
					owner.activity.footerView.hideAll();
				}
			}
		}

		// Posted to a Handler on the calling thread's Looper, so the callback runs after
		// onResponse returns rather than inside it.
		if (callback != null) {
			new Handler().post(callback);
		}
		
    }

	@Override
	public void onParse(byte[] array) {
		try {
			XmlParser<AccountInfoHandler3> parser = new XmlParser<AccountInfoHandler3>();
			AccountInfoHandler3 handler = parser.parse(
			        new AccountInfoHandler3(), array);
			if(accounts == null){
				accounts = new ArrayList<UserProfile2>();
			}else{
				accounts.clear();
			}
			accounts = handler.getAccounts();
			totalNum = handler.getTotal();
			Log.d(owner.activity.TAG, "totalNum = " + totalNum);
		} catch (Exception ex) {
			ex.printStackTrace();
			if ((owner.activity.loadingProgress != null) && owner.activity.loadingProgress.isLoadingEnabled()) {
				owner.activity.loadingProgress.showLoadingBriefly(owner.activity.getResources().getString(R.string.network_error), 0);
			}
			// Clearing the list makes onResponse treat this reply as empty or failed.
			accounts = null;
		}

	}

	@Override
	public void onTimeout() {
		Logger2.debug(owner.activity.TAG, "网络超时");
		
		if (callback != null) {
			// Unlike onResponse, the timeout path posts to the main Looper explicitly, so the
			// callback runs on the UI thread whichever thread reports the timeout.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(callback);
		}
		
		if ((owner.activity.loadingProgress != null) && owner.activity.loadingProgress.isLoadingEnabled()) {
			owner.activity.loadingProgress.showLoadingBriefly(owner.activity.getResources().getString(R.string.network_timeout), 0);
		}
		if (owner.activity.footerView != null) {
			if(mode == 1){
				owner.activity.footerView.showFailed();	
			}else{
				owner.activity.footerView.hideAll();
			}
		}
	}
}
