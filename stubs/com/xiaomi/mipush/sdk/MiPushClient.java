/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (a vendor jar, not served by any registry): a plain
 * local push service. It reaches no push server. Registration, aliases, topics and the accept time are
 * kept in this app's preferences, and each command's result goes back to the app's PushMessageReceiver
 * as the SDK's broadcast, as the real client does once the server has answered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND_MESSAGE = "key_command";

    private static final String PREFS = "mipush_standin";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_ACCEPT_TIME = "acceptTime";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appID, String appToken) {
        SharedPreferences sp = prefs(context);
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appToken)) {
            Logger.log("registerPush: the app id and the app token are required");
            sendResult(context, COMMAND_REGISTER, (String) null, ErrorCode.ERROR_INVALID_PAYLOAD, "invalid app id or token");
            return;
        }
        String regId = sp.getString(KEY_REG_ID, null);
        if (regId == null || !appID.equals(sp.getString(KEY_APP_ID, null))) {
            // The id is 32 random hex characters made on the device and kept until another app id
            // registers; the SDK gets its regId from the push server.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_APP_ID, appID).putString(KEY_REG_ID, regId).commit();
        }
        Logger.log("registerPush: " + appID + " -> " + regId);
        sendResult(context, COMMAND_REGISTER, regId, ErrorCode.SUCCESS, null);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void setAlias(Context context, String alias, String category) {
        changeSet(context, KEY_ALIASES, alias, true, COMMAND_SET_ALIAS);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        changeSet(context, KEY_ALIASES, alias, false, COMMAND_UNSET_ALIAS);
    }

    public static void subscribe(Context context, String topic, String category) {
        changeSet(context, KEY_TOPICS, topic, true, COMMAND_SUBSCRIBE_TOPIC);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        changeSet(context, KEY_TOPICS, topic, false, COMMAND_UNSUBSCRIBE_TOPIC);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
            String category) {
        if (getRegId(context) == null) {
            Logger.log("setAcceptTime: not registered");
            return;
        }
        String start = String.format("%02d:%02d", startHour, startMin);
        String end = String.format("%02d:%02d", endHour, endMin);
        prefs(context).edit().putString(KEY_ACCEPT_TIME, start + "-" + end).commit();
        sendResult(context, COMMAND_SET_ACCEPT_TIME, Arrays.asList(start, end), ErrorCode.SUCCESS, null);
    }

    private static void changeSet(Context context, String key, String value, boolean add, String command) {
        if (TextUtils.isEmpty(value) || getRegId(context) == null) {
            Logger.log(command + ": " + (getRegId(context) == null ? "not registered" : "empty value"));
            return;
        }
        SharedPreferences sp = prefs(context);
        Set<String> values = new HashSet<String>(sp.getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        sp.edit().putStringSet(key, values).commit();
        Logger.log(command + ": " + value);
        sendResult(context, command, value, ErrorCode.SUCCESS, null);
    }

    private static void sendResult(Context context, String command, String argument, long resultCode,
            String reason) {
        List<String> arguments = new ArrayList<String>();
        if (argument != null) {
            arguments.add(argument);
        }
        sendResult(context, command, arguments, resultCode, reason);
    }

    private static void sendResult(Context context, String command, List<String> arguments, long resultCode,
            String reason) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND_MESSAGE,
                new MiPushCommandMessage(command, new ArrayList<String>(arguments), resultCode, reason));
        context.sendBroadcast(intent);
    }
}
