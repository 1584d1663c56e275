/*
 * Opens the pinyin search screen in tab group slot 2 with code 15. It passes the target, plus
 * targetStr when the target is 1 and preSearchText when it is non-empty.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.text.TextUtils;

class PinyinSearchLauncher implements Runnable {

	final DiangeTabActivityStyle2 activity;

	PinyinSearchLauncher(DiangeTabActivityStyle2 a) {
		activity = a;
	}

	@Override
	public void run() {
		Bundle data = new Bundle();
		data.putInt("target", activity.target);
		if (activity.target == 1) {
			data.putString("targetStr",
					activity.targetStr);
		}
		if (!TextUtils.isEmpty(activity.preSearchText)) {
			data.putString("preSearchText",
					activity.preSearchText);
		}
		activity.switchInGroup(2, 15, PinyinSearchTabActivity.class, data);
	}

}
