/*
 * Handles the reply to a reset step that checks security answers. The XML body is parsed into a
 * code and name. Code -1 reports a failed check, code 2 shows the new password and code 256
 * reports a retired API. No other code or null result shows anything. This callback never touches
 * the progress dialog, and its onError does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Html;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class ResetPasswordVerifyCallback extends ApiRequest {
    final ResetPasswordActivity activity;

    ResetPasswordVerifyCallback(ResetPasswordActivity activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        XmlParser parser = new XmlParser<>();
        ResultStrHandler handler = (ResultStrHandler) parser.parse(new ResultStrHandler(), response.getBytes());
        CodeName codeName = handler.getResult();
        if (codeName != null) {
            switch (codeName.getCode()) {   //不同的code有不同的错误
                case -1:
                    ToastUtils.showShort(activity, "密保问题验证失败，请重试!");
                    return;

                case 2:
                    // The name field carries the new password; Html.fromHtml turns the font tag
                    // into red text so the password stands out in the dialog.
                    String msg = "您的账号重置密码成功，" + "新密码是  <font color=\"red\">"
                            + codeName.getName()
                            + "</font> ，为确保账号安全，请登录后重新修改密码！";
                    new ConfirmPwDialog.ConfirmPwBuilder(activity, null).setTitle("重置密码")
                            .setMessage(Html.fromHtml(msg)).build().show();
                    return;

                case 256:
                    ToastUtils.showShort(activity, "此接口已经废弃，请更新版本!");
                    return;
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
    }

}
