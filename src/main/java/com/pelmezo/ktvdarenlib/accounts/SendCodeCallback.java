/*
 * Turns the send-code response into calls on SendCodeTask's success and failure hooks, passing the
 * server's msg text along as the message.
 */
package com.pelmezo.ktvdarenlib.accounts;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.REntity;

class SendCodeCallback extends ApiRequest2<REntity<String>> {

    final SendCodeTask task;

    SendCodeCallback(SendCodeTask task, RequestSpec spec) {
        super(spec);
        this.task = task;
    }

    @Override
    public void handleError(VolleyError error, boolean fromCache) {
        // A network error reports errCode 0 with a fixed hint, the same errCode as a failure with
        // result 0.
        task.onSendFailure(0, "发送失败请稍后再试");
    }

    @Override
    public void handleSuccess(REntity<String> rentity) {
        int code = rentity.getCode();
        int result = rentity.getResult();
        String data = rentity.getMsg();

        // Any code other than 1 is a failure, whatever result says.
        if (code != 1) {
            task.onSendFailure(result, data);
            return;
        }

        // When code is 1, result 0 fails and result 1 succeeds. Any other result calls neither
        // hook, so the task is never told the outcome.
        if (result == 0) {
            task.onSendFailure(result, data);
        } else if(result == 1) {
            task.onSendSuccess(result, data);
        }
    }
}
