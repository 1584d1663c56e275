/*
 * Maps a numeric type code to one of six SocialMessage subclasses and passes every constructor
 * argument through unchanged. Codes 1 and 2 give contact-share and group entries from this
 * package, and codes 3 to 6 give room classes from the live package.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.live.MicOfferCommand;
import com.pelmezo.ktvdarenlib.model.live.RoomActionMessage;
import com.pelmezo.ktvdarenlib.model.live.RoomClosedCommand;
import com.pelmezo.ktvdarenlib.model.live.RoomSettingsCommand;

public class ContentFactory
{
    public static SocialMessage create(int messageId, int type, String from, String to,
            String source, double distance, double time, String data, int order)
    {
        SocialMessage message = null;
        // The codes here are separate from those in UserMessageFactory and MessageFactory2, so the
        // same number gives a different class in each factory.
        switch (type)
        {
            case 1:
                message = new ContactShare(messageId, type, from, to, source, distance, time, data, order);
                break;
            case 2:
                message = new GroupMessage(messageId, type, from, to, source, distance, time, data, order);
                break;
            case 3:
                message = new RoomActionMessage(messageId, type, from, to, source, distance, time, data, order);
                break;
            case 4:
                message = new RoomSettingsCommand(messageId, type, from, to, source, distance, time, data, order);
                break;
            case 5:
                message = new MicOfferCommand(messageId, type, from, to, source, distance, time, data, order);
                break;
            case 6:
                message = new RoomClosedCommand(messageId, type, from, to, source, distance, time, data, order);
                break;
        }
        // Any code outside 1 to 6 matches no case and returns null, so callers must check the
        // result before using it.
        return message;
    }
}
