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
	public void onSuccess(byte[] value) {
		XmlParser parser = new XmlParser<>();
		UserDetailHandler handler = new UserDetailHandler();
		parser.parse(handler, value);
		this.activity.userInfoList = handler.getUserList();
		// A null, empty or null-first list returns early and leaves all fields unchanged, though
		// userInfoList has already been replaced.
		if ((this.activity.userInfoList == null)
				|| (this.activity.userInfoList.size() <= 0)
				|| (this.activity.userInfoList.get(0) == null))
			return;

		// Only the first entry is used. Gender, signature and birthday come from the category,
		// author and source fields.
		this.activity.genderView
				.setText(this.activity.userInfoList.get(0).getCategory());
		this.activity.userCode = this.activity.userInfoList.get(0).getCode();
		Log.e(BaseAty.TAG, this.activity.userInfoList.get(0).isPremium() ? "true" : "false");
		this.activity.signatureView.setText(this.activity.userInfoList.get(0)
				.getAuthor());
		this.activity.birthdayView.setText(this.activity.userInfoList.get(0)
				.getSource());
		this.activity.checked = this.activity.userInfoList.get(0).isOnline();
	}

	@Override
	public void onFailure(byte[] value) {
	}
}
