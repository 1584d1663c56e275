/*
 * Stand-in for the Umeng feedback SDK's Conversation. Replies are stored on the device; sync()
 * marks the user's unsent replies as sent and reports them, and reports no developer replies,
 * since there is no feedback server to fetch them from.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conversation {
    private static final String PREFS = "umeng_feedback_standin";

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    private final Context context;
    private final String id;
    private final List<Reply> replies = new ArrayList<Reply>();

    private Conversation(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    public static Conversation load(Context context, String id) {
        Conversation conversation = new Conversation(context, id);
        String text = conversation.prefs().getString("conversation_" + id, null);
        if (text != null) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Date date = new Date(item.optLong("datetime"));
                    String content = item.optString("content");
                    if ("dev".equals(item.optString("type"))) {
                        conversation.replies.add(new DevReply(content, date));
                    } else {
                        conversation.replies.add(new UserReply(content, date, item.optBoolean("sent")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return conversation;
    }

    public String getId() {
        return id;
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        replies.add(new UserReply(content));
        save();
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if (reply instanceof UserReply && !((UserReply) reply).sent) {
                ((UserReply) reply).sent = true;
                sent.add(reply);
            }
        }
        save();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveDevReply(new ArrayList<DevReply>());
                    listener.onSendUserReply(sent);
                }
            });
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                JSONObject item = new JSONObject();
                item.put("type", reply instanceof DevReply ? "dev" : "user");
                item.put("content", reply.getContent());
                item.put("datetime", reply.getDatetime().getTime());
                if (reply instanceof UserReply) {
                    item.put("sent", ((UserReply) reply).sent);
                }
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs().edit().putString("conversation_" + id, array.toString()).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
