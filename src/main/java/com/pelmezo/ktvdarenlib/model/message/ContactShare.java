/*
 * A social message that carries a shared contact card. getHint writes the ChatUser into the
 * message hint under the contact key and fromJson reads it back, so the contact survives the
 * hint's JSON round trip. getValue and refresh do no work and always return false.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;

import com.pelmezo.ktvdarenlib.model.ChatUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactShare extends SocialMessage{
    private ChatUser contact;

    public ContactShare(int id, int receiver, String time, String sender, String content, double longitude, double latitude, String eventId, int status) {
        super(id, receiver, time, sender, content, longitude, latitude, eventId, status);
    }

    @Override
    public boolean getValue() {
        return false;
    }

    public void setContact(ChatUser contact) {
        this.contact = contact;
    }

    @Override
    public boolean refresh(Context context) {
        return false;
    }

    @Override
    protected JSONObject getHint() {
        // With no contact there is no hint at all, and a JSON failure also yields null rather than
        // a partial hint.
        if (contact == null) return null;

        JSONObject hint = new JSONObject();
        try {
            hint.put("contact", contact.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return hint;
    }

    @Override
    protected void fromJson(JSONObject hint) {
        if (hint == null){
            contact = null;
            return;
        }
        JSONObject contact = hint.optJSONObject("contact");
        // A hint without a contact object leaves any previous contact in place, whereas a null
        // hint clears it.
        if (contact != null){
            this.contact = ChatUser.fromJson(contact);
        }
    }
}
