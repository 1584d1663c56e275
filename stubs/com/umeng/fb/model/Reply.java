/*
 * Stand-in for the Umeng feedback SDK's Reply: one message of a feedback conversation.
 */
package com.umeng.fb.model;

import java.util.Date;

public abstract class Reply {
    protected final String content;
    protected final Date datetime;

    protected Reply(String content, Date datetime) {
        this.content = content;
        this.datetime = datetime;
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return datetime;
    }
}
