package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A fixed-label entry with no payload and no cover. It never refreshes or expires, and always
 * reports its cover as loaded.
 */
public class StepMessage extends ChatMessage {
    StepMessage(int messageId, int type, String from, double distance)
    {
        super(messageId, type, from, distance);
    }

    StepMessage(int messageId, int type, String from, String to, double distance, int order, String data, double time)
    {
        // The "from" argument is ignored and replaced by the constant label.
        super(messageId, type, "踩踩", to, distance, order, data, time);
    }

    @Override
    public String toJson()
    {
        return null;
    }

    @Override
    public void fromJson(String json)
    {
    }

    @Override
    public boolean refresh(Context context)
    {
        return false;
    }
    @Override
    public Bitmap loadCachedCover(Context context)
    {
        return null;
    }
    @Override
    public boolean composeCover(Context context)
    {
        return false;
    }
    @Override
    public boolean isCoverLoaded()
    {
        return true;
    }

    @Override
    public boolean isExpired()
    {
        return false;
    }
}
