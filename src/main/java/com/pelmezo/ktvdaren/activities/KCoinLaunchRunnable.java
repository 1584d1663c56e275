/*
 * Runnable that opens KCoinChargeAty from the recommend tab activity it holds, each time it runs.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

class KCoinLaunchRunnable implements Runnable{
	final RecommendTabActivity activity;
	
	KCoinLaunchRunnable(RecommendTabActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		Intent i = new Intent(activity, KCoinChargeAty.class);
		activity.startActivity(i);
	}
}
