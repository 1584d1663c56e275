/*
 * A Runnable that, when run, shows a short toast on the adapter's activity saying that user info
 * could not be fetched.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UserInfoFailToast implements Runnable {

	final ZuopinTabAty.SongListAdapter holder;
	
	UserInfoFailToast(ZuopinTabAty.SongListAdapter holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		ToastUtils.showShort(holder.activity,
				"亲，网络不给力，未能取到用户信息");
	}
}
