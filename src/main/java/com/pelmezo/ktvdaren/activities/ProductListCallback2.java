/*
 * Loads a page of song comments in two steps. onParse turns the XML reply into activity.comments
 * and keeps the total count, and onResponse then updates the shared adapter and footer from that
 * list. Request type 0 replaces the whole list and type 1 appends a page. An empty page is read as
 * no data or as a failed load by comparing the adapter's total with its size. The two methods
 * share only activity.comments and totalCount, so onParse must run before onResponse.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.SongCommentsHandler;
import com.pelmezo.ktvdarenlib.model.ChannelInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class ProductListCallback2 extends AbstractTask{
	final PinglunBriefActivity.CommentAdapter owner;
	final int requestType;
	final Runnable callback;
	ProductListCallback2(PinglunBriefActivity.CommentAdapter owner, final int requestType, Runnable callback){
		this.owner=owner;
		this.requestType=requestType;
		this.callback=callback;
	}

		/**
		 * Total comment count from the last parsed reply; it stays -1 if parsing never set it.
		 */
		private int totalCount =-1;;

		@Override
		public void onResponse(byte[] data) {
			// comments is null after a parse failure and empty when the page had no entries, and
			// both cases take this branch.
			if (owner.activity.comments == null || owner.activity.comments.size() <= 0) {
				Log.d(owner.activity.logTag, "mAdapter.getTotalNumber() = " + owner.activity.commentAdapter.getCommentTotal()
						+ "   mAdapter.getListSize() = " + owner.activity.commentAdapter.getListSize());
				// When the adapter already holds as many items as its total, for example total 20
				// with 20 shown, an empty page means nothing is left. Otherwise the empty page
				// counts as a failed load.
				if (owner.activity.commentAdapter.getCommentTotal() == owner.activity.commentAdapter.getListSize()) {
					if (requestType == 0) {
						owner.activity.commentAdapter.setCommentTotal(0);
						owner.activity.commentAdapter.clearComments();
						owner.activity.commentAdapter.notifyDataSetChanged();
						ToastUtils.showShort(owner.activity, "\u5f53\u524d\u65e0\u6570\u636e\uff01");
						if (owner.activity.footerView != null)
							owner.activity.footerView.hideAll();
					} else {
						if (owner.activity.footerView != null)
							owner.activity.footerView.showNoMore();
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
					if (owner.activity.footerView != null)
						owner.activity.footerView.hideAll();
					for (int i = 0; i < owner.activity.comments.size(); i++) {
						Log.d(owner.activity.logTag, "i==================" + i);
						Log.d(owner.activity.logTag, "id" + owner.activity.comments.get(i).getId());
						Log.d(owner.activity.logTag, "id" + owner.activity.comments.get(i).getCount());
						Log.d(owner.activity.logTag, "id" + owner.activity.comments.get(i).getId());
					}
				} else if (requestType == 1) {
					// The page is appended only if it fits under the total. For example, total 30
					// with 20 shown and 10 new gives 30 >= 30 and appends, while 11 new fails the
					// test and the footer shows no more.
					if (owner.activity.commentAdapter.getCommentTotal() >= owner.activity.commentAdapter.getListSize() + owner.activity.comments.size()) {
						owner.activity.commentAdapter.addComments(owner.activity.comments);
						if (owner.activity.footerView != null)
							owner.activity.footerView.hideAll();
					} else {
						if (owner.activity.footerView != null)
							owner.activity.footerView.showNoMore();
					}
					// 保持当前显示位置不变
					final int curFirstIndex = owner.activity.commentListView.getFirstVisiblePosition();
					Logger2.debug(owner.activity.logTag, "curFirstIndex = " + curFirstIndex);
					final int curOffset = owner.activity.commentListView.getChildAt(0).getTop();
					Logger2.debug(owner.activity.logTag, "curOffset = " + curOffset);
					// The adapter is notified here only when the list sits at its very top, with
					// first position 0 and offset 0.
					if (curFirstIndex == 0 && curOffset == 0) {
						owner.activity.commentAdapter.notifyDataSetChanged();
					}

				}

			}
			if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled())
				owner.activity.loadingProgress.hideLoading();
			// new Handler() binds to the looper of the calling thread, while onTimeout posts to
			// the main looper explicitly.
			if (callback != null)
				new Handler().post(callback);
		}

		@SuppressLint("ParserError") @Override
		public void onParse(byte[] data) {
			try {
				XmlParser<SongCommentsHandler> parser = new XmlParser<SongCommentsHandler>();
				SongCommentsHandler handler = new SongCommentsHandler();
				handler = parser.parse(handler, data);
				if (owner.activity.comments == null)
					owner.activity.comments = new ArrayList<ChannelInfo>();
				else
				owner.activity.comments.clear();
				owner.activity.comments = handler.getComments();
				totalCount =handler.getTotalCount();
				Logger2.debug(owner.activity.logTag, "\u83b7\u53d6\u4f5c\u54c1\u6570\u636e");
				for (int i = 0; i < owner.activity.comments.size(); i++) {
					Logger2.debug(owner.activity.logTag, "\u6570\u636e\uff1a" + owner.activity.comments.get(i).getName());
				}

			} catch (Exception e) {
				// On a parse error comments becomes null, which sends onResponse down its empty
				// branch.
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
			// The callback is posted first, so the caller's follow-up, such as ending a
			// pull-to-refresh, still runs without data. Type 1 marks the footer failed, and
			// otherwise a timeout toast shows.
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
