/*
 * Group-name popup. Null or empty names get a toast and the popup stays open; other names are
 * applied on a new thread by GroupRenameTask. Cancel just dismisses the popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.GroupNamePopup;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class GroupNameEditCallback extends GroupNamePopup {
    /**
     * Despite its name, this holds the ButtonClickListener; its own activity field supplies the
     * context, groupId and views.
     */
    final GroupChatInfoActivity.ButtonClickListener activity;

    GroupNameEditCallback(GroupChatInfoActivity.ButtonClickListener listener, Context context) {
        super(context);
        activity = listener;
    }

    @Override
    public void onSubmit(String newGroupName) {
        // Only null and "" are rejected, so a name made of spaces passes.
        if ((newGroupName == null) || ("".equals(newGroupName))) {
            ToastUtils.showShort(activity.activity, "群名称不能为空");
            return;
        }
        new Thread(new GroupRenameTask(this, newGroupName)).start();
    }

    @Override
    public void onCancel() {
        super.dismiss();
    }
}
