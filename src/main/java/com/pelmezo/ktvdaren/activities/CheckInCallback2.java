/*
 * Handles the server reply to a check-in request from RecommendTabActivity by showing a toast and
 * setting the activity's check-in status: 0 after a failure, 2 after a successful or repeated
 * check-in.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.util.KcoinToast;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class CheckInCallback2 extends ApiRequest2<REntity<Integer>>
{


    final RecommendTabActivity activity;
    CheckInCallback2(RecommendTabActivity activity, RequestSpec spec)
    {
        super(spec);
        this.activity = activity;
    }

    @Override
    public void handleSuccess(REntity<Integer> result)
    {
        // A null result gets the same handling as status 0, so the check-in can be tried again.
        if (result == null)
        {
            ToastUtils.showShort(activity, "签到失败，请重试！");
            activity.setCheckinStatus(0);
        } else
        {
            int status = result.getResult();
            // getData() is only unboxed where status 1 shows the score; status 0 and 2 do not read
            // it.
            Integer score = result.getData();
            // Status 1 shows the earned score through KcoinToast. Status 2 shows its own message
            // and also sets the status to 2. Any other code leaves the status unchanged.
            switch(status)
            {
            case 0:
                ToastUtils.showShort(activity, "签到失败，请重试！");
                activity.setCheckinStatus(0);
                break;

            case 1:
                KcoinToast.show(activity, KcoinToast.ToastType.CHECKIN, score);
                activity.setCheckinStatus(2);
                break;

            case 2:
                ToastUtils.showShort(activity, "\u60A8\u4ECA\u5929\u5DF2\u7ECF\u7B7E\u5230\uFF0C\u4E0D\u53EF\u91CD\u590D\u9886\u53D6\uFF01");
                activity.setCheckinStatus(2);
                break;
            }
        }
    }

    @Override
    public void handleError(VolleyError error, boolean logicError)
    {
        // An error never undoes a status that is already 2, so a completed check-in is not offered
        // again.
        if (activity.checkinStatus != 2){
            activity.setCheckinStatus(0);
        }
    }
    
}
