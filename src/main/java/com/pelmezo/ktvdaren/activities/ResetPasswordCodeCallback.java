/*
 * Handles the server reply to a password-reset request. The progress dialog is dismissed first, on
 * success and on error. The reply's XML is parsed into a code and name, and each known code gets
 * its own message. Code 2 opens a confirmation dialog asking the user to reset through their
 * mailbox. A null result or an unlisted code shows nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class ResetPasswordCodeCallback extends ApiRequest {
    final ResetPasswordActivity activity;

    ResetPasswordCodeCallback(ResetPasswordActivity activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        activity.dismissProgress();

        XmlParser parser = new XmlParser<>();
        // The String is turned back into bytes with the platform default charset, which is UTF-8
        // on Android, before the XML handler reads it.
        ResultStrHandler handler = (ResultStrHandler) parser.parse(new ResultStrHandler(), response.getBytes());
        CodeName codeName = handler.getResult();
        if (codeName != null) {
            // Codes handled: 0 no such user, 3 reset mail failed to send, 4 wrong verification
            // code, -1 operation error, 256 this API is retired and the app needs updating.
            switch (codeName.getCode()) {   //不同的code有不同的错误
                case 0:
                    ToastUtils.showShort(activity, "无此用户，请重试!");
                    return;

                case 2:
                    new ConfirmPwDialog.ConfirmPwBuilder(activity, null)
                            .setMessage("密码重置邮件已发送，请登录邮箱重置密码！")
                            .build().show();
                    return;

                case 3:
                    ToastUtils.showShort(activity, "密码重置邮件发送失败，请重试!");
                    return;

                case 4:
                    ToastUtils.showShort(activity, "验证码错误，请重试!");
                    return;

                case -1:
                    ToastUtils.showShort(activity, "操作错误，请重试!");
                    return;

                case 256:
                    ToastUtils.showShort(activity, "此接口已经废弃，请更新版本!");
                    return;
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        // An error only dismisses progress; no message is shown to the user.
        activity.dismissProgress();
    }

}
