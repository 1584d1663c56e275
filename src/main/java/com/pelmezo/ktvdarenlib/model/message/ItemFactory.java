/*
 * Maps a stored message's status code to the concrete message class and passes every other field
 * through unchanged and in the same order. Callers therefore get the right subclass for that kind
 * of message.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.live.GiftMessage;

public class ItemFactory {

    public static ChatMessage2 create(
            int id, int status, String time, String sender, String content, double longitude,
            double latitude, String eventId, int receiver) {
        ChatMessage2 ret;
        // 按消息类型创建对应的消息对象
        switch (status){
            case 4:
                ret = new MusicShare(id, status, time, sender, content, longitude, latitude, eventId, receiver);
                break;
            case 5:
                ret = new ArticleShare(id, status, time, sender, content, longitude, latitude, eventId, receiver);
                break;
            case 6:
                ret = new PictureMessage(id, status, time, sender, content, longitude, latitude, eventId, receiver);
                break;
            case 7:
                ret = new GiftMessage(id, status, time, sender, content, longitude, latitude, eventId, receiver);
                break;
            case 8:
                ret = new InviteMessage(id, status, time, sender, content, longitude, latitude, eventId, receiver);
                break;
            case 9:
                ret = new InviteChatMessage(id, status, time, sender, content, longitude, latitude, eventId, receiver);
                break;
            default:
                ret = new ChatMessage2(id, status, time, sender, content, longitude, latitude, eventId, receiver);
                break;
        }

        return ret;
    }
}
