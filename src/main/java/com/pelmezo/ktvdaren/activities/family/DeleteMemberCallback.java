/*
 * Receives the status of the delete-member progress popup created in DeleteMemberClickListener and
 * shows a matching toast.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class DeleteMemberCallback implements CommonPopupWindow.OnDisposeListener {
    final DeleteMemberClickListener listener;

    DeleteMemberCallback(DeleteMemberClickListener listener) {
        this.listener = listener;
    }

    @Override // com.pelmezo.ktvdaren.popup.CommonPopupWindow.OnDisposeListener
    public void onDispose(int status) {
        switch (status) {
            case -1:
                // -1 is the success code DeleteMemberTask sends through dismiss and 3 is the
                // failure code. Only success sets needsRefresh on the activity, which is reached
                // through the listener's owner.
                this.listener.owner.needsRefresh = true;
                ToastUtils.showShort(this.listener.owner, "删除家族成员成功");
                return;
            case 3:
                ToastUtils.showShort(this.listener.owner, "删除家族成员失败");
                return;
            default:
                return;
        }
    }
}
