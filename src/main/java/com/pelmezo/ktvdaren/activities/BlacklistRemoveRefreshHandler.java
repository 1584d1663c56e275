/*
 * Handles the server reply to a blacklist-removal request. onResponse cuts the result code out of
 * the text and closes the activity's progress dialog with a status that its dispose listener can
 * turn into a toast: "1" gives 1, "-1" gives -1, "0" gives 5. On success it sets relation 3,
 * refreshes the feed and posts message 8 to BroadCastServer.handler. It then calls
 * handleUserAction(1, ...) whatever code was read. onTimeout closes the dialog and shows the
 * timeout string, and onParse does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

class BlacklistRemoveRefreshHandler extends AbstractTask {

	final NewKongJianTabAty activity;
	final ChorusDetail userInfo;
	final int userId;
	
	BlacklistRemoveRefreshHandler(NewKongJianTabAty activity, ChorusDetail userInfo, int userId) {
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
			// 11 is the length of "<tagResult>", so "<tagResult>1</tagResult>" yields "1". If
			// either tag is missing, indexOf gives -1 and substring throws, which the catch
			// answers by force-closing the dialog.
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
				// Message 8 carries the user id, the activity's crypt id and state 1.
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
			// This runs for "1", "-1", "0" and any other readable code, passing self id, viewed
			// user id and the same ChorusDetail. It is skipped only when an exception was thrown
			// above.
			activity.handleUserAction(1, new Object[]{activity.selfUserId, activity.userId, userInfo});
		} catch (Exception e) {
			if(activity.progressDialog != null) {
				activity.progressDialog.forceDismiss();
			}
		}
		

	}

}
