/*
 * Handles the server reply to an unfollow request. onResponse parses the XML with ResultStrHandler
 * into a CodeName and closes the progress dialog with a status for its dispose listener: code 0
 * gives 5, 1 gives 1, -1 gives -1. On success it sets attention 3 in the activity and on the
 * ChorusDetail, lowers its status by one, refreshes the views and posts message 8 to
 * BroadCastServer.handler. onTimeout logs and closes the dialog without a toast, and onParse does
 * nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class UnfollowResponseHandler extends AbstractTask {

	final NewKongJianTabAty activity;
	final ChorusDetail userInfo;
	final int userId;
	/**
	 * Holds the last parsed result; it is overwritten on every response.
	 */
	CodeName result;
	
	UnfollowResponseHandler(NewKongJianTabAty activity, ChorusDetail userInfo, int userId) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.userId = userId;
	}
	
	@Override
	public void onTimeout() {
		Logger2.log("NewKongJianTabAtyTag", "网络超时");
		if(activity.progressDialog != null) {
			activity.progressDialog.forceDismiss();
		}
		
	}

	@Override
	public void onResponse(byte[] responseData) {
		try {
			XmlParser<ResultStrHandler> parser = new XmlParser<ResultStrHandler>();
			ResultStrHandler handler = parser.parse(new ResultStrHandler(), responseData);
			// The new CodeName created here is replaced straight away by the handler's result.
			if(result == null) {
				result = new CodeName();
			}
			result = handler.getResult();
			if(result != null) {
				// Codes other than 0, 1 and -1 leave the dialog as it is.
				switch(result.getCode()) {
				case 0:
					if(activity.progressDialog != null) {
						activity.progressDialog.dismiss(5);
					}
					break;
				case 1:
					if(activity.progressDialog != null) {
						activity.progressDialog.dismiss(1);
					}
					activity.setAttentionState(3);
					userInfo.setAttention(3);
					// The status is lowered by one, so 20 becomes 19, with no lower bound.
					userInfo.setStatus(userInfo.getStatus() - 1);
					activity.personalInfoView.setAttentionStatus(userInfo.getPosition());
					activity.feedAdapter.notifyDataSetChanged();
					activity.personalInfoView.setAttentionStatus(userInfo.getPosition());
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("userid", userId);
					data.putString("usercryptid", activity.userCryptId);
					data.putInt("state", 1);
					msg.setData(data);
					msg.what = 8;
					BroadCastServer.handler.sendMessage(msg);
					break;
				case -1:
					if(activity.progressDialog != null) {
						activity.progressDialog.dismiss(-1);
					}
					break;
				}
			}
			// If result is null, getCode throws here; the catch prints the trace and force-closes
			// the dialog.
			Log.d("NewKongJianTabAtyTag", "取消关注货取返回数据 = " + result.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			if(activity.progressDialog != null) {
				activity.progressDialog.forceDismiss();
			}
		}

		
	}

	@Override
	public void onParse(byte[] responseData) {
		
	}

}
