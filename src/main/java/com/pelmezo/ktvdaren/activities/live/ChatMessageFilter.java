/*
 * Decides which chat messages to let through for one room by checking them against a list of
 * blocked ids that can change at run time. The IM service finds this filter by a tag built from
 * the room id. addBlockedId and removeBlockedId change the list, and accept and containsBlockedId
 * read it. All four lock on the filter instance, so threads that add, remove and filter at once
 * see a consistent list. The list is created on the first add and stays allocated after it
 * empties.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdarenlib.model.live.WhisperMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatMessageFilter implements IMService.ChatFilter {
    /**
     * roomId is matched against a whisper's group id or another message's title in accept; tag is
     * fixed at construction as buildTag(roomId).
     */
    private String roomId, tag;
    /**
     * Null until the first successful add; it never holds null or duplicate entries because
     * addBlockedId rejects both.
     */
    private List<String> blockedIds;

    public ChatMessageFilter(String id) {
        this.roomId = id;
        this.tag = buildTag(id);
    }

    /**
     * Ignores null, returns early if the id is already present (a linear scan), and otherwise
     * appends, creating the list on first use.
     */
    public void addBlockedId(String id) {
        if (id == null) {
            return;
        }
        synchronized (this) {
            if (blockedIds != null) {
                for (String eacId : blockedIds) {
                    if (eacId.equals(id)) {
                        return;
                    }
                }
                blockedIds.add(id);
            } else {
                blockedIds = new ArrayList<>();
                blockedIds.add(id);
            }
        }
    }

    /**
     * Removes only the first match and stops, which is enough because adds never store a
     * duplicate; a null id or an absent list does nothing.
     */
    public void removeBlockedId(String id) {
        if (id == null) {
            return;
        }
        synchronized (this) {
            if (blockedIds != null) {
                for (Iterator<String> iter = blockedIds.iterator(); iter.hasNext();) {
                    String bid = iter.next();
                    if (bid.equals(id)) {
                        iter.remove();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the same string that buildTag(roomId) builds, so a caller holding only the room id
     * can compute the key of this filter.
     */
    @Override
    public String getKey() {
        return tag;
    }

    /**
     * A null message is rejected, and with no blocked ids every other message passes. Messages
     * with order 2 pass, as do whispers whose group id differs from roomId and non-whispers whose
     * title differs from roomId. Only the rest are checked, and they are rejected when their text
     * equals a blocked id. Example: with blocked ["u1"], a non-whisper titled roomId with text
     * "u1" returns false, but the same message with another title returns true.
     */
    @Override
    public boolean accept(ChatMessage2 msg) {
        if (msg == null) {
            return false;
        }
        synchronized (this) {
            if (blockedIds == null || blockedIds.size() == 0) {
                return true;
            }
            if (msg.getOrder() == 2) {
                return true;
            } else if (msg instanceof WhisperMessage) {
                if (!roomId.equals(((WhisperMessage) msg).getGroupId())) {
                    return true;
                }
            } else {
                if (!roomId.equals(msg.getTitle())) {
                    return true;
                }
            }
            for (String blocked : blockedIds) {
                if (blocked.equals(msg.getText())) {
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * Null input or a list that was never created gives false; otherwise it does a linear scan for
     * an exact match.
     */
    public boolean containsBlockedId(String id) {
        if (id == null) {
            return false;
        }
        synchronized (this) {
            if (blockedIds == null) {
                return false;
            }
            for (String blocked : blockedIds) {
                if (blocked.equals(id)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Example: id "r9" gives "ChatMessageFilter#r9".
     */
    public static String buildTag(String id) {
        return ChatMessageFilter.class.getSimpleName() + "#" + id;
    }
}
