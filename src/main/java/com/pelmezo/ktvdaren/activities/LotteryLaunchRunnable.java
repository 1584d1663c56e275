/*
 * Runnable that opens LotteryWheelAty from the recommend tab activity it holds, each time it runs.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

class LotteryLaunchRunnable implements Runnable{
	final RecommendTabActivity activity;
	
	LotteryLaunchRunnable(RecommendTabActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run(){
		Intent i = new Intent(activity, LotteryWheelAty.class);
		activity.startActivity(i);
	}
}
