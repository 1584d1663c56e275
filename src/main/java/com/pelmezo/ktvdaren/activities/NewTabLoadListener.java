/*
 * Handles the result of loading the new chorus tab; mode 0 replaces the list and mode 1 appends to
 * it. A successful reply with rows fills the adapter and hides the footer. An empty or missing
 * list either resets the view on refresh or shows the footer's no-more state on append. An error
 * shows a timeout toast on refresh or a failed footer on append. Both paths hide the loading
 * indicator if it is enabled, post the completion callback, and set the adapter's loader field
 * back to null.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class NewTabLoadListener extends
		ApiRequest2<REntity<List<ChorusRequestEntity>>> {
	final ChorusNewTabActivity.ChorusListAdapter loader;
	final int mode;
	final Runnable onDone;

	NewTabLoadListener(ChorusNewTabActivity.ChorusListAdapter loader, RequestSpec requestSpec,
			int mode, Runnable onDone) {
		super(requestSpec);
		this.loader = loader;
		this.mode = mode;
		this.onDone = onDone;
	}

	@Override
	public void handleSuccess(REntity<List<ChorusRequestEntity>> response) {
		// 请求到数据
		if (response.getData() != null && response.getData().size() > 0) {
			if (mode == 0) { // 刷新
				// Clearing before adding makes a refresh replace the old rows instead of stacking
				// the new rows under them.
				loader.activity.adapter.clearList();
				loader.activity.adapter.addChorusList(response.getData());
				loader.activity.adapter.notifyDataSetChanged();
				if (loader.activity.footerView != null) {
					loader.activity.footerView.hideAll();
				}
			} else if (mode == 1) { // 追加
				loader.activity.adapter.addChorusList(response.getData());
				if (loader.activity.footerView != null) {
					loader.activity.footerView.hideAll();
				}
				// On append, the adapter is notified here only when the list is at its very top:
				// first visible position 0 and first child top 0. For example, if the list is
				// scrolled to position 5, the rows are added without a notify here.
				int curFirstIndex = loader.activity.listView
						.getFirstVisiblePosition();
				Logger2.log("ChorusNewTabActivity", "curFirstIndex = " + curFirstIndex);
				// A list with no visible child counts as offset 0.
				int curOffset = loader.activity.listView.getChildAt(0) == null ? 0 : loader.activity.listView.getChildAt(0).getTop();
				Logger2.log("ChorusNewTabActivity", "curOffset = " + curOffset);
				if (curFirstIndex == 0 && curOffset == 0)
					loader.activity.adapter.notifyDataSetChanged();
			}
			// 没有数据了
		} else {
			// With no data, a refresh calls onStackPop(68), redraws the list and hides the footer,
			// while an append marks the footer as having no more.
			if (mode == 0) { // 刷新
				loader.activity.onStackPop(68); 
				loader.activity.adapter.notifyDataSetChanged();
				loader.activity.footerView.hideAll();
			} else
				loader.activity.footerView.showNoMore();

		}
		if (loader.activity.loadingProgress != null
				&& loader.activity.loadingProgress.isLoadingEnabled()) {
			loader.activity.loadingProgress.hideLoading();
		}
		if (onDone != null) {
			// new Handler() binds to the calling thread's looper, so onDone runs after this update
			// on the thread that delivered the response.
			new Handler().post(onDone);
		}
		loader.loader = null;
	}

	@Override
	public void handleError(com.android.volley.VolleyError error, boolean fromCache) {
		if (onDone != null) {
			// The error path posts onDone explicitly to the main looper, before the UI is updated.
			new Handler(Looper.getMainLooper()).post(onDone);
		}
		if (loader.activity.loadingProgress != null
				&& loader.activity.loadingProgress.isLoadingEnabled()) {
			// Stops the spinner and leaves an empty message (the retry state in style 1).
			loader.activity.loadingProgress.postShowLoading(
                    "",
                    0
			);
		}
		if (mode == 0) {
			ToastUtils.showShort(loader.activity, loader.activity
					.getResources().getString(R.string.network_timeout));
			if (loader.activity.footerView != null) {
				loader.activity.footerView.hideAll();
			}
		} else {
			if (loader.activity.footerView != null) {
				loader.activity.footerView.showFailed();
			}
		}
		loader.loader = null;
	}
}
