/*
 * Reacts to the result code a CommonPopupWindow reports when it is disposed after an unfollow
 * request. Code 1 shows a success toast, asks the parent RelationActivityGroup to refresh and
 * flags it for refresh, then asks the resident service for a friend update. Codes 2 and -1 only
 * show a toast, and any other code does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AttentionCancelCallback implements CommonPopupWindow.OnDisposeListener
{
    final AttentionFansTabActivity activity;

    AttentionCancelCallback(AttentionFansTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDispose(int result)
    {
        // AttentionCancelHandler dismisses its progress popup with 1, 2 or -1 for server codes 1,
        // 0 and -1, which are the three values handled here.
        switch (result)
        {
            case 1:
                ToastUtils.showShort(activity, "取消关注成功！");
                // Status 0 and status 1 take identical steps. Any other status skips the parent
                // refresh but still requests the friend update.
                if(activity.activityStatus == 0){
                    if (activity.getParent() != null) {
                        ((RelationActivityGroup) activity.getParentGroup()).refreshRelations(); // 刷新上一个页面

                        RelationActivityGroup.needRefresh=true;
                    }
                }else if(activity.activityStatus == 1){
                    if (activity.getParent() != null) {
                        ((RelationActivityGroup) activity.getParentGroup()).refreshRelations(); // 刷新上一个页面

                        RelationActivityGroup.needRefresh=true;
                    }
                }
                KtvdarenResidentServer.ServiceBinder serviceBinder = ((KtvDarenApplication) activity
                    .getApplication()).getResidentService();
                if (serviceBinder != null && null != serviceBinder) {
                    serviceBinder.requestFriendUpdate();
                }
                break;
            case 2:
                ToastUtils.showShort(activity, "取消关注失败！");
                break;
            case -1:
                ToastUtils.showShort(activity, "您已经取消对TA的关注！");
                break;
        }
    }
}
