/*
 * Acts on the reply code with which the progress popup is dismissed. The codes -1, 2 and 3 are the
 * ones FamilyMembersCallback passes to progressDialog.dismiss. Reply 2 creates the JoinFamilyTask
 * apply popup, -1 and 3 only show toasts, and other codes are ignored.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FamilyJoinResultListener implements CommonPopupWindow.OnDisposeListener {

    final FamilyActivityGroup.FamilyActionClickListener owner;

    FamilyJoinResultListener(FamilyActivityGroup.FamilyActionClickListener action) {
        this.owner = action;
    }

    @Override
    public void onDispose(int reply) {
        switch (reply) {
            case -1: { // 错误
                ToastUtils.showShort(owner.group, "亲，您已在家族中，请先退出家族再创建");
            }
                break;
            case 2: { // 确认申请
                new JoinFamilyTask(this, owner.group);
            }
                break;
            case 3: { // 网络错误
                ToastUtils.showShort(owner.group, owner.group.getResources().getString(R.string.network_timeout));
            }
                break;
            default:
                break;
        }
    }

}
