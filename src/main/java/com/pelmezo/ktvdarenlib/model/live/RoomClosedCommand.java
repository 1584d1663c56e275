/*
 * Turns a room-closed command into an onlineProbe broadcast carrying the room id read from the
 * payload's gid key.
 */
package com.pelmezo.ktvdarenlib.model.live;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomClosedCommand extends SocialMessage {

    /**
     * Filled only by fromJson, not from the constructor's groupId argument, so it is null until a
     * payload has been parsed.
     */
    private String groupId;

    public RoomClosedCommand(int action, int kind, String groupId, String userId, String title, double distance,
                             double score, String image, int sendState) {
        super(action, kind, groupId, userId, title, distance, score, image, sendState);
    }

    @Override
    public boolean refresh(Context context) {
        Intent intent = new Intent(BroadcastActions.onlineProbe);
        intent.putExtra("roomid", this.groupId);
        context.sendBroadcast(intent);
        // Returns false after broadcasting, whereas MicOfferCommand and RoomSettingsCommand return
        // true from refresh.
        return false;
    }

    @Override
    public boolean getValue() {
        return false;
    }

    @Override
    protected JSONObject getHint() {
        JSONObject json = new JSONObject();
        try {
            json.put("gid", this.groupId);
        } catch (JSONException e) {
            // A failed put yields null rather than a payload without the room id.
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json) {
        if (json != null) {
            this.groupId = json.optString("gid");
        }
    }

    @Override
    public boolean isLiveRoom() {
        return true;
    }
}
