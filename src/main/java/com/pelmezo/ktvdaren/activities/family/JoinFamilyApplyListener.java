/*
 * Reports the outcome of a join request when the sending popup is dismissed. JoinFamilyRunnable
 * dismisses with 0 when the notification was sent, and with -1 when sending returned false or
 * threw. Each of these codes gets a long toast, and other codes show nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class JoinFamilyApplyListener implements CommonPopupWindow.OnDisposeListener {

    final JoinFamilyTask owner;

    JoinFamilyApplyListener(JoinFamilyTask task) {
        this.owner = task;
    }

    @Override
    public void onDispose(int reply) {
        switch (reply) {
            case 0: {
                ToastUtils.showLong(owner.owner.owner.group, "发送申请成功,对方同意后方可加入该家族");
            }
                break;
            case -1: {
                ToastUtils.showLong(owner.owner.owner.group, "发送家族申请失败!");
            }
                break;
            default:
                break;
        }
    }

}
