/*
 * Maps type codes 1 to 3 to the command, family invite and family join request subclasses of
 * UserMessage, passing all arguments through unchanged. Any other code returns null.
 */
package com.pelmezo.ktvdarenlib.model.message;

public class UserMessageFactory
{
    public static UserMessage create(int messageId, int type, String from, String to,
            String source, double distance, double time, String data, int order)
    {
        UserMessage message = null;
        switch (type)
        {
            case 1:
                message = new CommandMessage(messageId, type, from, to, source, distance, time, data, order);
                break;
            case 2:
                message = new FamilyInvite(messageId, type, from, to, source, distance, time, data, order);
                break;
            case 3:
                message = new FamilyJoinRequest(messageId, type, from, to, source, distance, time, data, order);
                break;
        }
        return message;
    }
}
