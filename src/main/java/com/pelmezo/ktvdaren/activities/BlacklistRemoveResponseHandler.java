/*
 * Handles the server reply to a blacklist-removal request and updates local state only. The result
 * code is cut from between the tagResult tags. Code "1" closes the dialog with 1, sets attention
 * state and relation to 3, refreshes feedAdapter and posts message 8 to BroadCastServer.handler.
 * "-1" closes with -1 and "0" closes with 5, for the dispose listener to report. Any other code
 * only gets the force close. Unlike BlacklistRemoveRefreshHandler, no follow action is issued
 * afterwards.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

class BlacklistRemoveResponseHandler extends AbstractTask {

	final NewKongJianTabAty activity;
	final ChorusDetail userInfo;
	final int userId;
	
	BlacklistRemoveResponseHandler(NewKongJianTabAty activity, ChorusDetail userInfo, int userId) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.userId = userId;
	}

	@Override
	public void onParse(byte[] responseData) {
		
	}

	@Override
	public void onTimeout() {
		if(activity.progressDialog != null) {
			activity.progressDialog.forceDismiss();
		}
		activity.showToast(activity.getResources().getString(R.string.network_timeout));
	}

	@Override
	public void onResponse(byte[] responseData) {
		try {
			// the result code sits between the <tagResult> tags
			String responseStr = new String(responseData);
			int kIndex = responseStr.indexOf("<tagResult>");
			int lIndex = responseStr.indexOf("</tagResult>");
			// The offset 11 skips the opening tag, so "<tagResult>0</tagResult>" gives "0".
			String subStr = responseStr.substring(kIndex + 11, lIndex);
			if(activity.progressDialog != null) {
				activity.progressDialog.forceDismiss();
			}
			if(subStr.equals("1")) {
				if(activity.progressDialog != null) {
					activity.progressDialog.dismiss(1);
				}
				activity.setAttentionState(3);
				userInfo.setRelation(3);
				activity.feedAdapter.notifyDataSetChanged();
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("userid", userId);
				data.putString("usercryptid", activity.userCryptId);
				data.putInt("state", 1);
				msg.setData(data);
				msg.what = 8;
				BroadCastServer.handler.sendMessage(msg);
			}else if(subStr.equals("-1")) {
				if(activity.progressDialog != null) {
					activity.progressDialog.dismiss(-1);
				}
			}else if(subStr.equals("0")) {
				if(activity.progressDialog != null) {
					activity.progressDialog.dismiss(5);
				}
			}
		} catch (Exception e) {
			// Any failure in the block above, including a missing tag, only closes the dialog and
			// shows no toast.
			if(activity.progressDialog != null) {
				activity.progressDialog.forceDismiss();
			}
		}
		

	}

}
