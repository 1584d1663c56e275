/*
 * Click handler that finishes the owning shake-song activity when its view is tapped.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * 关闭摇点播按钮
 */
class ShakeSongCloseListener2 implements View.OnClickListener {
	final ShakeSongNewActivity activity;

	ShakeSongCloseListener2(ShakeSongNewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
