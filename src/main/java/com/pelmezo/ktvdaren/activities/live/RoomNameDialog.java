/*
 * Input dialog for a new room name that checks the text before starting a rename. Empty input or
 * input equal to the name now shown keeps the dialog open with a toast. Any other name calls
 * renameRoom on the activity and closes the dialog.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.InputDialogBase;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 修改房间名的dialog
 */
class RoomNameDialog extends InputDialogBase {
    final LiveRoomManageAty activity;

    RoomNameDialog(LiveRoomManageAty activity, Context context, String cancelText,
                          String confirmText) {
        super(context, cancelText, confirmText);
        this.activity = activity;
    }

    @Override
    public void onSubmit(String inputText) {
        if ("".equals(inputText)) {
            ToastUtils.showShort(activity.getBaseContext(),
                    "\u623f\u95f4\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
        } else if (inputText.equals(activity.roomNameText.getText().toString())) {
            ToastUtils.showShort(activity.getBaseContext(), "\u623f\u95f4\u540d\u79f0\u6ca1\u6709\u4fee\u6539");
        } else {
            activity.renameRoom(inputText);
            dismiss();
        }
    }

    @Override
    public void onCancel() {
        dismiss();
    }
}
