/*
 * Click handler that finishes the held StartPostTopicAty when the back icon is tapped, closing the
 * topic posting page.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

/**
 * 返回图标被单击时，关闭发表主题页，即关闭回局版页面
 */
class CloseClickListener2 implements View.OnClickListener {

	final StartPostTopicAty activity;

	CloseClickListener2(StartPostTopicAty activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
