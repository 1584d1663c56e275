/*
 * Checks the password typed into the verify popup against the room entity's stored password and
 * starts the live room on a match.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.text.TextUtils;

import com.pelmezo.ktvdaren.popup.VerifyPopup;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

class PasswordVerifier implements VerifyPopup.VerifyListener {
	final LiveHomeAty activity;
	final LiveHomeEntity entity;

	
	PasswordVerifier(LiveHomeAty activity, LiveHomeEntity entity) {
		this.activity = activity;
		this.entity = entity;
	}

    @Override
	public boolean onPositiveClick(CharSequence pwd) {
		boolean valid = false;
		if (TextUtils.isEmpty(pwd.toString())) {
			this.activity.showToast("请输入房间密码");
		} else if (this.entity.getRoompwd().equals(pwd.toString())) {
			this.activity.startLiveRoom(this.entity);
			valid = true;
		} else {
			this.activity.showToast("密码不正确!");
		}
		return valid;
	}

    @Override
	public boolean onNegativeClick(CharSequence pwd) {
		return true;
	}
}
