/*
 * Pull-to-refresh hint: hintView shows "拉动" while angle is at least limit and "释放" otherwise;
 * resetHint does nothing, so the last text stays.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RenqiPullnReleaseHintView extends PullnReleaseHintView {
	public RenqiPullnReleaseHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updateHint(int angle, int limit) {
		if (limit <= angle) {
			((TextView) hintView).setText("拉动");
		} else {
			((TextView) hintView).setText("释放");
		}
	}

	@Override
	public void resetHint() {
	}
}
