/*
 * Network callback for a verification request. A reply is successful only when parseResult returns
 * 1, and then it runs onVerified if one was given or otherwise shows a success message. Null or
 * other replies show a failure message. onError only dismisses the progress indicator and shows no
 * message.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class VerifyCallback extends ApiRequest {
    final AccountSecureSettingsAty activity;
    final Runnable onVerified;

    VerifyCallback(final AccountSecureSettingsAty activity, final RequestSpec spec, final Runnable onVerified) {
        super(spec);
        this.activity = activity;
        this.onVerified = onVerified;
    }

    @Override
    public void onSuccess(String response) {
        activity.dismissProgress();
        if (response != null) {
            if (activity.parseResult(response) == 1) {
                if (onVerified != null) {
                    onVerified.run();
                } else {
                    activity.showMessage("验证成功");
                }
            } else {
                activity.showMessage("验证失败");
            }
        } else {
            activity.showMessage("验证失败");
        }
    }

    @Override
    public void onError(VolleyError error) {
        activity.dismissProgress();
    }
}
