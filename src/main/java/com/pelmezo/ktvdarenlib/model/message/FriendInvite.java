/*
 * Represents a friend-invite session entry that carries no extra data. Its JSON form is null,
 * fromJson ignores its input, refresh does nothing, there is no cover and it never expires.
 * isCoverLoaded returns true so that nothing waits for a cover.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;
import android.graphics.Bitmap;

public class FriendInvite extends ChatMessage
{
    FriendInvite(int messageId, int type, String from, double distance)
    {
        super(messageId, type, from, distance);
    }

    FriendInvite(int messageId, int type, String from, String to, double distance, int order, String data, double time)
    {
        // The full constructor ignores its from argument and stores a fixed label in its place.
        super(messageId, type, "好友邀请", to, distance, order, data, time);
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
