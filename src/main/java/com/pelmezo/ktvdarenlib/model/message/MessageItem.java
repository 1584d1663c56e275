/*
 * Adapts a MessageShare to the list item type in the parent model package. It answers the type
 * label, preview text, time and sender fields by reading the wrapped message.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.ChatUser;

public class MessageItem extends com.pelmezo.ktvdarenlib.model.MessageItem
{
    private final MessageShare message;

    /**
     * Returns null for a null argument or for any message that is not a MessageShare, so callers
     * must check the result before use.
     */
    public static MessageItem wrap(ChatMessage2 nm)
    {
        MessageItem mi = null;
        if (nm != null && nm instanceof MessageShare)
        {
            mi = new MessageItem((MessageShare) nm);
        }
        return mi;
    }

    private MessageItem(MessageShare nm)
    {
        this.message = nm;
    }

    @Override
    public String getTypeText()
    {
        String typeText = "";
        // Codes 1 to 4 map to fixed labels, and any other code gives an empty string.
        switch (message.getMsgType())
        {
            case 1:
                typeText = "踩一踩";
                break;
            case 2:
                typeText = "BBS跟帖";
                break;
            case 3:
                typeText = "BBS回复";
                break;
            case 4:
                typeText = "礼物";
                break;
        }

        return typeText;
    }

    @Override
    public String getMessageText()
    {
        return message.getPreview();
    }

    @Override
    public String getFormattedTime()
    {
        return message.getDistanceText();
    }

    @Override
    public long getTime()
    {
        // The distance value is truncated to a long and used as the item's time.
        return (long) message.getDistance();
    }

    public MessageShare getMessage()
    {
        return message;
    }


    @Override
    public int getReadFlag()
    {
        // Reports the sender's user id, or 0 when there is no sender.
        ChatUser user = message.getSender();
        if (user == null)
        {
            return 0;
        }
        else
        {
            return user.getUserId();
        }
    }

    @Override
    public String getSenderName()
    {
        ChatUser user = message.getSender();
        if (user == null)
        {
            return null;
        }
        else
        {
            return user.getNickname();
        }
    }
}
