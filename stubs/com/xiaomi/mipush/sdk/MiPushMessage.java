/*
 * Stand-in for the Xiaomi push SDK's pushed message (a vendor jar, not served by any registry).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Nothing here fills its fields and it has no setters, so every message keeps null texts, type 0
 * and an empty extra map; the SDK's message also carries a message id.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String alias;
    private String topic;
    private String content;
    private String description;
    private String title;
    private int notifyType;
    private boolean notified;
    private HashMap<String, String> extra = new HashMap<String, String>();

    MiPushMessage() {
    }

    public String getAlias() {
        return alias;
    }

    public String getTopic() {
        return topic;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public boolean isNotified() {
        return notified;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "messageType={" + notifyType + "}, alias={" + alias + "}, topic={" + topic + "}, title={" + title
                + "}, description={" + description + "}, content={" + content + "}, extra={" + extra + "}";
    }
}
