package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * On click shows a short retry toast, but only while the LeaveMsgDetailsAty footer status is 2.
 */
class RetryClickListener implements View.OnClickListener {

	final LeaveMsgDetailsAty activity;

	RetryClickListener(LeaveMsgDetailsAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (activity.footerView.getStatus()) {
		case 2:
			ToastUtils.showShort(activity, "下载失败，重新下载");
			break;
		default:
			break;
		}
	}

}
