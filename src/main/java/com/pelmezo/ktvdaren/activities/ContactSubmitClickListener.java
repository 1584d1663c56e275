/*
 * Stores the typed contact text in the feedback agent's user info under the "plain" key, then
 * closes the screen.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

class ContactSubmitClickListener implements View.OnClickListener {
	final TDUmengFbContactActivity activity;

	ContactSubmitClickListener(TDUmengFbContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A missing user info or contact map is created fresh, so contact keys already stored are
		// kept; any exception is only printed and the screen still closes.
		try {
			UserInfo fbMetaCon = this.activity.feedbackAgent.getUserInfo();
			if (fbMetaCon == null) {
				fbMetaCon = new UserInfo();
			}

			Map<String, String> fbMetaMap = fbMetaCon.getContact();
			if (fbMetaMap == null) {
				fbMetaMap = new HashMap<>();
			}

			fbMetaMap.put("plain", this.activity.contactInput.getEditableText()
					.toString());
			fbMetaCon.setContact(fbMetaMap);

			this.activity.feedbackAgent.setUserInfo(fbMetaCon);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.activity.closeActivity();
	}
}
