/*
 * Broadcast receiver for the recommend tab. On a current-account change it reloads the check-in
 * stats. On the checked-in broadcast it sets status 2 directly, without a request. Other actions
 * are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;

class RecommendTabReceiver extends BroadcastReceiver {
	final RecommendTabActivity activity;
	
	RecommendTabReceiver(RecommendTabActivity activity){
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(action)){
			activity.loadCheckinStats();
		}else if(RecommendTabActivity.CHECKED_IN_ACTION.equals(action)){
			activity.setCheckinStatus(2);
		}
	}
}
