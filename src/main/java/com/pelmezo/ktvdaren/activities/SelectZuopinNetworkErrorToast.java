/*
 * Runnable that shows a fixed network error toast when constructed with networkError true, and
 * does nothing otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SelectZuopinNetworkErrorToast implements Runnable {

	final SelectZuopinAty.SongListAdapter owner;

	final boolean networkError;

	SelectZuopinNetworkErrorToast(SelectZuopinAty.SongListAdapter owner,
			boolean networkError) {
		this.owner = owner;
		this.networkError = networkError;
	}

	@Override
	public void run() {
		if (networkError)
			ToastUtils
					.showShort(owner.activity, "亲，网络不给力，未能取到用户信息");
	}
}
