/*
 * On a footer click in status 2 or 3, shows loading and reruns the current keyword search if the
 * footer reaches the pull container's height.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreClickListener2 implements View.OnClickListener {
	final AreaSearchActivity activity;
	
	LoadMoreClickListener2(AreaSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView container = (ListFooterLoadView) v;
        final int status = container.getStatus();
        if (status == 2 || status == 3) {
            int bottom = container.getBottom();
            // Example: a footer bottom of 820 with a container height of 800 gives dist 20 and
            // loads; a bottom of 780 gives -20 and does nothing.
            int dist = bottom - activity.pullContainer.getHeight();
            if (dist >= 0) {
                container.showLoading();
                activity.searchAdapter.searchLocations(activity.keyword);
            }
        }
	}

}
