/*
 * Turns the result code of a blacklist removal into a short toast: 1 means removed, -1 means the
 * user was not on the blacklist, and 5 means failure. Any other code shows nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RemoveBlacklistCallback implements CommonPopupWindow.OnDisposeListener {
    final MoreBlacklistActivity activity;//黑名单界面

    RemoveBlacklistCallback(MoreBlacklistActivity activity) {
        this.activity = activity;  
    }

    @Override
    public void onDispose(int resultCode) {
            switch (resultCode) {
                case 1:
                    ToastUtils.showShort(activity,"移除成功！");
                    break;
                case -1:
                    ToastUtils.showShort(activity,"黑名单中没有该用户");
                    break;
                case 5:
                    ToastUtils.showShort(activity,"移除失败");
                default:
                    break;
            }
    }
}
