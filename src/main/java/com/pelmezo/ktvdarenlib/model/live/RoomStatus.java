/*
 * Holds a room id and a bit set of two boolean flags, and converts it to and from JSON text with
 * the keys id and status.
 */
package com.pelmezo.ktvdarenlib.model.live;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomStatus {
    private String id;

    // Bit set of status flags
    private int status;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Sets or clears the given bits without touching the others: with status 3, clearing flag 1
     * gives 3 & ~1 = 2.
     */
    private void setFlag(int flag, boolean enabled) {
        if (enabled) {
            this.status |= flag;
        } else {
            this.status &= ~flag;
        }
    }

    private boolean hasFlag(int flag) {
        return (this.status & flag) != 0;
    }

    public void setFlagOne(boolean enabled) {
        setFlag(1, enabled);
    }

    public boolean isFlagOne() {
        return hasFlag(1);
    }

    public void setFlagTwo(boolean enabled) {
        setFlag(2, enabled);
    }

    public boolean isFlagTwo() {
        return hasFlag(2);
    }

    @Override
    public String toString() {
        // Yields null rather than text when the JSON object could not be built.
        JSONObject json = toJson();
        return (json != null) ? json.toString() : null;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public static RoomStatus fromJson(JSONObject json) {
        RoomStatus result = null;
        if (json != null) {
            result = new RoomStatus();
            result.id = json.optString("id");
            // Bits beyond 1 and 2 are kept as read and written back unchanged by toJson.
            result.status = json.optInt("status");
        }
        return result;
    }

    public static RoomStatus parse(String blob) {
        RoomStatus result = null;
        // Null or empty text returns null, and malformed JSON is printed and also returns null, so
        // callers must handle null.
        if (blob != null && !"".equals(blob)) {
            try {
                JSONObject json = new JSONObject(blob);
                result = fromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
