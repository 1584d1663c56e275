/*
 * Handles the registration reply. Only a reply whose code and result are both 1 leaves the
 * progress dialog up and moves on to the activity's login with the stored account and password.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class RegisterRequestCallback extends ApiRequest2<REntity<String>> {
	final RegisterActivity activity;

	RegisterRequestCallback(RegisterActivity activity, RequestSpec spec) {
		super(spec);
		this.activity = activity;
	}

	@Override
    public void handleSuccess(REntity<String> reply) {
        int code = reply.getCode();
		int result = reply.getResult();
		Log.e(BaseAty.TAG, code + "+++++++" + result);
		String pw = reply.getMsg();
		// A code other than 1 is checked before the result, so its message is shown whatever the
		// result holds, for example code 0 with result 1.
		if (code != 1) {
			activity.dismissProgress();
			activity.showToast(pw);
			return;
		}

		if (result == 1) {
			activity.login(activity.account, activity.password);
		} else {
			activity.dismissProgress();
			activity.showToast(pw);
		}
	}

	@Override
    public void handleError(VolleyError error, boolean parseMsg) {
		// A network failure ignores the reply entirely and shows a fixed retry-later text.
		activity.dismissProgress();
		activity.showToast("注册失败 请稍后再试");
	}
}
