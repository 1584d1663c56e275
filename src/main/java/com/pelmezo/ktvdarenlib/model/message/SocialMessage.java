/*
 * Abstract base for the social session entries built by ContentFactory. It fixes their sort order
 * at 2 and requires subclasses to implement refresh and getValue. getIcon returns null unless a
 * subclass overrides it.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;

public abstract class SocialMessage extends JsonMessage
{
    public SocialMessage(int messageId, int type, String from, String to, String source, double distance, double time, String data, int order)
    {
        super(messageId, type, from, to, source, distance, time, data, order);
    }

    @Override
    public int getOrder()
    {
        return 2;
    }

    public abstract boolean refresh(Context context);
    public abstract boolean getValue();

    public ChatMessage2 getIcon()
    {
        return null;
    }
}
