package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.ktvdaren.activities.AbstractActivityGroup;

/**
 * Shows the pointer only for the window at index 0, with state 3 making it visible and state 2
 * hiding it.
 */
class LKGroupVisibilityListener implements AbstractActivityGroup.ActivityChangeListener{

	final ThunderBoxLKActivityGroup group;
	
	LKGroupVisibilityListener(ThunderBoxLKActivityGroup group){
		this.group = group;
	}
	
	@Override
	public void onWindowReady(int index, int state) {
		// Other indexes and states leave the pointer unchanged.
		if (index == 0) {
			if (state == 3) {
				group.mPointav.setVisibility(View.VISIBLE);
			} else if (state == 2) {
				group.mPointav.setVisibility(View.INVISIBLE);
			}
		}
		
	}

}
