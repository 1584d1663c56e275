/*
 * Represents a shared song together with its uploader and city. It is written to and read from a
 * JSONObject under two-letter keys. Through Choice it supplies share text, an image URL and a
 * play-page link built from these fields. roomName affects only the share text and is not stored
 * in the JSON.
 */
package com.pelmezo.ktvdarenlib.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SongInfo implements Choice, Serializable {
    private int songId;
    private String songName;
    private String songThumb;
    private int songDuration;
    private int songStatus;
    private String songUrl;
    private int songLevel;
    private int songFlag;
    private int userId;
    private String userName;
    private String userAvatar;
    private int cityId;
    private String cityName;
    private String cityUrl;
    private boolean checked;
    private String roomName;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongThumb() {
        return songThumb;
    }

    public void setSongThumb(String songThumb) {
        this.songThumb = songThumb;
    }

    public int getSongDuration() {
        return songDuration;
    }

    public void setSongDuration(int songDuration) {
        this.songDuration = songDuration;
    }

    public int getSongStatus() {
        return songStatus;
    }

    public void setSongStatus(int songStatus) {
        this.songStatus = songStatus;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public int getSongLevel() {
        return songLevel;
    }

    public void setSongLevel(int songLevel) {
        this.songLevel = songLevel;
    }

    public int getSongFlag() {
        return songFlag;
    }

    public void setSongFlag(int songFlag) {
        this.songFlag = songFlag;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityUrl() {
        return cityUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCityUrl(String cityUrl) {
        this.cityUrl = cityUrl;
    }

    /**
     * Each field goes under its two-letter key, and checked is written as 1 or 0. org.json drops a
     * key whose value is null, and fromJson reads a missing string as "", so a null songName comes
     * back as "" after a round trip. On JSONException the method returns null rather than a
     * partial object.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("si", songId);
            obj.put("sn", songName);
            obj.put("st", songThumb);
            obj.put("sd", songDuration);
            obj.put("ss", songStatus);
            obj.put("su", songUrl);
            obj.put("sl", songLevel);
            obj.put("sf", songFlag);
            obj.put("ui", userId);
            obj.put("un", userName);
            obj.put("uu", userAvatar);
            obj.put("ic", checked ? 1 : 0);
            obj.put("ci", cityId);
            obj.put("cn", cityName);
            obj.put("cu", cityUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Null input gives null. Missing numbers read as 0 and missing strings as ""; checked is true
     * only when "ic" is exactly 1. roomName is left null because it is never stored.
     */
    public static SongInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        SongInfo info = new SongInfo();
        info.setSongId(json.optInt("si"));
        info.setSongName(json.optString("sn"));
        info.setSongThumb(json.optString("st"));
        info.setSongDuration(json.optInt("sd"));
        info.setSongStatus(json.optInt("ss"));
        info.setSongUrl(json.optString("su"));
        info.setSongLevel(json.optInt("sl"));
        info.setSongFlag(json.optInt("sf"));
        info.setUserId(json.optInt("ui"));
        info.setUserName(json.optString("un"));
        info.setUserAvatar(json.optString("uu"));
        int check = json.optInt("ic");
        info.setChecked(check == 1);
        info.setCityId(json.optInt("ci"));
        info.setCityName(json.optString("cn"));
        info.setCityUrl(json.optString("cu"));
        return info;
    }

    @Override
    public String getLabel() {
            StringBuilder sb = new StringBuilder();
            sb.append(userName);
            // An empty room name, or the platform name Android or IOS in any case, produces the
            // generic wording; any other name is placed between # marks. Example: user "A", room
            // "Party" and song "Hi" give A在#Party#上传了大作《Hi》，快来听听吧！. A null userName or songName is
            // appended as "null".
            if (roomName == null || "".equals(roomName) ||
                    "Android".equalsIgnoreCase(roomName) ||
                    "IOS".equalsIgnoreCase(roomName)) {
                sb.append("在歌房");
            } else {
                sb.append("在#").append(roomName).append("#");
            }
            sb.append("上传了大作《").append(songName).append("》，快来听听吧！");
            return sb.toString();
    }

    @Override
    public String getValue() {
        // Falls back to a fixed default theme image when the thumbnail is null or empty.
        String url = TextUtils.isEmpty(songThumb) ? "http://www.songsite.example/userdata/Default/SongThemePic.png" : songThumb;
        return url;
    }

    @Override
    public String getHint() {
        // Links to the single-song play page for songId; for example, songId 12 ends in
        // musicid=12.
        return "http://www.songsite.example/singlesongsplay.aspx?musicid=" + songId;
    }

    @Override
    public String getIcon() {
        // Joins the user and song names with a hyphen; null names appear as "null".
        return userName + "-" + songName;
    }

    /**
     * Fixed order 0 and no payload, so every SongInfo reports the same order and carries nothing
     * extra.
     */
    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public Object getPayload() {
        return null;
    }

        public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
