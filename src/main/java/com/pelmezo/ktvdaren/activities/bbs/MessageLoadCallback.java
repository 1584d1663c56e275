/*
 * Loads a page of post messages into BBSMessageActivity's adapter. onParse turns the XML bytes
 * into SongHistory items, the post title entity and a total count. onResponse reads what onParse
 * stored, so it relies on onParse having run first. It then replaces the list (mode 0) or appends
 * to it (mode 1) and updates the footer and toasts. onResponse and onTimeout both update the
 * loading indicator and post the optional completion Runnable, such as the one that ends
 * pull-to-refresh.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.BbsHandler2;
import com.pelmezo.ktvdarenlib.model.history.SongHistory;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

/**
 * 载入展示的帖子详情内容
 */
class MessageLoadCallback extends AbstractTask {

	final BBSMessageActivity.MessageAdapter owner;

	/**
	 * Null after a parse failure. onResponse treats null and empty the same way.
	 */
	private ArrayList<SongHistory> items;
	final Runnable completion;
	/**
	 * 0 replaces the whole list; 1 appends the next page.
	 */
	final int loadMode;
	/**
	 * Stays -1 until a parse succeeds. It is stored in the adapter as the reply count.
	 */
	private int totalPages = -1;

	MessageLoadCallback(BBSMessageActivity.MessageAdapter owner, int mode, Runnable r) {
		this.owner = owner;
		this.loadMode = mode;
		completion = r;
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] response) {
		try {

			BbsHandler2 handler = new XmlParser<BbsHandler2>().parse(
					new BbsHandler2(), response);

			items = handler.getPosts();

			// A page without a title entity keeps the one from an earlier load.
			if (handler.getBbsTitle() != null) {
				owner.activity.detailEntity = handler.getBbsTitle();
			}
			totalPages = handler.getTotalCount();

		} catch (Exception e) {
			e.printStackTrace();

			if (owner.activity.loadingProgress != null
					&& owner.activity.loadingProgress.isLoadingEnabled()) {
				owner.activity.loadingProgress.showLoadingBriefly("", 0);
			}
			ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(R.string.network_error));

			// Nulling items sends onResponse down the no-data path after the error toast.
			items = null;
		}
	}

	@Override
	public void onResponse(byte[] response) {
		if (items == null || items.size() <= 0) { // 无数据

			Log.d(owner.activity.logTag, "mAdapter.getTotalNumber() = "
					+ owner.activity.adapter.getReplyCount() + "   mAdapter.getListSize() = "
					+ owner.activity.adapter.getMessageCount());

			// If the adapter already holds as many messages as the reply count, an empty result
			// means the end was reached; otherwise the load is treated as failed. For example, a
			// count of 20 with 20 shown gives "no more", while 20 with 10 shown gives a failure.
			if (owner.activity.adapter.getReplyCount() == owner.activity.adapter.getMessageCount()) {

				// In mode 0, an empty result clears the list and resets the reply count to 0.
				if (loadMode == 0) {
					owner.activity.adapter.setReplyCount(0);
					owner.activity.adapter.clearMessages();
					owner.activity.adapter.notifyDataSetChanged();

					ToastUtils.showShort(owner.activity, "当前无数据！");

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
			} else {
				// Only an append (mode 1) marks the footer as failed. Other cases hide the footer
				// and show a toast instead.
				if (owner.activity.footerView != null && loadMode == 1) {
					owner.activity.footerView.showFailed();
				} else {
					if (owner.activity.footerView != null) {
						owner.activity.footerView.hideAll();
					}

					ToastUtils.showShort(owner.activity, "加载数据失败！");
				}
			}
		} else {

			if (loadMode == 0) {

				// Mode 0 replaces all messages with the new page and refreshes the list at once.
				owner.activity.adapter.setReplyCount(totalPages);

				owner.activity.adapter.clearMessages();

				owner.activity.adapter.addMessages(items);

				owner.activity.adapter.notifyDataSetChanged();

				ToastUtils.showShort(owner.activity, "数据已更新！");

				if (owner.activity.footerView != null) {
					owner.activity.footerView.hideAll();
				}
			} else if (loadMode == 1) {

				owner.activity.adapter.setReplyCount(totalPages);
				// The page is appended only if the reply count still covers the list after adding.
				// With a count of 30 and 20 shown, 10 new items pass (30 >= 30), but 15 new items
				// are dropped and "no more" is shown.
				if (owner.activity.adapter.getReplyCount() >= owner.activity.adapter
						.getMessageCount() + items.size()) {

					owner.activity.adapter.addMessages(items);

					if (owner.activity.footerView != null) {
						owner.activity.footerView.hideAll();
					}
				} else {

					if (owner.activity.footerView != null) {
						owner.activity.footerView.showNoMore();
					}
					ToastUtils.showShort(owner.activity, "没有更多数据！");
				}

				/**
				 * 仅当列表停在顶部时才立即通知数据变化
				 */

				int curFirstIndex = owner.activity.listView.getFirstVisiblePosition();
				Logger2.debug(owner.activity.logTag, "curFirstIndex = " + curFirstIndex);

				// The first visible child's top offset must also be 0, along with index 0, for the
				// list to sit exactly at its top.
				View view = owner.activity.listView.getChildAt(0);

				int curOffset = view.getTop();
				Logger2.debug(owner.activity.logTag, "curOffset = " + curOffset);

				if (curFirstIndex == 0 && curOffset == 0) {
					owner.activity.adapter.notifyDataSetChanged();
				}
			}
		}

		if (owner.activity.loadingProgress != null
				&& owner.activity.loadingProgress.isLoadingEnabled()) {
			owner.activity.loadingProgress.hideLoading();
		}

		if (completion != null) {
			// new Handler() binds to the calling thread's looper, so the completion runs on the
			// thread that delivered the response.
			new Handler().post(completion);
		}
	}

	@Override
	public void onTimeout() {
		Logger2.debug(owner.activity.logTag, "网络超时");

		if (completion != null) {
			// Posted to the main looper so the completion, such as ending the refresh animation,
			// runs on the UI thread whichever thread reports the timeout.
			new Handler(Looper.getMainLooper()).post(completion);
		}

		if (owner.activity.loadingProgress != null
				&& owner.activity.loadingProgress.isLoadingEnabled()) {
			owner.activity.loadingProgress.showLoadingBriefly("", 0);
		}
		// As in onResponse, a mode 1 timeout marks the footer as failed. Other cases hide the
		// footer and show the timeout toast.
		if (owner.activity.footerView != null && loadMode == 1) {
			owner.activity.footerView.showFailed();
		} else {
			if (owner.activity.footerView != null) {
				owner.activity.footerView.hideAll();
			}
			ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(R.string.network_timeout));
		}
	}
	
}
