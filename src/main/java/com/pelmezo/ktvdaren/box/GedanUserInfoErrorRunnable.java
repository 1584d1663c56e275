package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Shown when user information could not be fetched.
 */
class GedanUserInfoErrorRunnable implements Runnable{
 
	final ThunderBoxGedanActivity.SongListAdapter owner;
	
	GedanUserInfoErrorRunnable(ThunderBoxGedanActivity.SongListAdapter owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		ToastUtils.showShort(owner.activity,"亲，网络不给力，未能取到用户信息");
	}

}
