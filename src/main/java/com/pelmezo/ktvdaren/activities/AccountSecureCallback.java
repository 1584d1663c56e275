/*
 * Handles the reply to the account security info request for AccountSecureSettingsAty. Both
 * outcomes hide the activity's progress indicator first. On success the reply data is stored on
 * the activity and applied to the screen only when the result field equals 1. On error a toast is
 * shown.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.AccountSecureEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * @description loading account secure info
 */
class AccountSecureCallback extends ApiRequest2<REntity<AccountSecureEntity>> {

	final AccountSecureSettingsAty activity;
	AccountSecureCallback(AccountSecureSettingsAty activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
	}
	//解析网络请求对应的解析结果内容,回调到此
	@Override
	public void handleSuccess(REntity<AccountSecureEntity> reply) {
        activity.progressHelper.hide();
		int code = reply.getCode();
		int result = reply.getResult();
		String msg = reply.getMsg();
		// secureData is replaced before the result check, so a reply whose result is not 1 still
		// overwrites it without being applied.
		activity.secureData = reply.getData();
		// Concatenates the data directly, so a null data field is logged as null.
		Logger2.log("AccountSecureSettingsAty", "code=" + code + "result=" + result + "msg=" + msg + "data="
				+ activity.secureData);
		if (result == 1) {
			activity.applySecureData();
		}
	}

	@Override
	public void handleError(VolleyError error, boolean cache) {
        activity.progressHelper.hide();
        activity.showToast("请求失败onError");
	}
}
