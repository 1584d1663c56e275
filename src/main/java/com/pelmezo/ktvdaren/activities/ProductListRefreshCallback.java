/*
 * Reloads or extends the comment list from an XML reply read as remarks with a total. onParse
 * stores the remarks in activity.comments and the total in totalCount, and onResponse then applies
 * them to the shared adapter, footer and loading view. Request type 0 replaces the list and shows
 * an update toast, and type 1 appends a page if it fits under the total. When the footer is
 * absent, several cases fall back to toasts instead of doing nothing. The callback is posted after
 * a response and also on timeout.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.SystemInfoRemarkHandler;
import com.pelmezo.ktvdarenlib.model.ChannelInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class ProductListRefreshCallback extends AbstractTask{
	final PinglunBriefActivity.CommentAdapter owner;
	final int requestType;
	final Runnable callback;
	ProductListRefreshCallback(PinglunBriefActivity.CommentAdapter owner, int requestType, Runnable callback){
		this.owner=owner;
		this.requestType=requestType;
		this.callback=callback;
	}

	/**
	 * Set from the reply's total in onParse; it stays -1 until then.
	 */
	private int totalCount=-1;

		@Override
		public void onResponse(byte[] data) {
			// A null list, left by a parse failure, or an empty page lands here.
			if (owner.activity.comments == null || owner.activity.comments.size() <= 0) {
				Log.d(owner.activity.logTag, "mAdapter.getTotalNumber() = " + owner.activity.commentAdapter.getCommentTotal()
						+ "   mAdapter.getListSize() = " + owner.activity.commentAdapter.getListSize());
				// Equal total and size means everything is already shown, for example total 0 and
				// size 0 on a first load, so an empty page means no data rather than an error.
				if (owner.activity.commentAdapter.getCommentTotal() == owner.activity.commentAdapter.getListSize()) {
					if (requestType == 0) {
						owner.activity.commentAdapter.setCommentTotal(0);
						owner.activity.commentAdapter.clearComments();
						owner.activity.commentAdapter.notifyDataSetChanged();
						ToastUtils.showShort(owner.activity, "\u5f53\u524d\u65e0\u6570\u636e\uff01");
						if (owner.activity.footerView != null)
							owner.activity.footerView.hideAll();
					} else if (owner.activity.footerView != null && requestType == 1) {
						owner.activity.footerView.showNoMore();
					} else {
						ToastUtils.showShort(owner.activity, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\uff01");
					}
				} else {
					if (owner.activity.footerView != null && requestType == 1) {
						owner.activity.footerView.showFailed();
					} else {
						if (owner.activity.footerView != null)
							owner.activity.footerView.hideAll();
						ToastUtils.showShort(owner.activity, "\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff01");
					}
				}

			} else {
				if (requestType == 0) {
					owner.activity.commentAdapter.setCommentTotal(totalCount);
					owner.activity.commentAdapter.clearComments();
					owner.activity.commentAdapter.addComments(owner.activity.comments);
					owner.activity.commentAdapter.notifyDataSetChanged();
					ToastUtils.showShort(owner.activity, "\u6570\u636e\u5df2\u66f4\u65b0\uff01");
					if (owner.activity.footerView != null)
						owner.activity.footerView.hideAll();
				} else if (requestType == 1) {
					// Example: total 25 with 20 shown and 5 new gives 25 >= 25, and the page is
					// added. With 6 new the page is dropped, and the footer reports no more, or a
					// toast does when there is no footer.
					if (owner.activity.commentAdapter.getCommentTotal() >= owner.activity.commentAdapter.getListSize() + owner.activity.comments.size()) {
						owner.activity.commentAdapter.addComments(owner.activity.comments);
						if (owner.activity.footerView != null)
							owner.activity.footerView.hideAll();
					} else {
						if (owner.activity.footerView != null)
							owner.activity.footerView.showNoMore();
						else ToastUtils.showShort(owner.activity, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\uff01");
					}
					// 保持当前显示位置不变
					final int curFirstIndex = owner.activity.commentListView.getFirstVisiblePosition();
					Logger2.debug(owner.activity.logTag, "curFirstIndex = " + curFirstIndex);
					// A list with no visible child counts as offset 0.
					final int curOffset = owner.activity.commentListView.getChildAt(0) == null ? 0 : owner.activity.commentListView.getChildAt(0).getTop();
					Logger2.debug(owner.activity.logTag, "curOffset = " + curOffset);
					// The adapter is notified here only when the list is scrolled fully to the
					// top.
					if (curFirstIndex == 0 && curOffset == 0) {
						owner.activity.commentAdapter.notifyDataSetChanged();
					}

				}

			}
			if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
				owner.activity.loadingProgress.hideLoading();
			// new Handler() uses the calling thread's looper, unlike onTimeout, which posts to the
			// main looper.
			if (callback != null)
				new Handler().post(callback);
		}

		@SuppressLint("ParserError") @Override
		public void onParse(byte[] data) {
			try {
				XmlParser<SystemInfoRemarkHandler> parser = new XmlParser<SystemInfoRemarkHandler>();
				SystemInfoRemarkHandler handler = new SystemInfoRemarkHandler();
				handler = parser.parse(handler, data);
				// Whatever list was held is cleared or created and then replaced, so comments ends
				// up referring to the list the handler returns.
				if (owner.activity.comments == null)
					owner.activity.comments = new ArrayList<ChannelInfo>();
				else
					owner.activity.comments.clear();
				owner.activity.comments = handler.getRemarks();
				totalCount = handler.getTotal();
				Logger2.debug(owner.activity.logTag, "\u83b7\u53d6\u4f5c\u54c1\u6570\u636e");
				for (int i = 0; i < owner.activity.comments.size(); i++) {
					Logger2.debug(owner.activity.logTag, "\u6570\u636e\uff1a" + owner.activity.comments.get(i).getName());
				}

			} catch (Exception e) {
				// Setting comments to null makes onResponse treat this reply as an empty page.
				e.printStackTrace();
				if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
					owner.activity.loadingProgress.postShowLoading("", 0);
				ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(R.string.network_error));
				owner.activity.comments = null;
			}
		}

		@Override
		public void onTimeout() {
			Logger2.debug(owner.activity.logTag, "\u7f51\u7edc\u8d85\u65f6");
			// Posting the callback before anything else lets the caller's follow-up run even
			// though no data arrived.
			if (callback != null) new Handler(Looper.getMainLooper()).post(callback);
			if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
				owner.activity.loadingProgress.postShowLoading("", 0);
			if (owner.activity.footerView != null && requestType == 1) {
				owner.activity.footerView.showFailed();
			} else {
				if (owner.activity.footerView != null)
					owner.activity.footerView.hideAll();
				ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(R.string.network_timeout));
			}
		}
}
