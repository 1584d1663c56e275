/*
 * Base for messages from another user. The sender is kept as a ChatUser, written under the from
 * key of the JSON hint and read back in fromJson. The read and deleted flags live in the sender's
 * fans and follows fields as 1 or 0. While there is no sender, both flags read false and writes to
 * them are ignored. Sort order is fixed at 3.
 */
package com.pelmezo.ktvdarenlib.model.message;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.model.ChatUser;

public abstract class UserMessage extends JsonMessage
{
    private ChatUser sender;

    public UserMessage(int messageId, int type, String from, String to, String source, double distance, double time, String data, int order)
    {
        super(messageId, type, from, to, source, distance, time, data, order);
    }

    @Override
    public int getOrder()
    {
        return 3;
    }

    public void setSender(ChatUser sender)
    {
        this.sender = sender;
    }

    public ChatUser getSender()
    {
        return sender;
    }

    public void setReadFlag(boolean isRead)
    {
        if (sender != null)
        {
            // The flag is stored on the shared ChatUser object, so anything else holding that user
            // sees the change.
            sender.setFans(isRead ? 1 : 0);
        }
    }

    public boolean isRead()
    {
        return (sender != null && sender.getFans() == 1);
    }

    public boolean isDeleted()
    {
        return (sender != null && sender.getFollows() == 1);
    }

    public void setDeletedFlag(boolean isDeleted)
    {
        if (sender != null)
        {
            sender.setFollows(isDeleted ? 1 : 0);
        }
    }

    public String getSenderName()
    {
        // Returns an empty string rather than null when there is no sender, so that previews can
        // concatenate it safely.
        String senderName = "";
        if (sender != null)
        {
            senderName = sender.getNickname();
        }
        return senderName;
    }

    @Override
    protected JSONObject getHint()
    {
        JSONObject json = null;
        // With no sender the hint is null, and subclasses then add nothing to it.
        if (sender != null)
        {
            json = new JSONObject();
            try
            {
                json.put("from", sender.toJson());
            }
            catch (JSONException e)
            {
                json = null;
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json)
    {
        if (json != null)
        {
            JSONObject senderJson = json.optJSONObject("from");
            // A missing from object leaves the current sender in place rather than clearing it.
            if (senderJson != null) 
            {
                sender = ChatUser.fromJson(senderJson);
            }
        }
    }

}
