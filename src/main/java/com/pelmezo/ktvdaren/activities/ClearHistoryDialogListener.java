/*
 * Shows the success toast when the progress popup is disposed with result -1, the value
 * ClearHistoryRequestListener passes; other results show nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ClearHistoryDialogListener implements CommonPopupWindow.OnDisposeListener {
    final ClearHistoryClickListener parent;

    ClearHistoryDialogListener(ClearHistoryClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDispose(int tipResult) {
        switch (tipResult) {
            case -1:
                ToastUtils.showShort(parent.holder.activity, "清空聊天成功!");
        }
    }
}
