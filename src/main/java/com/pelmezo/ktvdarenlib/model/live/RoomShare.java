/*
 * Describes a live room to be shared as an invitation. fromJson and toJson map its fields to short
 * keys (rn, rp, gid, hid, uid, un, uurl), and the Choice methods present it as a share option.
 * getLabel builds the invite sentence from the room name and getValue hands out the room password.
 * The remaining Choice methods return fixed values.
 */
package com.pelmezo.ktvdarenlib.model.live;

import com.pelmezo.ktvdarenlib.model.Choice;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomShare implements Choice, Serializable {

    private String groupId;

    private String hostId;

    private String roomName;

    private String roomPwd;

    private int userId;

    private String userUrl;

    private String userNick;

    /**
     * Returns null for a null object; missing keys become empty strings and a user id of 0.
     */
    public static RoomShare fromJson(JSONObject json) {
        RoomShare result;
        if (json == null) {
            result = null;
        } else {
            result = new RoomShare();
            result.setRoomName(json.optString("rn"));
            result.setRoomPwd(json.optString("rp"));
            result.setGroupId(json.optString("gid"));
            result.setHostId(json.optString("hid"));
            result.setUserId(json.optInt("uid"));
            result.setUserNick(json.optString("un"));
            result.setUserUrl(json.optString("uurl"));
        }
        return result;
    }

    /**
     * Null fields are left out of the output rather than written as JSON null, since
     * JSONObject.put with a null value removes the key. A failed put returns null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("rn", this.roomName);
            json.put("rp", this.roomPwd);
            json.put("gid", this.groupId);
            json.put("hid", this.hostId);
            json.put("uid", this.userId);
            json.put("un", this.userNick);
            json.put("uurl", this.userUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomPwd() {
        return roomPwd;
    }

    public void setRoomPwd(String roomPwd) {
        this.roomPwd = roomPwd;
    }

    @Override
    public String getLabel() {
        // Locale.CHINA fixes the formatting locale; a null room name is printed as the text null.
        return String.format(Locale.CHINA, "我在《%s》现场K歌，赶快加入吧!", this.roomName);
    }

    /**
     * The room password is what this share option yields as its value.
     */
    @Override
    public String getValue() {
        return this.roomPwd;
    }

    @Override
    public String getHint() {
        return "http://www.app.example/";
    }

    @Override
    public String getIcon() {
        return "移动练歌房";
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public Object getPayload() {
        return null;
    }
}
