/*
 * Handles the reply to the user info request started by UserInfoLoadTask2. onParse stores the
 * parsed ChorusDetail list in users. onResponse dismisses the loading dialog, then stores the
 * first entry as the activity's songInfo and runs the owner's callback on the UI thread. It shows
 * a failure toast instead when the list is missing or empty. A timeout dismisses the dialog and
 * shows the same toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.XMLHandler.UserLoginParser;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class UserInfoCallback extends AbstractTask {
	
	private List<ChorusDetail>  users;
	final UserInfoLoadTask2 owner;

	UserInfoCallback(final UserInfoLoadTask2 owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(byte[] result) {
		if (owner.activity.loadingDialog != null) {
			owner.activity.loadingDialog.dismiss();
		}
		if (users != null && users.size() > 0) {
			owner.activity.songInfo = users.get(0);
			owner.activity.runOnUiThread(owner.callback);
		} else {
			owner.activity.showToast("请求信息失败");
		}
	}

	@Override
	public void onTimeout() {
		if (owner.activity.loadingDialog != null) {
			owner.activity.loadingDialog.dismiss();
		}
		owner.activity.showToast("请求信息失败");
	}

	@Override
	public void onParse(byte[] array) {
		try {
			XmlParser<UserLoginParser> parser = new XmlParser<UserLoginParser>();
			UserLoginParser handler = parser.parse(
					new UserLoginParser(), array);
			if(users == null){
				users = new ArrayList<ChorusDetail>();
			}else{
				users.clear();
			}
			users = handler.getUserLogins();
		} catch (Exception e) {
			// A parse error is only logged; users keeps its earlier value, or stays null on the
			// first reply.
			e.printStackTrace();
		}
	}

}
