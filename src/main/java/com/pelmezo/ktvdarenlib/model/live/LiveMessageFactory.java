/*
 * Chooses how a raw live-room message is turned into a ChatMessage2.
 */
package com.pelmezo.ktvdarenlib.model.live;

import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.ItemFactory;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class LiveMessageFactory {

    public static ChatMessage2 create(int action, int kind, String groupId, String userId, String title,
            double distance, double score, String image, int sendState) {
        ChatMessage2 message;
        // A null or empty group id marks a possible whisper. parseWhisper is tried first, and any
        // failure falls back to the generic ItemFactory path.
        if (groupId == null || "".equals(groupId)) {
            try {
                message = WhisperMessage.parseWhisper(5, action, kind, groupId, userId, title,
                        distance, score, image, sendState);
            } catch (WhisperMessage.NotWhisperException ex) {
                // A non-whisper payload is an expected outcome, so it is only logged, while other
                // exceptions get a stack trace; both then build the generic item.
                Logger2.log(LiveMessageFactory.class.getSimpleName(), ex.getMessage());
                message = ItemFactory.create(action, kind, groupId, userId, title, distance, score, image, sendState);
                // Every message built through ItemFactory is forced to kind 5, whatever kind was
                // passed in.
                message.setKind(5);
            } catch (Exception ex) {
                ex.printStackTrace();
                message = ItemFactory.create(action, kind, groupId, userId, title, distance, score, image, sendState);
                message.setKind(5);
            }
        } else {
            message = ItemFactory.create(action, kind, groupId, userId, title, distance, score, image, sendState);
            message.setKind(5);
        }
        return message;
    }
}
