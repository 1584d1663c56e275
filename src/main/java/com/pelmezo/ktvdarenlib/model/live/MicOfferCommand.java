/*
 * Handles a live-room mic-offer command. fromJson reads the room id, user id and session id from
 * the payload, trimming each, and refresh rebroadcasts them as a mic intent. getHint writes the
 * same three keys back. refresh also sends a remote log entry when the offer targets the signed-in
 * user.
 */
package com.pelmezo.ktvdarenlib.model.live;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MicOfferCommand extends SocialMessage {

    public static final String TAG = MicOfferCommand.class.getSimpleName();

    private String roomId;

    private String userId;

    private String sessionId;

    public MicOfferCommand(int action, int kind, String groupId, String userId, String title, double distance,
                           double score, String image, int sendState) {
        super(action, kind, groupId, userId, title, distance, score, image, sendState);
    }

    @Override
    public boolean refresh(Context context) {
        // Nothing is broadcast when the room id is empty; because fromJson trims it, a gid of only
        // spaces also ends here.
        if (this.roomId != null && !"".equals(this.roomId)) {
            UserInfoEntity user = AccountManager.getInstance().getCurrentUser(context);
            // Remote logging happens only when the offer names the current user and RemoteLogger
            // allows logging for this room and user; the broadcast below does not depend on it.
            if (this.userId != null && user != null && this.userId.equals(user.getEncryptuserid())
                    && RemoteLogger.isLoggable(context, this.roomId, this.userId)) {
                RemoteLogger.log(context, this.roomId, this.userId, "[MIC] received mic msg");
            }
            Log.d(TAG, "MIC OFFER: YOUR TURN!!");
            Intent intent = new Intent(BroadcastActions.mic);
            intent.putExtra("roomid", this.roomId);
            intent.putExtra("uid", this.userId);
            intent.putExtra("sessionid", this.sessionId);
            intent.putExtra("notifycationTime", getDistance());
            context.sendBroadcast(intent);
        }
        return true;
    }

    @Override
    public boolean getValue() {
        return false;
    }

    @Override
    protected JSONObject getHint() {
        // Unlike the other commands here, a failed put still returns the partly filled object
        // rather than null.
        JSONObject json = new JSONObject();
        try {
            json.put("gid", this.roomId);
            json.put("uid", this.userId);
            json.put("sessionid", this.sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json) {
        // Trimming matters because refresh compares userId with equals and tests roomId for
        // emptiness; " abc" would otherwise never match the user id "abc".
        if (json != null) {
            this.roomId = json.optString("gid");
            if (this.roomId != null) {
                this.roomId = this.roomId.trim();
            }
            this.userId = json.optString("uid");
            if (this.userId != null) {
                this.userId = this.userId.trim();
            }
            this.sessionId = json.optString("sessionid");
            if (this.sessionId != null) {
                this.sessionId = this.sessionId.trim();
            }
        }
    }

    @Override
    public boolean isLiveRoom() {
        return true;
    }
}
