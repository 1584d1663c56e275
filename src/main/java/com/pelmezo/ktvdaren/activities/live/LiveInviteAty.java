/*
 * Sends a live-room invite to a chat the user picks from the share list. The room comes in as the
 * "entity" extra, written by putEntityExtra and read in onCreate. When an entry is selected, an
 * InviteMessage is built for that session, stored in the IM database and queued on IMSendService,
 * and then the activity closes. Nothing is sent if there is no room or no current user.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.IMChatShareActivity;
import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.live.RoomShare;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.InviteMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.Playlist;
import com.pelmezo.ktvdarenlib.model.message.IMTextSession;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;
import java.util.Calendar;

public class LiveInviteAty extends IMChatShareActivity {

    /**
     * The key "entity" must match the one read in initViews.
     */
    public static void putEntityExtra(Intent intent, Serializable sharedEntity) {
        intent.putExtra("entity", sharedEntity);
    }

    private RoomShare liveEntity;

    private void initViews() {

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The extra is cast to RoomShare, so any other Serializable passed to putEntityExtra
            // throws ClassCastException here.
            liveEntity = (RoomShare) b.getSerializable("entity");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onEntrySelected(ChatMessage entry) {
        super.onEntrySelected(entry);

        if (entry != null && liveEntity != null) {
            Log.d("ShareInviteAty", "会话选项  " + entry.getSessionName());
            InviteMessage msg = buildInviteMessage(liveEntity, entry);
            if (msg != null) {
                // The request carries type 6 with the message id as text. SessionId is added so
                // the send is tied to the chosen session.
                Bundle data = IMSendService.buildRequest(6, "" + msg.getMessageId(), msg);
                data.putInt("SessionId", entry.getSessionId());
                IMSendService.enqueue(data, true);
                ToastUtils.showShort(getApplicationContext(), "邀请好友信息发送成功");
                finish();
            }
        } else {
            Log.d("ShareInviteAty", "会话选项  null");
        }
    }

    /**
     * Returns null when no user is logged in. The sender is the user's encrypted id. Session type
     * 1 sets a receiver from IMTextSession, while types 2 and 6 set a group id from Playlist or
     * FamilyMessage. Any other type sets neither.
     */
    private InviteMessage buildInviteMessage(RoomShare liveEntity, ChatMessage entry) {
        InviteMessage msg = null;

        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
        if (user != null) {
            msg = (InviteMessage) MessageFactory3.create(1,
                    0, 8, null,
                    user.getEncryptuserid(), null, 0.0, 0.0, null, 0);
            msg.setRoomShare(liveEntity);

            // 依赖对方
            switch (entry.getSessionType()) {
                case 1:
                    msg.setReceiverId(((IMTextSession) entry).getPeerId());
                    break;

                case 2:
                    msg.setGroupId(((Playlist) entry).getTargetId());
                    break;

                case 6:
                    msg.setGroupId(((FamilyMessage) entry).getFamilyId());
                    break;
            }

            msg.setTime(Calendar.getInstance().getTimeInMillis());
            // The insert happens after every field is set, so the stored row is complete. The
            // returned id is kept on the message.
            msg.setDbId(IMDatabaseHelper.insertMessage(this, msg));
        }
        return msg;
    }

}
