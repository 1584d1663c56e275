/*
 * Reacts to the upload popup's dispose flag. -1 shows a network-failure toast, -2 sends message 13
 * to BroadCastServer, and any other flag does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ProgressDismissListener implements CommonPopupWindow.OnDisposeListener {
    final ProgressDialogRunnable parent;
    
    ProgressDismissListener(ProgressDialogRunnable parent) {
        this.parent = parent;
    }
    
    @Override
    public void onDispose(int flag) {
        // These flags come from the loadingDialog.dismiss calls in PhotoDownloadRunnable.
        switch(flag) {
            case -1:
                ToastUtils.showShort(parent.parent.activity.getBaseContext(), "亲，网络不给力，上传失败！");
                break;
            case -2:
                BroadCastServer.handler.sendEmptyMessage(13);
                break;
        }
    }
}
