/*
 * Sends a request for a verification code built from codeType, phone, captcha and channel.
 * Subclasses get beforeSend before dispatch, then at most one of onSendSuccess or onSendFailure
 * through SendCodeCallback.
 */
package com.pelmezo.ktvdarenlib.accounts;

import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.REntity;

public abstract class SendCodeTask {

    protected abstract void beforeSend();
    protected abstract void onSendSuccess(int result, String msg);
    protected abstract void onSendFailure(int errCode, String errMsg);

    /* internal */

    private int codeType;
    private String phone;
    private String captcha;
    private int channel;

    private ApiRequest2<REntity<String>> request;

    public SendCodeTask(int codeType, int channel, String phone, String captcha) {
        this.codeType = codeType;
        this.channel = channel;
        this.captcha = captcha;
        this.phone = phone;
    }

    public void sendCode() {
        beforeSend();

        // The argument order differs from the constructor's: channel comes last here.
        RequestSpec requestSpec = ApiRequests.sendMail(codeType, phone, captcha, channel);
        request = new SendCodeCallback(this, requestSpec);
        // Toasts are turned off because network errors arrive through onSendFailure instead.
        request.setShowErrorToast(false);

        request.dispatch(null);
    }
}
