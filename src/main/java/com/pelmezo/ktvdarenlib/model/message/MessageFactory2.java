/*
 * Builds session-list entries (ChatMessage) from a type code between 1 and 9. One overload takes
 * the stored columns; the other creates a fresh entry from only an id, a type, a key and a
 * distance. validTypes lists the codes that both switches handle, and isValidType checks a code
 * against it. Any other code makes either overload return null.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.live.NullRoomMessage;
import com.pelmezo.ktvdarenlib.model.live.RoomLookupCommand;

public class MessageFactory2
{
    /**
     * This must list exactly the cases that both create methods handle. Adding a type means
     * updating this array and both switches.
     */
    public static final int[] validTypes = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    /**
     * Each constructor receives source as from, payload as to, extra as data and modifyTime as
     * time, in the constructors' own argument order. For the titled types 2, 6, 7 and 8, the from
     * argument becomes the title.
     */
    public static ChatMessage create(int messageId, int type, String from, String to, String source, String format, String content, String extra, String payload, double distance, int order, double modifyTime)
    {
        ChatMessage chatMessage = null;
        switch (type)
        {
            // For type 1 the "to" argument is the user chatted with. For types 2, 6, 7 and 8 the
            // "from" argument becomes the title instead.
            case 1:
                IMTextSession session = new IMTextSession(messageId, type, source, payload, distance, order, extra, modifyTime);
                session.setUserKey(to);
                chatMessage = session;
                break;
            case 2:
                Playlist p = new Playlist(messageId, type, source, payload, distance, order, extra, modifyTime);
                p.setTitle(from);
                chatMessage = p;
                break;
            case 3:
                // Text and link entries take no data argument, so extra is not passed to them.
                chatMessage = new TextMessage(messageId, type, source, payload, distance, order, modifyTime);
                break;
            case 4:
                chatMessage = new LinkMessage(messageId, type, source, payload, distance, order, modifyTime);
                break;
            case 5:
                // The FriendInvite constructor replaces source with its own fixed label.
                chatMessage = new FriendInvite(messageId, type, source, payload, distance, order, extra, modifyTime);
                break;
            case 6:
                FamilyMessage f = new FamilyMessage(messageId, type, source, payload, distance, order, extra, modifyTime);
                f.setTitle(from);
                chatMessage = f;
                break;
            case 7:
                RoomLookupCommand metaData = new RoomLookupCommand(messageId, type, source, payload, distance, order, extra, modifyTime);
                metaData.setTitle(from);
                chatMessage = metaData;
                break;
            case 8:
                NullRoomMessage nullRoom = new NullRoomMessage(messageId, type, source, payload, distance, order, extra, modifyTime);
                nullRoom.setTitle(from);
                chatMessage = nullRoom;
                break;
            case 9:
                // StepMessage likewise replaces source with a fixed label.
                chatMessage = new StepMessage(messageId, type, source, payload, distance,
                        order, extra, modifyTime);
                break;
        }
        return chatMessage;
    }

    /**
     * Creates an entry with a null from value for a session that has not yet been stored. Only the
     * user key or the title is set, and a code outside 1 to 9 gives null.
     */
    public static ChatMessage create(int messageId, int type, String from, String content, double distance)
    {
        ChatMessage chatMessage = null;
        switch (type)
        {
            case 1:
                // Unlike the full overload, type 1 takes its user from "content" rather than "to".
                IMTextSession session = new IMTextSession(messageId, type, null, distance);
                session.setUserKey(content);
                chatMessage = session;
                break;
            case 2:
                Playlist playlist = new Playlist(messageId, type, null, distance);
                playlist.setTitle(from);
                chatMessage = playlist;
                break;
            case 3:
                chatMessage = new TextMessage(messageId, type, distance);
                break;
            case 4:
                chatMessage = new LinkMessage(messageId, type, distance);
                break;
            case 5:
                chatMessage = new FriendInvite(messageId, type, null, distance);
                break;
            case 6:
                FamilyMessage family = new FamilyMessage(messageId, type, null, distance);
                family.setTitle(from);
                chatMessage = family;
                break;
            case 7:
                RoomLookupCommand metaData = new RoomLookupCommand(messageId, type, null, distance);
                metaData.setTitle(from);
                chatMessage = metaData;
                break;
            case 8:
                NullRoomMessage nullRoom = new NullRoomMessage(messageId, type, null, distance);
                nullRoom.setTitle(from);
                chatMessage = nullRoom;
                break;
            case 9:
                StepMessage stepMessage = new StepMessage(messageId, type, null,
                        distance);
                chatMessage = stepMessage;
                break;
        }
        return chatMessage;
    }

    /**
     * Scans the nine codes in order and stops at the first match.
     */
    public static boolean isValidType(int type)
    {
        boolean found = false;
        for (int i : validTypes)
        {
            if (i == type)
            {
                found = true;
                break;
            }
        }
        return found;
    }
}
