/*
 * Footer click handler that loads the next page in mode 1 only when the footer status is 2 or 3
 * and its bottom reaches the container's height; it shows the loading state first.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreClickListener2 implements View.OnClickListener {
	
	final FamilyAlbumAty activity;

	LoadMoreClickListener2(FamilyAlbumAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View _v) {
		ListFooterLoadView v = (ListFooterLoadView) _v;
		int status = v.getStatus();
		if ((status == 2 || status == 3)
				&& v.getBottom() >= activity.container.getHeight()) {
			v.showLoading();
			activity.loadPage(null, 1);
		}
	}
	
}
