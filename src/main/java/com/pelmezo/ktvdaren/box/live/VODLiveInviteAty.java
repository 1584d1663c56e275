/*
 * A chat-picker screen that sends a live-room invitation. The caller stores the RoomInfo under
 * "entity", and onCreate reads it back. When the user picks a conversation, buildInviteMessage
 * creates an invite message for the current user, targets it by session type and saves it to the
 * local IM database. The message then goes to IMSendService with the session id, and the screen
 * closes. Without a room, a picked entry or a logged-in user, nothing is sent and the screen stays
 * open.
 */
package com.pelmezo.ktvdaren.box.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.IMChatShareActivity;
import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.IMTextSession;
import com.pelmezo.ktvdarenlib.model.message.InviteChatMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.Playlist;
import com.pelmezo.ktvdarenlib.model.room.RoomInfo;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Calendar;

/**
 * Invites a chat (a friend, a group or a family) to the live room of the KTV room: the chosen
 * conversation gets an invitation message that holds the room, which opens ThunderBoxLiveRoomAty.
 */
public class VODLiveInviteAty extends IMChatShareActivity {

    /** Callers put the room under the "entity" key that onCreate reads back. */
    public static void putEntityExtra(RoomInfo entity, Intent intent) {
        intent.putExtra("entity", entity);
    }

    private RoomInfo room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The room stays null when no extras were passed, and then every selection is ignored.
            room = (RoomInfo) b.getSerializable("entity");
        }
    }

    @Override
    public void onEntrySelected(ChatMessage entry) {
        // The parent's handling runs first, even when no invitation follows.
        super.onEntrySelected(entry);
        if (entry == null || room == null) {
            Log.d("VODLiveInviteAty", "会话选项  null");
            return;
        }
        InviteChatMessage msg = buildInviteMessage(entry);
        if (msg != null) {
            Bundle data = IMSendService.buildRequest(6, "" + msg.getId(), msg);
            data.putInt("SessionId", entry.getSessionId());
            // The message is queued for sending, and the success toast is shown right away without
            // waiting for delivery.
            IMSendService.enqueue(data, true);
            ToastUtils.showShort(getApplicationContext(), "邀请好友信息发送成功");
            finish();
        }
    }

    /**
     * The invitation for the chat, saved to the local database; null when nobody is logged in.
     */
    private InviteChatMessage buildInviteMessage(ChatMessage entry) {
        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
        if (user == null) {
            return null;
        }
        InviteChatMessage msg = (InviteChatMessage) MessageFactory3.create(1, 0, 9, null,
                user.getEncryptuserid(), null, 0.0, 0.0, null, 0);
        msg.setRoom(room);
        // the receiver, the group and the time go where InviteMessage keeps them
        switch (entry.getSessionType()) {
            case 1:
                msg.setSubtitle(((IMTextSession) entry).getPeerId());
                break;
            case 2:
                msg.setTitle(((Playlist) entry).getTargetId());
                break;
            case 6:
                msg.setTitle(((FamilyMessage) entry).getFamilyId());
                break;
        }
        msg.setDistance(Calendar.getInstance().getTimeInMillis());
        // The return value of the database insert is kept on the message through setMode.
        msg.setMode(IMDatabaseHelper.insertMessage(this, msg));
        return msg;
    }
}
