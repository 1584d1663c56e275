/*
 * A pull-and-release hint that shows the "拉动" text until the pull progress passes the threshold,
 * then the "释放" text. Release does nothing here.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DiangePullnReleaseHintView extends PullnReleaseHintView {

	public DiangePullnReleaseHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updateHint(int threshold, int progress) {
		// A progress equal to the threshold still counts as pulling. hintView must be a TextView
		// for the cast to succeed.
		if (progress <= threshold){
			((TextView) hintView).setText("拉动");	
		}
		else{
			((TextView) hintView).setText("释放");
		}
	}

	@Override
	public void onRelease() {
		
	}

}
