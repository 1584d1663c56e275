/*
 * Stand-in for the Umeng feedback SDK's UserReply: a message the user wrote.
 */
package com.umeng.fb.model;

import java.util.Date;

public class UserReply extends Reply {
    boolean sent;

    public UserReply(String content) {
        this(content, new Date(), false);
    }

    UserReply(String content, Date datetime, boolean sent) {
        super(content, datetime);
        this.sent = sent;
    }
}
