/*
 * Runs on the activity's handler and replaces any current loading popup with a new "uploading"
 * popup. The new popup's dispose events go to ProgressDismissListener.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class ProgressDialogRunnable implements Runnable {
    final PhotoDownloadRunnable parent;
    
    ProgressDialogRunnable(PhotoDownloadRunnable parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        if(parent.activity.loadingDialog != null) {
            // An existing popup is asked to dismiss before the field is overwritten.
            parent.activity.loadingDialog.scheduleTryDismiss();
        }
        parent.activity.loadingDialog = new CommonPopupWindow(parent.activity.getBaseContext());
        // PhotoDownloadRunnable later closes this popup with dismiss(-1) or dismiss(-2).
        parent.activity.loadingDialog.showFor("图片上传中，请稍后！", 0, 0, false, new ProgressDismissListener(this));
        parent.activity.loadingDialog.showNow();
    }
}
