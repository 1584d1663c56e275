/*
 * Sends the edited family introduction through ImClient.updateGroup together with the subtitle and
 * family id. A result of 0 shows a toast, sets broadcastMode to 1, stores the new text in
 * FamilyDissolveManageAty.pendingFamilyId and closes the activity. Any other result only shows a
 * failure toast.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

//update intro
class IntroUpdateTask implements Runnable {
    final FamilyPostContentActivity activity;

    IntroUpdateTask(FamilyPostContentActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        int result = ImClient.getInstance().updateGroup(activity.subtitle, activity.contentEdit.getText().toString(), activity.familyId);
        if (result == 0) {
        	ToastUtils.showShort(activity, "家族介绍修改成功");
        	FamilyDissolveManageAty.broadcastMode = 1;
        	if(activity.contentEdit.getText().toString()!=null)
        		FamilyDissolveManageAty.pendingFamilyId = activity.contentEdit.getText().toString();
        	activity.finish();
        } else {
        	ToastUtils.showShort(activity, "家族介绍修改失败");
        }
    }
}
