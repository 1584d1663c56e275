package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Hint that shows the pull text until progress passes the threshold, then the release text.
 */
public class DongtaiPullnReleaseHintView extends PullnReleaseHintView {

	public DongtaiPullnReleaseHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updateHint(int threshold, int progress) {
		// Progress equal to the threshold still shows the pull text.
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
