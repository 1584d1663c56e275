package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.IMTextSession;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.MusicShare;
import com.pelmezo.ktvdarenlib.model.message.Playlist;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Picks a conversation to send the song in the "entity" extra to. Closes only after a share
 * message has been built and queued.
 */
public class MusicShareActivity extends IMChatShareActivity {

    /**
     * Callers must store the SongInfo under "entity" here, because initViews reads that key and
     * casts it to SongInfo.
     */
    public static void putEntity(Intent intent, Serializable entity) {
        intent.putExtra("entity", entity);
    }

    private SongInfo shareSong;

    private void initViews() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // If the extra is missing or is not a SongInfo, the cast fails or shareSong stays
            // null, and then selecting an entry only logs.
            shareSong = (SongInfo) extras.getSerializable("entity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onEntrySelected(ChatMessage chatMessage) {
        super.onEntrySelected(chatMessage);
        // Needs both a chosen session and a song. Otherwise nothing is sent and the activity stays
        // open.
        if(chatMessage != null && shareSong != null) {
            Log.d("MusicShareActivityLog", "会话选项  " + chatMessage.getName());
            MusicShare share = buildShareMessage(shareSong, chatMessage);
            // share is null when there is no current encrypted uid. In that case no toast is shown
            // and the activity does not finish.
            if(share != null) {
                Bundle request = IMSendService.buildRequest(6, "" + share.getMode(), share);
                // The chosen session's id goes into the request bundle so the send service knows
                // which session gets the message.
                request.putInt("SessionId", chatMessage.getId());
                IMSendService.enqueue(request, true);
                ToastUtils.showShort(getApplicationContext(), "歌曲分享成功");
                finish();
            }
        } else {
            Log.d("MusicShareActivityLog", "会话选项  null");
        }
    }

    /**
     * Returns null when no account uid is available. Otherwise it returns a message that already
     * has a saved record key.
     */
    private MusicShare buildShareMessage(SongInfo selectSong, ChatMessage selectItem) {
        MusicShare music = null;
        String ktvId = AccountManager.getInstance().getCurrentEncryptUid(this);
        if(ktvId != null) {
            // The factory result is cast straight to MusicShare, so these arguments must keep
            // making it produce that subtype.
            music = (MusicShare) MessageFactory3.create(1,
                    0,
                    4,
                    null,
                    ktvId,
                    null,
                    0.0d,
                    0.0d,
                    null,
                    0);
            music.setSong(selectSong);
            // Each session type is cast to its own model class, so a type code paired with a
            // different class throws here. Types not listed set no source name or title.
            // The receiver goes where the conversation screen puts it: a single chat's peer key in
            // the subtitle, a group's or family's id in the title. Other session types set none.
            switch (selectItem.getType()){
                case 1:
                    IMTextSession ts = (IMTextSession) selectItem;
                    music.setSubtitle(ts.getUserKey());
                    break;
                case 2:
                case 6:
                    Playlist pl = (Playlist) selectItem;
                    music.setTitle(pl.getTitle());
                    break;
            }

            // Send time is kept in both the score and the distance, as the conversation screen does.
            double now = Calendar.getInstance().getTimeInMillis();
            music.setScore(now);
            music.setDistance(now);
            // The message is stored in the database before sending; the returned row id is the
            // message key the queued send is tagged with.
            music.setMode(IMDatabaseHelper.insertMessage(this, music));
        }
        return music;
    }
}
