package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.ChatUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend request message. Its optional text travels under the "text" key next to the sender
 * JSON.
 */
public class CommandMessage extends UserMessage
{
    private String text;
    private boolean handled;

    public CommandMessage(int messageId, int type, String from, String to, String source, double distance, double time, String data, int order)
    {
        super(messageId, type, from, to, source, distance, time, data, order);
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }

    /**
     * Falls back to a generic label when the sender is unknown.
     */
    @Override
    public String getPreview()
    {
        String summary = null;
        ChatUser sender = getSender();
        if (sender == null)
        {
            summary = "好友请求";
        }
        else
        {
            summary = sender.getNickname() + "请求与你成为好友";
        }
        return summary;
    }

    @Override
    protected JSONObject getHint()
    {
        JSONObject json = null;
        json = super.getHint();
        if (json != null)
        {
            try
            {
                json.put("text", text);
            }
            catch (JSONException e)
            {
                json = null;
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Unlike its sibling classes, this skips super.fromJson when json is null, so the sender is
     * left untouched in that case.
     */
    @Override
    protected void fromJson(JSONObject json)
    {
        if (json != null)
        {
            super.fromJson(json);
            text = json.optString("text", null);
        }
    }

    /*
     * A friend request keeps its relation to the sender in the sender's flags, as UserMessage
     * does: fans (the read flag) marks the sender as a friend, follows (the deleted flag) as
     * followed. handled marks a request answered in this session.
     */

    public void setFanFlag(boolean fan)
    {
        setReadFlag(fan);
    }

    public boolean isFriend()
    {
        return isRead();
    }

    public void setFollowedFlag(boolean followed)
    {
        setDeletedFlag(followed);
    }

    public boolean isFollowed()
    {
        return isDeleted();
    }

    public void setHandled(boolean handled)
    {
        this.handled = handled;
    }

    public boolean isHandled()
    {
        return handled;
    }

    /**
     * An answered request was accepted when the sender has become a friend.
     */
    public boolean isAccepted()
    {
        return isRead();
    }
}
