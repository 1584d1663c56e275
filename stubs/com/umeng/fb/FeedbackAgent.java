/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (not served by any registry). There is no
 * feedback server here: the conversation and the user info are kept on the device only.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    static final String PREFS = "umeng_feedback_standin";
    private static final String KEY_USER_INFO = "user_info";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Conversation getDefaultConversation() {
        return Conversation.load(context, "default");
    }

    /** Null until user info has been set once. */
    public UserInfo getUserInfo() {
        String json = prefs().getString(KEY_USER_INFO, null);
        return json == null ? null : UserInfo.fromJson(json);
    }

    public void setUserInfo(UserInfo info) {
        prefs().edit().putString(KEY_USER_INFO, info == null ? null : info.toJson()).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
