/*
 * Reports that user info could not be obtained: hides the activity's loading view if it is
 * enabled, then shows a short toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UserInfoFailRunnable implements Runnable {

	final ShakeSongActivity activity;

	UserInfoFailRunnable(ShakeSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingProgress != null
				&& activity.loadingProgress.isLoadingEnabled()) {
			activity.loadingProgress.hideLoading();
		}
		ToastUtils.showShort(activity, "未能取到用户信息");
	}

}
