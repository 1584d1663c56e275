/*
 * Static client for the mic-queue HTTP service: listing the queue, queueing a song, going on and
 * off the mic, moving to the top, beating and answering. Each call sends GET parameters and reads
 * a JSON reply whose "code" of 1 means the call was accepted. Failures are folded into integer
 * results or null rather than thrown, and each method has its own mapping of network, server and
 * parse failures. queueSong also stores the server's queue limit in static state for
 * getQueueLimit.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;
import com.pelmezo.ktvdarenlib.network.DefaultHttpClientFactory;
import com.pelmezo.ktvdarenlib.network.HttpClientFactory;
import com.pelmezo.ktvdarenlib.network.HttpHelper;

public class PaimaiApi {

    /**
     * Log tag taken from SingerQueueListener's simple name, so these entries appear under that
     * name.
     */
    public static final String TAG = SingerQueueListener.class.getSimpleName();

    /**
     * Only written when queueSong gets result 3; it is 0 until then and keeps its last value
     * afterwards.
     */
    private static int queueLimit;

    /**
     * Used only by heartbeat, which builds its own client instead of going through HttpHelper.get.
     */
    public static final HttpClientFactory httpClientFactory = new DefaultHttpClientFactory();

    /**
     * Returns null for a null room, no reply, a refused or malformed reply, or a missing list; an
     * empty list only when total is 0.
     */
    public static List<RoomSessionInfo> getPaimaiList(String roomId) {
        if (roomId == null) return null;
        byte[] data = HttpHelper.get("http://paimai.service.example:9001/paimai/list", new String[][] {
                {"roomid", roomId}
        });
        if (data == null) return null;
        String json = new String(data);
        try {
            JSONObject jo = new JSONObject(json);
            int code = jo.optInt("code", 0);
            if (code == 1) {
                int total = jo.optInt("total");
                // total is checked before the list, so a reply with total 0 is empty even if it
                // carries entries.
                if (total == 0) {
                    return new ArrayList<RoomSessionInfo>();
                }
                JSONArray list = jo.optJSONArray("list");
                if (list == null) return null;
                List<RoomSessionInfo> singers = new ArrayList<RoomSessionInfo>();
                int cnt = list.length();
                for (int i = 0; i < cnt; ++i) {
                    JSONObject obj = (JSONObject) list.get(i);
                    RoomSessionInfo singer = RoomSessionInfo.fromJson(obj);
                    // Entries that RoomSessionInfo.fromJson cannot read are skipped, so the result
                    // can be shorter than the array.
                    if (singer == null) continue;
                    singers.add(singer);
                }
                return singers;
            } else {
                Log.e(TAG, "get list err: " + jo.optString("ex"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 with no reply, -1 when the server refuses, -2 when the reply cannot be parsed or
     * lacks a result, otherwise the server's result; hintSinger is an optional one-slot
     * out-parameter.
     */
    public static int queueSong(String userId, String roomId, int accompanyId,
                                String accompanyName, String singerName, RoomSessionInfo[] hintSinger) {
        byte[] data = HttpHelper.get("http://paimai.service.example:9001/paimai/queue", new String[][] {
                {"userid", userId},
                {"roomid", roomId},
                {"bzid", Integer.toString(accompanyId)},
                {"bzcaption", accompanyName},
                {"singername", singerName},
                {"bzlen", "0"}
        });
        if (data == null) return 0;
        
        String json = new String(data);
        int res = -2;
        try {
            JSONObject jo = new JSONObject(json);
            int code = jo.optInt("code", 0);
            if (code == 1) {
                res = jo.optInt("result", -2);
                // For result 2 the server's singer object, if any, is written into hintSinger[0];
                // the caller's array must have at least one slot.
                if (res == 2) { // locked
                    if (hintSinger != null) {
                        JSONObject ja = jo.optJSONObject("singer");
                        if (ja != null) {
                            hintSinger[0] =
                                    RoomSessionInfo.fromJson(ja);
                        }
                    }
                } else if (res == 3) {
                    // Result 3 comes with the limit, saved for getQueueLimit.
                    queueLimit = jo.optInt("limit");
                }
            } else {
                res = -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static int getQueueLimit() {
        return queueLimit;
    }

    /**
     * Returns 0 with no reply, -2 on a parse error, otherwise the server's result, defaulting to
     * -2 when accepted and -1 when refused.
     */
    public static int onMic(String userId, String roomId, String sessionId) {
        int res = 0;
        byte[] data = HttpHelper.get("http://paimai.service.example:9001/paimai/onmic", new String[][] {
                {"userid", userId},
                {"roomid", roomId},
                {"sessionid", sessionId},
        });
        if (data == null) return 0;
        try {
            JSONObject jo = new JSONObject(new String(data));
            int code = jo.optInt("code", 0);
            if (code == 1) {
                res = jo.optInt("result", -2);
            } else {
                res = jo.optInt("result", -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            res = -2;
        }
        return res;
    }

    /**
     * Returns the server's result only when code is 1; no reply, a refused call or a parse error
     * all give 0, so 0 cannot tell them apart.
     */
    public static int unMic(String roomId, String userId, String sessionId) {
        int res = 0;
        byte[] data = HttpHelper.get("http://paimai.service.example:9001/paimai/unmic", new String[][] {
                {"roomid", roomId},
                {"userid", userId},
                {"sessionid", sessionId},
        });
        if (data == null) return 0;
        try {
            JSONObject jo = new JSONObject(new String(data));
            int code = jo.optInt("code", 0);
            if (code == 1) {
                res = jo.optInt("result", 0);
            } else {
                Log.e(TAG, "drop mic failed: " + jo.optString("ex"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Same mapping as unMic: the server result on code 1, otherwise 0; the refused case logs the
     * same message as unMic.
     */
    public static int top(String roomId, String userId, String sessionId) {
        int res = 0;
        byte[] data = HttpHelper.get("http://paimai.service.example:9001/paimai/top", new String[][] {
                {"roomid", roomId},
                {"userid", userId},
                {"sessionid", sessionId},
        });
        if (data == null) return 0;
        try {
            JSONObject jo = new JSONObject(new String(data));
            int code = jo.optInt("code", 0);
            if (code == 1) {
                res = jo.optInt("result", 0);
            } else {
                Log.e(TAG, "drop mic failed: " + jo.optString("ex"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Codes that MicHeartbeatManager switches on: the server state (for example 1 or 2) on
     * success, -1 if that state is absent, -2 for code 0, -3 for no reply, -4 for any other code
     * or a parse error.
     */
    public static int heartbeat(String userId, String roomId, String sessionId) {
        // A LinkedHashMap keeps insertion order, so the parameters iterate as roomid, userid,
        // sessionid.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("sessionid", sessionId);
        String url = HttpHelper.buildUrl("http://paimai.service.example:9001/paimai/beat", params);
        // A new client is made for every beat through httpClientFactory.
        byte[] data = HttpHelper.requestWithMap(HttpHelper.HttpMethod.GET,
                url, null, httpClientFactory.createHttpClient(), null);
        if (data == null) {
            return -3; // net work error
        }
        try {
            JSONObject jo = new JSONObject(new String(data));
            int code = jo.optInt("code", 0);
            Log.d("MicQueueOperateHelper", "heartbeat return " + code);
            if (code == 1) {
                return jo.optInt("state", -1);
            } else if (code == 0) {
                return -2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached both after a JSONException and for a code other than 0 or 1.
        return -4; // parse error
    }

    /**
     * Returns the reply's code as is; no reply, a missing code or a parse error all give 0.
     */
    public static int answer(String roomId, String userId) {
        int res = 0;
        byte[] data = HttpHelper.get("http://paimai.service.example:9001/paimai/answer", new String[][] {
                {"roomid", roomId},
                {"userid", userId},
        });
        if (data == null) return 0;
        try {
            JSONObject jo = new JSONObject(new String(data));
            res = jo.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
    
}
