/*
 * Opens KongjianActivity for the floor host shown in LeaveMsgDetailsAty. It passes WoStatus 2, the
 * host id as UserCryptId and the nickname view's current text as UserName.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmezo.ktvdaren.activities.KongjianActivity;

class OpenSpaceClickListener implements View.OnClickListener {

	final LeaveMsgDetailsAty activity;

	OpenSpaceClickListener(LeaveMsgDetailsAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("WoStatus", 2);
		bundle.putString("UserCryptId", activity.floorHostId);
		bundle.putString("UserName", activity.floorNickText.getText().toString());
		Intent intent = new Intent(activity, KongjianActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
