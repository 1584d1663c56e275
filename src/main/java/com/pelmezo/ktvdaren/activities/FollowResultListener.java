/*
 * Turns the integer result of a follow attempt into a short toast on the search activity; result 1
 * also calls checkDailyTask with 3, and codes other than 5, -1, 1 and -3 show nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.NetworkErrorHandler;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FollowResultListener implements CommonPopupWindow.OnDisposeListener{

    final SearchPersonActivity hostActivity;
    FollowResultListener(SearchPersonActivity activity){
        hostActivity = activity;
    }
    
    @Override
    public void onDispose(int result) {
        switch (result) {
        case 5:
            ToastUtils.showShort(hostActivity, "关注失败！");
            break;
        case -1:
            ToastUtils.showShort(hostActivity, "您已经关注了TA！");
            break;
        case 1:
            ToastUtils.showShort(hostActivity, "关注成功！");
            // Only a successful follow reaches checkDailyTask.
            NetworkErrorHandler.getInstance().checkDailyTask(hostActivity, 3);
            break;
        case -3:
            ToastUtils.showShort(hostActivity, "对方设置了隐私，无法关注！");
            break;
        }
    }
}
