/*
 * Handles the server reply to a profile update by parsing it as XML into a code and name. Code 1
 * shows success, dismisses any open dialog, updates and saves the cached user's nickname (type 0)
 * or gender (type 2), then sends message 2 to BroadCastServer's handler; code -1 shows a
 * nickname-taken or empty-signature toast by type, and code 0 a failure toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class UserInfoUpdateCallback extends ApiRequest {
	final UserInfoSettingAty activity;
	/**
	 * The callers shown use 0 for nickname, 2 for gender, 3 for birthday and 4 for signature.
	 */
	final int updateType;
	final String newValue;

	UserInfoUpdateCallback(UserInfoSettingAty aty,
			RequestSpec requestInfo, int updateType, String newValue) {
		super(requestInfo);

		this.activity = aty;
		this.updateType = updateType;
		this.newValue = newValue;
	}

	/**
	 * A network error only clears dialogShowing; the dialog stays open and no message is shown.
	 */
	@Override
	public void onError(com.android.volley.VolleyError error) {
		this.activity.dialogShowing = false;
	}

	@Override
	public void onSuccess(String result) {
		XmlParser updateParser = new XmlParser<>();
		ResultStrHandler updateHandler = new ResultStrHandler();
		updateParser.parse(updateHandler, result.getBytes());
		CodeName codeNameInfo = updateHandler.getResult();
		// A reply that parses to no result leaves dialogShowing and the dialog untouched.
		if (codeNameInfo != null) {
			this.activity.dialogShowing = false;
			if (codeNameInfo.getCode() == 1) {
				ToastUtils.showShort(this.activity, "修改成功.");
				if (this.activity.dialog != null)
					this.activity.dialog.dismiss();
				AccountManager accountManager = AccountManager.getInstance();
				UserInfoEntity userInfo = accountManager
						.getCurrentUser(this.activity);
				// Other types change no cached field; gender is read back from the label the
				// confirm listener set.
				if (this.updateType != 1) {
					if (this.updateType == 0) {
						userInfo.setUsernick(this.newValue);
						Logger2.log("hi!!", "userNick2" + this.newValue);
						accountManager.saveCurrentUser(this.activity);
					} else if (this.updateType == 2) {
						userInfo.setGender(this.activity.sexText.getText()
								.toString());
						accountManager.saveCurrentUser(this.activity);
					}
				}
				BroadCastServer.handler.sendEmptyMessage(2);
			} else if (codeNameInfo.getCode() == -1) {
				if (this.updateType == 0) {
					ToastUtils.showShort(this.activity, "昵称已存在.");
				} else if (this.updateType == 4)
					ToastUtils.showShort(this.activity, "签名不能为空.");
			} else if (codeNameInfo.getCode() == 0)
				ToastUtils.showShort(this.activity, "修改失败.");
		}
	}
}
