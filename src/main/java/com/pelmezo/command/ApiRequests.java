/*
 * Builds the signed HTTP requests a client sends to a room server to bind or unbind a room,
 * control playback and the microphone, manage the song queue, send fan text and presents, and
 * share media to a mobile device. Every builder takes its identity fields and app key from a
 * RoomInfo. Each one also stamps the request with the current Unix time in seconds and adds a
 * "sign" value from HashUtils.digestJoined over the app key and an endpoint-specific list of
 * values. Simple commands become GET requests with query pairs, while queue and message commands
 * become POST requests with a JsonBody. Nothing is sent here: each method only returns an
 * HttpRequest, or null, for the caller to execute.
 */
package com.pelmezo.command;

import java.util.List;

import com.pelmezo.net.HttpHelper.HttpMethod;
import com.pelmezo.protocol.response.DisplayInfo;
import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.protocol.request.JsonBody;
import com.pelmezo.util.HashUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, so each static call builds an independent request and the calls can be made in
 * any order.
 */
public class ApiRequests {

    /**
     * The only builder that checks for a null room, returning null instead of throwing; the others
     * dereference room at once and throw NullPointerException on null.
     */
    public static HttpRequest bindRoom(RoomInfo room) {
        HttpRequest request = null;
        if (room == null) {
            return request;
        }

        // Seconds, not milliseconds: integer division truncates, so 12345 ms becomes "12". The
        // server-side check presumably uses the same unit, since the same string feeds both the
        // "time" pair and the signature.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // The signature here covers only the app key, roomInfo and timestamp, although userid and
        // the user's name and picture are also sent.
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"userid", room.userId},
                {"username", room.userName},
                {"userpic", room.userPic},
                {"bindtype", Integer.toString(room.bindType)},
                {"roominfo", room.roomInfo},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, timestamp)},
        };
        request = new HttpRequest(HttpMethod.GET, room.serverUrl, "/room/bind", args);
        return request;
    }

    /**
     * Reports the SDK server's ip and port to the room server. Port goes into the query as a
     * string but into the signature as an int, after ip and before the timestamp.
     */
    public static HttpRequest initSdk(RoomInfo room, String sdkServerIp, int sdkServerPort) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"userid", room.userId},
                {"ip", sdkServerIp},
                {"port", Integer.toString(sdkServerPort)},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, sdkServerIp,
                        sdkServerPort, timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/room/sdkinit", args);
    }

    /**
     * Signed over key, roomInfo, userId and timestamp, the same pattern used by nextSong,
     * togglePlayback, toggleSongCtrl and listSongs; only the path differs.
     */
    public static HttpRequest unbindRoom(RoomInfo room) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"userid", room.userId},
                {"roominfo", room.roomInfo},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/room/unbind", args);
    }

    public static HttpRequest nextSong(RoomInfo room) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"userid", room.userId},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/next", args);
    }

    /**
     * Takes no argument for the target state, so the server decides the new playback state on each
     * call to "/song/ptoggle".
     */
    public static HttpRequest togglePlayback(RoomInfo room) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"userid", room.userId},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/ptoggle", args);
    }

    public static HttpRequest toggleSongCtrl(RoomInfo room) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"userid", room.userId},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/ctoggle", args);
    }

    /**
     * The volume is sent under the generic "type" key, as are the values in setMicEnabled and
     * setMicTone.
     */
    public static HttpRequest setMicVolume(RoomInfo room, int volume) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // One string is reused for both the query value and the signature input, so the two always
        // carry the same text.
        String volumeStr = Integer.toString(volume);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"userid", room.userId},
                {"type", volumeStr},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, volumeStr,
                        timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/mvol", args);
    }

    /**
     * The enabled flag is an int passed through unchanged; no range is enforced, so any integer is
     * forwarded.
     */
    public static HttpRequest setMicEnabled(RoomInfo room, int enabled) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String enabledStr = Integer.toString(enabled);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"userid", room.userId},
                {"type", enabledStr},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, enabledStr,
                        timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/mmic", args);
    }

    /**
     * Same shape as setMicVolume, differing only in the "/song/mtone" path.
     */
    public static HttpRequest setMicTone(RoomInfo room, int tone) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String toneStr = Integer.toString(tone);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"userid", room.userId},
                {"type", toneStr},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, toneStr,
                        timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/mtone", args);
    }

    public static HttpRequest listSongs(RoomInfo room) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"userid", room.userId},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/list", args);
    }

    /**
     * The signature order (key, roomInfo, userId, musicNo, index, timestamp) differs from the
     * query order, so reordering either list is safe only if the other side agrees.
     */
    public static HttpRequest listTopSongs(RoomInfo room, int index, String musicNo) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"mno", musicNo},
                {"mindex", Integer.toString(index)},
                {"time", timestamp},
                {"userid", room.userId},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, musicNo,
                        index, timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/listtop", args);
    }

    /**
     * The int appid argument is sent as "pid", while the "appid" key carries room.appId. The
     * content is a one-element array holding the text, size and colour.
     */
    public static HttpRequest sendFanText(RoomInfo room, int appid, String textString, int size, int color) {
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject jParams = new JSONObject();
        JSONArray jcontents = new JSONArray();
        JSONObject jcontent = new JSONObject();
        try {
            jcontent.put("txt", textString);
            jcontent.put("size", size);

            // RGB part of the color as RRGGBB hex
            String textColor = String.format("%02X", (color >> 16) & 0xFF);
            // For example, color 0xFF336699 gives "33", "66" and "99", so the field becomes
            // "#336699". The top byte, usually alpha, is dropped by the masks.
            textColor += String.format("%02X", (color >> 8) & 0xFF);
            textColor += String.format("%02X", color & 0xFF);

            jcontent.put("color", "#" + textColor);
            jcontents.put(jcontent);

            jParams.put("appid", room.appId);
            jParams.put("roominfo", room.roomInfo);
            jParams.put("userid", room.userId);
            jParams.put("pid", appid);
            // The "times" and "recid " fields are always sent as 0 from this builder.
            jParams.put("times", 0);
            jParams.put("content", jcontents);
            jParams.put("time", timestamp);
            jParams.put("recid ", 0);
            // The signature covers only key, roomInfo, userId and the time, not the text, size or
            // colour. The long timestamp is converted to a string here so it matches the "time"
            // value.
            jParams.put("sign", HashUtils
                    .digestJoined(room.appKey, room.roomInfo, room.userId, Long.toString(timestamp)));
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException aborts the build, and the caller receives null instead of a
            // request.
            return null;
        }
        return new HttpRequest(HttpMethod.POST, room.serverUrl, "/room/fan", null, new JsonBody(jParams));
    }

    /**
     * The action name goes in "txt" and the room user's name in "name" inside a nested object,
     * with actionId sent as "pid".
     */
    public static HttpRequest sendPresent(RoomInfo room, int actionId, String actionName) {
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject jParams = new JSONObject();
        JSONObject jContent = new JSONObject();

        try {
            jContent.put("txt", actionName);
            jContent.put("name", room.userName);
            jParams.put("appid", room.appId);
            jParams.put("roominfo", room.roomInfo);
            jParams.put("userid", room.userId);
            jParams.put("pid", actionId);
            jParams.put("content", jContent);
            jParams.put("time", timestamp);
            jParams.put("sign", HashUtils
                    .digestJoined(room.appKey, room.roomInfo, room.userId, Long.toString(timestamp)));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return new HttpRequest(HttpMethod.POST, room.serverUrl, "/room/present", null, new JsonBody(jParams));
    }

    /**
     * Returns null for a null or empty list, so callers must check before sending.
     */
    public static HttpRequest pushVodSongs(RoomInfo room, List<DisplayInfo> vodSongList) {
        HttpRequest request = null;
        if (vodSongList == null || vodSongList.size() == 0) {
            return request;
        }

        JSONArray jMusicInfo = new JSONArray();
        // Each song becomes one JSON object with hex-encoded title and subtitle and the item's URL
        // as the music number, keeping the list's order.
        for (DisplayInfo item : vodSongList) {
            JSONObject jItem = new JSONObject();
            try {
                jItem.put("musicname", HashUtils.toHexString(item.getTitle()));
                jItem.put("singername", HashUtils.toHexString(item.getSubtitle()));
                jItem.put("musicno", item.getUrl());
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure on any single item drops the whole batch rather than skipping that
                // song.
                return request;
            }
            jMusicInfo.put(jItem);
        }
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("appid", room.appId);
            jParams.put("roominfo", room.roomInfo);
            jParams.put("musicinfo", jMusicInfo);
            jParams.put("time", timestamp);
            jParams.put("userid", room.userId);
            // Unlike the other builders, this signature includes room.getCheckCode() after the app
            // key and leaves out userId, even though userid is still sent.
            jParams.put("sign", HashUtils
                    .digestJoined(room.appKey, room.getCheckCode(), room.roomInfo, Long.toString(timestamp)));
        } catch (JSONException e) {
            e.printStackTrace();
            return request;
        }
        request = new HttpRequest(HttpMethod.POST, room.serverUrl, "/song/vod", null, new JsonBody(jParams));
        return request;
    }

    /**
     * Queues one song using the same per-song fields as pushVodSongs. A null vodSong throws
     * NullPointerException because it is dereferenced before any check.
     */
    public static HttpRequest insertSong(RoomInfo room, DisplayInfo vodSong) {
        HttpRequest request = null;
        JSONObject jMusicInfo = new JSONObject();
        JSONObject jParams;

        try {
            jMusicInfo.put("musicname", HashUtils.toHexString(vodSong.getTitle()));
            jMusicInfo.put("singername", HashUtils.toHexString(vodSong.getSubtitle()));
            jMusicInfo.put("musicno", vodSong.getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
            return request;
        }

        long timestamp = System.currentTimeMillis() / 1000;
        jParams = new JSONObject();
        try {
            jParams.put("appid", room.appId);
            jParams.put("roominfo", room.roomInfo);
            // musicinfo here is a single object, not an array as in pushVodSongs.
            jParams.put("musicinfo", jMusicInfo);
            jParams.put("time", timestamp);
            jParams.put("userid", room.userId);
            // Signed like the simple GET commands (key, roomInfo, userId, time); the song fields
            // are not part of the signature.
            jParams.put("sign", HashUtils
                    .digestJoined(room.appKey, room.roomInfo, room.userId, Long.toString(timestamp)));
        } catch (JSONException e) {
            e.printStackTrace();
            return request;
        }
        request = new HttpRequest(HttpMethod.POST, room.serverUrl, "/song/insert", null, new JsonBody(jParams));
        return request;
    }

    /**
     * Takes the same parameters and signature as listTopSongs, but targets "/song/del".
     */
    public static HttpRequest deleteSong(RoomInfo room, int index, String musicNo) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"roominfo", room.roomInfo},
                {"mno", musicNo},
                {"mindex", Integer.toString(index)},
                {"time", timestamp},
                {"userid", room.userId},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, musicNo,
                        index, timestamp)},
        };
        return new HttpRequest(HttpMethod.GET, room.serverUrl, "/song/del", args);
    }

    /**
     * Targets a different host from the other builders: the room's insert URL on port 8008 rather
     * than room.serverUrl.
     */
    public static HttpRequest shareToMobile(RoomInfo room, String roomIp,
                                            String url, String fileSize, int netType) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String baseUrl = "http://" + room.getInsertUrl() + ":8008";
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"userid", room.userId},
                {"roominfo", room.roomInfo},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, timestamp,
                        roomIp, url, netType)},
                {"ip", roomIp},
                {"urlstr", url},
                {"filesize", fileSize},
                {"type", "" + netType},
        };
        return new HttpRequest(HttpMethod.GET, baseUrl, "/Stb/sharemobile", args);
    }

    /**
     * Shares a music video's picture, id, name and singer to the mobile side through the same
     * port-8008 host as shareToMobile.
     */
    public static HttpRequest shareMobileMv(RoomInfo room, String roomIp,
                                            String musicImageUrl, int musicId, String musicName,
                                            String musicSingerName) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // Every extra field except the song id enters the signature as a string. musicId is signed
        // as an int and sent as its decimal text.
        String baseUrl = "http://" + room.getInsertUrl() + ":8008";
        final String[][] args = new String[][]{
                {"appid", room.appId},
                {"userid", room.userId},
                {"roominfo", room.roomInfo},
                {"time", timestamp},
                {"sign", HashUtils.digestJoined(room.appKey, room.roomInfo, room.userId, timestamp,
                        roomIp, musicImageUrl, musicId, musicName,
                        musicSingerName)},
                {"ip", roomIp},
                {"picurl", musicImageUrl},
                {"songid", "" + musicId},
                {"songname", musicName},
                {"actorlist", musicSingerName},
        };
        return new HttpRequest(HttpMethod.GET, baseUrl, "/Stb/sharemobilemv", args);
    }
}
