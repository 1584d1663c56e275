/*
 * Handles the reply to one rank-history page request and applies the result to the activity's
 * adapter, list footer and loading indicator according to mode. Refresh replaces the items and
 * records response.getTotal() through setPage. Append adds items while that total still covers
 * them; otherwise it marks the footer as having no more. Empty replies choose between a no-data
 * toast, a no-more footer, a failed footer and a failure toast. The optional callback is posted
 * after both success and error.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.SongNewTopInfoEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class SongRankHistoryCallback extends ApiRequest2<REntity<List<SongNewTopInfoEntity>>> {
	final SongRankhistoryNewTabActivity.RankAdapter owner;
	/**
	 * Compared against LOADMODE_REFRESH and LOADMODE_APPEND to choose between replacing the list
	 * and extending it.
	 */
	final int mode;
	final Runnable callback;

	SongRankHistoryCallback(SongRankhistoryNewTabActivity.RankAdapter owner,
			RequestSpec spec, int mode, Runnable notifyFooter) {
		super(spec);
		this.owner = owner;
		this.mode = mode;
		this.callback = notifyFooter;
	}

	@Override
	public void handleSuccess(REntity<List<SongNewTopInfoEntity>> response) {
		List<SongNewTopInfoEntity> array = response.getData();

		Logger2.d("response.getData", "" + response.getData());
		Logger2.d("response.getData.length", "" + response.getTotal());
		if (array != null && array.size() > 0) {
			if (mode == SongRankhistoryNewTabActivity.RankAdapter.LOADMODE_REFRESH) {
				// The total is stored as the page value, and later append checks compare item
				// counts against it.
				owner.activity.adapter.setPage(response.getTotal());
				owner.activity.adapter.clearItems();
				owner.activity.adapter.addItems(array);
				owner.activity.adapter.notifyDataSetChanged();
				if (owner.activity.footerView != null) {
					owner.activity.footerView.hideAll();
				}
			} else if (mode == SongRankhistoryNewTabActivity.RankAdapter.LOADMODE_APPEND) {
				// Take a total of 40 with 20 items held. Twenty new items give 40 >= 40, so they
				// are added; 25 new items fail the check, are dropped, and the footer shows no
				// more.
				if (owner.activity.adapter.getPage() >= (owner.activity.adapter.getItemCount() + array.size())) {
					owner.activity.adapter.addItems(array);
					if (owner.activity.footerView != null) {
						owner.activity.footerView.hideAll();
					}
				} else {
					if (owner.activity.footerView != null) {

						owner.activity.footerView.showNoMore();
					}
				}
				int i = owner.activity.listView.getFirstVisiblePosition();
				Logger2.d("SongRankhistoryNewTabActivityLOG",
						"curFirstIndex = " + i);

				// A list with no visible child counts as offset 0.
				int j = owner.activity.listView.getChildAt(0) == null ? 0 : owner.activity.listView.getChildAt(0).getTop();
				Logger2.d("SongRankhistoryNewTabActivityLOG", "curOffset = " + j);
				// Here the adapter is notified only when the first visible row is at position 0
				// with a zero top offset.
				if (i == 0 && j == 0) {
					owner.activity.adapter.notifyDataSetChanged();
				}
			}
		} else {
			// An empty reply while the item count equals the recorded total is read as a complete
			// list. A mismatch is read as a failed load.
			if (owner.activity.adapter.getPage() == owner.activity.adapter.getItemCount()) {
				if (mode == SongRankhistoryNewTabActivity.RankAdapter.LOADMODE_REFRESH) {
					ToastUtils.showShort(owner.activity, "当前无数据！");
					if (owner.activity.footerView != null) {
						owner.activity.footerView.hideAll();
					}
					owner.activity.adapter.clearItems();
					owner.activity.adapter.notifyDataSetChanged();
				} else {
					if (owner.activity.footerView != null) {
						owner.activity.footerView.showNoMore();
					}
				}
			} else {
				if (owner.activity.footerView != null && mode == SongRankhistoryNewTabActivity.RankAdapter.LOADMODE_APPEND) {
					owner.activity.footerView.showFailed();
				} else {
					if (owner.activity.footerView != null) {
						owner.activity.footerView.hideAll();
					}
					ToastUtils.showShort(owner.activity, "加载数据失败！");
				}
			}
		}
		if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled()) {
			owner.activity.loadingProgress.hideLoading();
		}

		if (callback != null) {
			// new Handler() binds to the calling thread's looper, so the callback runs there after
			// this method returns.
			Handler handler = new Handler();
			handler.post(callback);
		}
	}

	@Override
	public void handleError(VolleyError error, boolean isSessionError) {
		Logger2.d("error", "fail");
		if (callback != null) {
			// Unlike the success path, the error path posts the callback explicitly to the main
			// looper.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(callback);
		}
		if (owner.activity.loadingProgress != null && owner.activity.loadingProgress.isLoadingEnabled()) {
			owner.activity.loadingProgress.showLoadingBriefly("", 0);
		}
		// Only append mode shows a retry-style failed footer; in refresh mode the footer is
		// hidden.
		if (mode == SongRankhistoryNewTabActivity.RankAdapter.LOADMODE_APPEND && owner.activity.footerView != null) {
			owner.activity.footerView.showFailed();
		} else if (owner.activity.footerView != null) {
			owner.activity.footerView.hideAll();
		}

		Logger2.d("SongRankhistoryNewTabActivityLOG", "网络超时");
	}
}
