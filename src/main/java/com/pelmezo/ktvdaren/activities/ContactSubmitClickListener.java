package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.umeng.fb.a.f;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the contact text under the "plain" key of the feedback metadata, then always closes the
 * screen.
 */
class ContactSubmitClickListener implements View.OnClickListener {
	final TDUmengFbContactActivity activity;

	ContactSubmitClickListener(TDUmengFbContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			f fbMetaCon = this.activity.feedbackAgent.c();
			if (fbMetaCon == null) {
				fbMetaCon = new f();
			}

			Map<String, String> fbMetaMap = fbMetaCon.b();
			if (fbMetaMap == null) {
				fbMetaMap = new HashMap<>();
			}

			fbMetaMap.put("plain", this.activity.contactInput.getEditableText()
					.toString());
			fbMetaCon.a(fbMetaMap);

			this.activity.feedbackAgent.a(fbMetaCon);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.activity.closeActivity();
	}
}
