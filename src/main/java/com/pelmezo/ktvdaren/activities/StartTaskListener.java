/*
 * Completion listener for all start-up steps. It opens FlashAspActivity when welcomeShown is true,
 * and otherwise MainActivity with the launch intent's extras. It then sets statsSent and finishes
 * the start screen.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.loader.DataLoadingTask;
import com.pelmezo.ktvdarenlib.util.Logger2;

class StartTaskListener extends DataLoadingTask {
	final StartInitTask parent;

	StartTaskListener(StartInitTask parent) {
		this.parent = parent;
	}

	@Override
	public void onComplete() {
		Logger2.d(parent.activity.logTag, "所有任务都结束");

		Intent intent = new Intent();
		if (parent.activity.welcomeShown) {
			intent.setClass(parent.activity, FlashAspActivity.class);//进入引导页面
		} else {
			// The launch intent's extras are forwarded so that MainActivity receives what the app
			// was started with.
			intent.putExtras(parent.activity.getIntent());
			intent.setClass(parent.activity, MainActivity.class);
		}
		parent.activity.startActivity(intent);
		parent.activity.statsSent = true;
		parent.activity.finish();
	}

	@Override
	public void onCancel() {}
}
