/*
 * Renames a group off the UI thread. If ImClient returns 0, it stores the new title and sends a
 * group notice. It then asks IMService to refresh chat info for form 2, broadcasts message 28
 * carrying the name, and posts RenameUiUpdater to the activity handler.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class GroupRenameTask implements Runnable {
    final GroupNameEditCallback parent;
    final String groupName;

    GroupRenameTask(GroupNameEditCallback parent, String groupName) {
        this.parent = parent;
        this.groupName = groupName;
    }

    @Override
    public void run() {
        // Only a result of 0 counts as success; any other value takes the failure toast.
        int result = ImClient.getInstance().updateGroup(groupName, "", parent.activity.activity.groupId);
        if (result == 0) {
            // Set before RenameUiUpdater is posted, because that runnable reads sessionTitle to
            // update the view.
            parent.activity.activity.sessionTitle = groupName;
            ImClient.getInstance().sendGroupNotice(parent.activity.activity, parent.activity.activity.groupId, null, groupName);
            Intent intent = new Intent(parent.activity.activity, IMService.class);
            intent.setAction(IMService.ACTION_UPDATE_CHAT_INFO);
            intent.putExtra("chatTargetId", parent.activity.activity.groupId);
            intent.putExtra("chatId", parent.activity.activity.sessionId);
            // Form 2 is the same group form that ConversationLoadThread maps to Playlist.
            intent.putExtra("chatForm", 2);
            parent.activity.activity.startService(intent);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("groupname", groupName);
            message.setData(bundle);
            message.what = 28;
            BroadCastServer.handler.sendMessage(message);
            parent.activity.activity.handler.post(new RenameUiUpdater(this));
        } else {
            // On failure the popup is not dismissed, so the user can try again.
            ToastUtils.showShort(parent.activity.activity, "修改群名称失败");
        }
    }
}
