/*
 * Base for messages that share something on behalf of another user. The original sender is kept as
 * a ChatUser and stored in the hint under the from key. getOrder reports a fixed 4 unless a
 * subclass overrides it.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.ChatUser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageShare extends JsonMessage {
    private ChatUser sender;

    public MessageShare(
            int id, int status, String time, String sender, String content, double longitude,
            double latitude, String eventId, int receiver) {
        super(id, status, time, sender, content, longitude, latitude, eventId, receiver);
    }

    @Override
    public int getOrder() {
        return 4;
    }

    public ChatUser getSender() {
        return sender;
    }

    public void setSender(ChatUser sender) {
        this.sender = sender;
    }

    @Override
    protected JSONObject getHint() {
        // Without a sender nothing is stored, and a JSON failure likewise returns null.
        if (sender == null) return null;

        JSONObject hint = new JSONObject();
        try {
            hint.put("from", sender.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return hint;
    }

    @Override
    protected void fromJson(JSONObject hint) {
        // A null hint, or one without a from object, keeps the current sender, so decoding never
        // clears it.
        if (hint == null) return;

        JSONObject from = hint.optJSONObject("from");
        if (from != null){
            setSender(ChatUser.fromJson(from));
        }
    }
}
