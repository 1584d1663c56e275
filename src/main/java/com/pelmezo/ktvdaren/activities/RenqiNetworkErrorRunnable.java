/*
 * Reports a failed parse of the popular-song response: marks the top load failed, updates the
 * loading indicator, toasts the network-error text and clears the refreshing flag.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RenqiNetworkErrorRunnable implements Runnable {

	final RenqiDataCallback2 callback;
	
	
	RenqiNetworkErrorRunnable(RenqiDataCallback2 callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.owner.activity.topLoadState = 0;
		callback.owner.activity.updateLoadingState();
		ToastUtils.showShort(callback.owner.activity,
				callback.owner.activity.getResources().getString(R.string.network_error));
		callback.owner.activity.setRefreshing(false);
	}
}
