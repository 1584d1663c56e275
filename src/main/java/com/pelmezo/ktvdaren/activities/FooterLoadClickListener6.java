/*
 * Handles taps on the song list's footer view by asking the song adapter for more results.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

/**
 * 检测歌曲列表最后一个项的点击事件
 */
class FooterLoadClickListener6 implements View.OnClickListener{

	final PinyinSearchTabActivity activity;

	FooterLoadClickListener6(PinyinSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView loadView = (ListFooterLoadView)v;
		// While a load is in progress, repeated taps are ignored, so each load sends one request.
		// The 1 passed here is where SearchTaskRunnable passes 0.
		if(!loadView.isLoading()) {
			loadView.showLoading();
			this.activity.songAdapter.requestSongs(null, 1);
		}
	}

}
