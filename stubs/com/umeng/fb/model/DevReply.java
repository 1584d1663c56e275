/*
 * Stand-in for the Umeng feedback SDK's DevReply: a message from the developer. Without a
 * feedback server none arrive, but stored ones are kept.
 */
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {
    DevReply(String content, Date datetime) {
        super(content, datetime);
    }
}
