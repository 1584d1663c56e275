/*
 * Handles the status codes that SetChiefTask passes to progressDialog.dismiss. Status 3 (failure)
 * shows a failure toast, and status -1 (success) sets needsRefresh and shows a success toast;
 * other codes are ignored.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SecondaryChiefCallback implements CommonPopupWindow.OnDisposeListener {
    final FamilyMembersActivity activity;

    SecondaryChiefCallback(FamilyMembersActivity a) {
        activity = a;
    }

    @Override
    public void onDispose(int status) {
        switch (status) {
            case 3:
                ToastUtils.showShort(activity, "设置副酋长失败");
                break;

            case -1:
                activity.needsRefresh = true;
                ToastUtils.showShort(activity, "设置副酋长成功");
                break;

            default:
                break;
        }
    }
}
