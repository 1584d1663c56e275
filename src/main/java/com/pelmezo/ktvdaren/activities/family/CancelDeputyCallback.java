/*
 * Turns the status code of a finished cancel-deputy progress popup into a toast, and marks the
 * member list for refresh on success.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class CancelDeputyCallback implements CommonPopupWindow.OnDisposeListener {
    final FamilyMembersActivity owner;

    CancelDeputyCallback(FamilyMembersActivity familyMembersActivity) {
        this.owner = familyMembersActivity;
    }

    @Override // com.pelmezo.ktvdaren.popup.CommonPopupWindow.OnDisposeListener
    public void onDispose(int status) {
        switch (status) {
            case -1:
                // -1 and 3 are the codes CancelDeputyTask passes to progressDialog.dismiss for
                // success and failure. Only success sets needsRefresh, and any other status is
                // ignored.
                this.owner.needsRefresh = true;
                ToastUtils.showShort(this.owner, "取消副酋长成功");
                return;
            case 3:
                ToastUtils.showShort(this.owner, "取消副酋长失败");
                return;
            default:
                return;
        }
    }
}
