/*
 * Runs the clear-history confirmation. It closes the confirm popup, leaves delete mode and shows a
 * progress popup. It then starts a local delete of the conversation for the activity's sessionId.
 * When that delete posts, ClearHistoryRequestListener dismisses the progress popup with -1, which
 * ClearHistoryDialogListener turns into the success toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;

class ClearHistoryClickListener implements View.OnClickListener {
    final GroupChatInfoActivity.ButtonClickListener holder;
    final AnimatedPopup dialog;

    ClearHistoryClickListener(GroupChatInfoActivity.ButtonClickListener holder, AnimatedPopup dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        holder.activity.leaveDeleteMode();
        // A new popup is stored on the activity so ClearHistoryRequestListener can find it and
        // dismiss it later.
        holder.activity.dialogHelper = new CommonPopupWindow(holder.activity);
        holder.activity.dialogHelper.showFor("正在清空,请稍后！", 500, 0, false, new ClearHistoryDialogListener(this));
        if (holder.activity.dialogHelper != null) {
            holder.activity.dialogHelper.showNow();
        }
        // The request argument has the form "SessionId:" followed by the session id.
        new LocalDataLoader(holder.activity, "LocalService_IM_DeleteConversation", "SessionId:" + holder.activity.sessionId).execute(new ClearHistoryRequestListener(this));
    }
}
