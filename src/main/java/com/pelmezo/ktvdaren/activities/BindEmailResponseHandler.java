/*
 * Handles the server reply to an email binding request for the settings activity. Both the success
 * and error paths close the progress indicator first, then show a toast chosen from the reply.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class BindEmailResponseHandler extends
		ApiRequest2<REntity<String>> {

	final AccountSecureSettingsAty activity;
	
	BindEmailResponseHandler(AccountSecureSettingsAty activity, RequestSpec spec) {
		super(spec);
		this.activity = activity;
	}
	
	@Override
	public void handleSuccess(REntity<String> response) {
        activity.dismissProgress();
        int code = response.getCode();
        int result = response.getResult();
        response.getMsg();
        // Only code 1 is read further; for any other code, or a result outside 0 to 3, no toast is
        // shown.
        if (code == 1) {
            switch (result) {
                case 1:
                    activity.showToast("发送验证邮件成功,请前往邮箱点击链接完成验证");
                    break;
                case 0:
                    activity.showToast("绑定失败");
                    break;
                case 2:
                    activity.showToast("该账户已经绑定");
                    break;
                case 3:
                    activity.showToast("该邮箱已被占用");
                    break;
            }
        }
    }
	
	@Override
	public void handleError(VolleyError err, boolean upForRetry) {
        // Every error shows the same retry toast, whether or not upForRetry is set.
        activity.dismissProgress();
        activity.showToast("绑定失败 请重试onError");
    }
}
