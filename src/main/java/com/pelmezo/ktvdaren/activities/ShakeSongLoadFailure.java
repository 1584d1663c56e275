/*
 * Main-thread callback that the loader posts on failure; it dismisses and clears the activity's
 * loading dialog, then shows a short error toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 作品列表加载失败
 */
class ShakeSongLoadFailure implements Runnable {
	final ShakeSongLoader loader;

	ShakeSongLoadFailure(ShakeSongLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		this.loader.activity.loadingDialog.dismiss();
		this.loader.activity.loadingDialog = null;
		ToastUtils.showShort(this.loader.activity, "获取作品列表失败");
	}
}
