/*
 * Loads one more page of results when the list footer is tapped.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

//用于点击搜索结果后底部的加载更多按钮
class FooterLoadClickListener5 implements android.view.View.OnClickListener {
	final KtvshopsActivity activity;

	FooterLoadClickListener5(KtvshopsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView footer = (ListFooterLoadView) v;
		// Repeat taps are ignored while a page is loading; mode 3 uses the keyword adapter, and
		// any other mode uses the area adapter.
		if (!footer.isLoading()) {
			footer.showLoading();
			if (activity.searchMode == 3) {
				activity.keywordAdapter.loadData(null, 1);
			} else {
				activity.areaAdapter.loadData(null, 1);
			}

		}
	}
}
