package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.UserDetailHandler;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

/**
 * Fills the settings fields from the fetched user-detail XML.
 */
class UserInfoFetchCallback extends AbstractTask {
	final UserInfoSettingAty activity;

	UserInfoFetchCallback(UserInfoSettingAty aty) {
		this.activity = aty;
	}

	@Override
	public void onTimeout() {
		ToastUtils.showShort(this.activity, this.activity.getResources()
				.getString(R.string.network_timeout));
	}

	@Override
	public void onResponse(byte[] value) {
		XmlParser parser = new XmlParser<>();
		UserDetailHandler handler = new UserDetailHandler();
		parser.parse(handler, value);
		this.activity.userList = handler.getUserList();
		// A null, empty or null-first list returns early and leaves all fields unchanged, though
		// userList has already been replaced; so does a reply before the list has built its row,
		// whose getView then fills the fields from userList.
		if ((this.activity.userList == null)
				|| (this.activity.userList.size() <= 0)
				|| (this.activity.userList.get(0) == null)
				|| (this.activity.sexText == null))
			return;

		// Only the first entry is used. Gender, signature and birthday come from the category,
		// author and source fields.
		this.activity.sexText
				.setText(this.activity.userList.get(0).getSex());
		this.activity.userId = this.activity.userList.get(0).getUserId();
		Log.e(BaseAty.TAG, this.activity.userList.get(0).isHideYear() ? "true" : "false");
		this.activity.signatureText.setText(this.activity.userList.get(0)
				.getSignature());
		this.activity.birthdayText.setText(this.activity.userList.get(0)
				.getBirthday());
		this.activity.hideYear = this.activity.userList.get(0).isHideYear();
	}

	@Override
	public void onParse(byte[] value) {
	}
}
