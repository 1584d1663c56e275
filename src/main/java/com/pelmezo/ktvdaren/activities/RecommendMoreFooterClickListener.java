/*
 * Retries loading from the footer of the recommend-more list. In its retry state, the footer shows
 * a spinner and calls requestPage with 1 on the adapter chosen by the screen type: renqiAdapter
 * for type 0, rankAdapter for type 1.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

/**
 * 点击到底部
 */
/* package */class RecommendMoreFooterClickListener implements View.OnClickListener {

	final RecommendMoreActivity activity;

	RecommendMoreFooterClickListener(final RecommendMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView ft = (ListFooterLoadView) v;

		// only status 2 lets the footer retry the load
		if (ft.getStatus() == 2) {
			ft.showLoading();
			// Any type other than 0 or 1 leaves the footer showing its spinner without sending a
			// request.
			if (activity.type == 0)
				activity.renqiAdapter.requestPage(null, 1);
			else if (activity.type == 1)
				activity.rankAdapter.requestPage(null, 1);
		}
	}

}
