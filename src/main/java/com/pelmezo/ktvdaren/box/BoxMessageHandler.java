/*
 * Applies the box's messages to the current STBSession. handle drops anything for another session,
 * passes body-less messages to request, and otherwise parses the body by message type into the
 * matching session setter, each of which notifies that type's listeners. The server type given at
 * construction chooses between the room server's MusicTag queue and the standalone box's SongStats
 * queue, both when parsing and when serving a type-1 request. The static helpers read
 * whitespace-separated Key:value fields and JSON song lists that may use either of two key
 * spellings.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.CommandListener;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdarenlib.model.song.MusicTag;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.model.song.SongRank;
import com.pelmezo.ktvdarenlib.model.song.SongStats;
import com.pelmezo.protocol.message.MessageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the room box's messages into STBSession changes. A message from the box has a body: the
 * queue (1) and the recordings (46) as a JSON array of songs, the states as "Key:value" fields like
 * the commands that set them (7 "Pause:1", 13 "ModfiyType:40", 15 "ToneType:-2", 29 "Record:1",
 * 50 "Effect:name", ...); any other type is passed on as it is.
 * A message that the app builds itself has no body and asks for the current state: type 1 fetches
 * the queue, from the room server over HTTP or by registering this phone with the box.
 */
public class BoxMessageHandler implements CommandListener {
    static final String TAG = BoxMessageHandler.class.getSimpleName();

    /**
     * HTTP_SERVER selects the room-server path; every other value takes the standalone box path.
     */
    private final ServiceBridge.ServerType serverType;

    public BoxMessageHandler(ServiceBridge.ServerType serverType) {
        this.serverType = serverType;
    }

    @Override
    public boolean handle(int sessionId, MessageData data) {
        final STBSession session = STBSession.getInstance();
        // Returning false tells the caller the message was not handled: no session, no data, or a
        // session id other than the current one.
        if (session == null || data == null || session.getSessionId() != sessionId) {
            return false;
        }
        // Checked before the switch, so every parse path gets a non-null body, which field and
        // songArray need because they call trim on it.
        if (data.body == null) {
            return request(session, data.type);
        }
        switch (data.type) {
            case 1:
                if (serverType == ServiceBridge.ServerType.HTTP_SERVER) {
                    session.setSongList(parseSongList(data.body));
                } else {
                    session.setItems(parseItems(data.body));
                }
                break;
            case 7:
                // Only exactly 1 means paused; since field falls back to the first value, a body
                // like "Track:1" without a Pause field also reads as 1 here.
                session.setPaused(intField(data.body, "Pause") == 1);
                break;
            case 9:
                session.setShuffle(intField(data.body, "Track") == 1);
                break;
            case 13:
                // The number is stored as read, so -1 from a missing or non-numeric value reaches
                // the session too.
                session.setVolume(intField(data.body, "ModfiyType"));
                break;
            case 19:
                session.setProgress(intField(data.body, "ModfiyType"));
                break;
            case 22:
                session.setSortOrder(intField(data.body, "HunyinType"));
                break;
            case 15:
                session.setChannel(intField(data.body, "ToneType"));
                break;
            case 50:
                session.setTitle(field(data.body, "Effect"));
                break;
            case 29:
                session.setRecordEnabled(intField(data.body, "Record") == 1);
                break;
            case 46:
                session.setUploadTasks(parseUploads(data.body));
                break;
            default:
                // Types without a parser only notify listeners of that number, and no state is
                // stored.
                session.notifyChanged(data.type);
                break;
        }
        return true;
    }

    private boolean request(final STBSession session, int type) {
        // Only the queue can be requested; every other body-less type returns false.
        if (type != 1) {
            return false;
        }
        final CallbackAdapter dispatcher = ServiceBridge.getInstance(null).getCallbackAdapter();
        // Without a dispatcher there is nothing to ask, so the request is reported as not handled.
        if (dispatcher == null) {
            return false;
        }
        if (serverType == ServiceBridge.ServerType.HTTP_SERVER) {
            // getResponse runs on its own thread, named after this class, so handle returns true
            // at once without waiting for the answer.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = dispatcher.getResponse();
                    // The answer is dropped if it is null or if the session was destroyed or
                    // replaced meanwhile, so a stale queue never reaches a newer session.
                    if (response != null && STBSession.getInstance() == session) {
                        session.setSongList(parseSongList(response));
                    }
                }
            }, TAG).start();
        } else {
            // the box answers the registration with its queue
            dispatcher.onStart();
        }
        return true;
    }

    /**
     * The number of "Key:value" in a field list (see field); -1 when there is none.
     */
    static int intField(String body, String key) {
        // For "Pause:1 Track:0", intField(body, "Pause") is 1; "Pause:x" gives -1 through the
        // caught NumberFormatException.
        String value = field(body, key);
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The value of "Key:value" in a field list; the first field's value when the key is absent.
     */
    static String field(String body, String key) {
        String value = null;
        String first = null;
        // Splitting on runs of whitespace means a value cannot contain spaces; a token without a
        // colon is skipped and never becomes the fallback.
        for (String token : body.trim().split("\\s+")) {
            int colon = token.indexOf(':');
            if (colon < 0) {
                continue;
            }
            if (first == null) {
                first = token.substring(colon + 1);
            }
            // Keys match ignoring case, so "pause:1" answers "Pause"; the first matching token
            // wins.
            if (token.substring(0, colon).equalsIgnoreCase(key)) {
                value = token.substring(colon + 1);
                break;
            }
        }
        // For "ModfiyType:40 X:1" and key "Volume" this returns "40"; it is null only when no
        // token has a colon.
        return value == null ? first : value;
    }

    /**
     * A JSON array of songs, or an object holding it under "musicinfo" or "data"; null when the
     * text holds none.
     */
    static JSONArray songArray(String text) {
        try {
            // nextValue reads a single JSON value, so text after it is ignored; a string or number
            // falls through to null.
            Object value = new JSONTokener(text.trim()).nextValue();
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
            if (value instanceof JSONObject) {
                JSONObject obj = (JSONObject) value;
                JSONArray array = obj.optJSONArray("musicinfo");
                // "musicinfo" wins when both keys hold arrays; an object with neither gives null.
                return array != null ? array : obj.optJSONArray("data");
            }
        } catch (JSONException e) {
            Log.w(TAG, "not a song list: " + text);
        }
        return null;
    }

    private static String musicNo(JSONObject obj) {
        // Each accessor tries the compact key, then the underscored one, then an empty string;
        // {"music_no":"123"} gives "123".
        return obj.optString("musicno", obj.optString("music_no", ""));
    }

    private static String musicName(JSONObject obj) {
        return obj.optString("musicname", obj.optString("music_name", ""));
    }

    private static String singer(JSONObject obj) {
        return obj.optString("singername", obj.optString("singer", ""));
    }

    static List<MusicTag> parseSongList(String text) {
        JSONArray array = songArray(text);
        if (array == null) {
            return null;
        }
        // Entries that are not objects are skipped, so the list can be shorter than the array.
        List<MusicTag> list = new ArrayList<MusicTag>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(new MusicTag(musicName(obj), singer(obj), musicNo(obj)));
            }
        }
        return list;
    }

    private static Song song(JSONObject obj) {
        Song song = new Song();
        song.setFileName(musicNo(obj));
        song.setTitle(musicName(obj));
        song.setSingers(singer(obj));
        return song;
    }

    static List<SongStats> parseItems(String text) {
        JSONArray array = songArray(text);
        if (array == null) {
            return null;
        }
        List<SongStats> list = new ArrayList<SongStats>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                SongStats item = new SongStats();
                item.setSong(song(obj));
                // A missing index falls back to the array position, so order is kept for entries
                // without one.
                item.setOrder(obj.optInt("index", i));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Each recording's "state" is its upload state: 0..100 the progress, -1 and -2 waiting, 101
     * not uploaded; its "filename" is the box's file, which an upload names.
     */
    static List<SongRank> parseUploads(String text) {
        JSONArray array = songArray(text);
        if (array == null) {
            return null;
        }
        List<SongRank> list = new ArrayList<SongRank>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                SongRank item = new SongRank();
                item.setSong(song(obj));
                item.setOrder(obj.optInt("index", i));
                // A missing state defaults to 101, not uploaded, and a missing filename leaves the
                // note null.
                item.setScore(obj.optInt("state", 101));
                item.setNote(obj.optString("filename", null));
                list.add(item);
            }
        }
        return list;
    }
}
