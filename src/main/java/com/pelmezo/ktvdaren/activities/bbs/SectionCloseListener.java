/*
 * Click handler for the back icon that finishes the held BBSSectionActivity, closing the board
 * page.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

/**
 * 回局版页面的返回图标被单击时，关闭回局版页面
 */
class SectionCloseListener implements View.OnClickListener {

	final BBSSectionActivity activity;
	
	SectionCloseListener(BBSSectionActivity activity) {
		this.activity = activity;
	}	

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
