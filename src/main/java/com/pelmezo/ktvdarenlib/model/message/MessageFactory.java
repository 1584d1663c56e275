/*
 * Maps a message type code from 1 to 4 to its MessageShare subclass and returns null for any other
 * code, so callers must check the result.
 */
package com.pelmezo.ktvdarenlib.model.message;

public class MessageFactory {

    public static MessageShare create(int msgId, int msgType, String senderCode,
                                         String mode, String title, double timestamp,
                                         double value, String packetInfo, int version) {
        switch (msgType) {
            case 1:
                // senderCode and msgType are not passed on, since each subclass fixes its own
                // type; mode fills the subclass's sender code and title its sender.
                return new SpaceVisitedMessage(msgId, mode, title, timestamp,
                        value, packetInfo, version);

            case 2:
                return new TypedMessage(msgId, mode, title, timestamp,
                        value, packetInfo, version);

            case 3:
                return new TypedMessageAlt(msgId, mode, title, timestamp,
                        value, packetInfo, version);

            case 4:
                return new GiftMessage(msgId, mode, title, timestamp,
                        value, packetInfo, version);

            default:
                break;
        }

        return null;
    }

}
