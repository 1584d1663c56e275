/*
 * Handles the reply to a family announcement update by reading the text between the tagResult
 * tags. A result of "0" shows a success toast, sets FamilyDissolveManageAty.broadcastMode to 1 and
 * closes the activity. Any other result shows a failure toast, and network errors are ignored.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AnnouncementUpdateCallback extends ApiRequest {
    final FamilyPostContentActivity activity;
    
    AnnouncementUpdateCallback(FamilyPostContentActivity a, RequestSpec s) {
        super(s);
        activity = a;
    }
    
    @Override
    public void onError(com.android.volley.VolleyError error) {
    }

    @Override
    public void onSuccess(String data) {
        int codeBegin = data.indexOf("<tagResult>");
        int codeEnd = data.lastIndexOf("</tagResult>");
        // 11 is the length of "<tagResult>", so the substring starts just after the opening tag.
        String resultCode = data.substring(codeBegin + 11, codeEnd);
        if(resultCode.equals("0")){//成功
        	ToastUtils.showShort(activity, "家族公告修改成功");
        	FamilyDissolveManageAty.broadcastMode = 1;
        	activity.finish();
        } else {
        	ToastUtils.showShort(activity, "家族公告修改失败");
        }
    }
}
