/*
 * Footer click handler that acts only in footer status 2: it requests the next page and switches
 * the footer to its loading view. In any other status the click is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class RetryClickListener implements View.OnClickListener{
    final IMFootprintsActivity activity;
    RetryClickListener(IMFootprintsActivity activity){
        this.activity = activity;
    }
	@Override
	public void onClick(View v) {
		switch (activity.footerView.getStatus()) {
        // 加载失败时点击重试
        case 2:
            activity.loadMoreMessages();
            activity.footerView.showLoading();
            break;
        default:
            break;
        }
	}

}
