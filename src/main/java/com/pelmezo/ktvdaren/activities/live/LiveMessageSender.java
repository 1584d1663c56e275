/*
 * Builds the signalling messages sent inside a live room and sends them. Member actions become
 * RoomActionMessage objects (factory type 3), keyed by an action type. Room setting changes become
 * RoomSettingsCommand objects (factory type 4). Most public senders end in dispatchChatMessage,
 * which stores any attached text locally, marks it read and broadcasts ACTION_CHATS_UPDATE before
 * the network send. sendSignalType3WithName sends straight through ImClient instead. Each sender
 * returns false when the message cannot be built.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.live.RoomActionMessage;
import com.pelmezo.ktvdarenlib.model.live.RoomSettingsCommand;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;

import java.util.Calendar;

/**
 * 房间内发送信令
 */
public class LiveMessageSender {
    /**
     * Null is ignored. The attached ChatMessage2 is stored only if its title is non-empty, and it
     * is stamped with the current time before the insert. The returned row id becomes its mode and
     * is marked read. The tmpId array is filled by insertMessageWithIds and broadcast as
     * "chatIds". The refresh and the ImClient send happen in every non-null case, with or without
     * the local copy.
     */
    private static void dispatchChatMessage(Context context, SocialMessage msg) {
        if (msg == null) {
            return;
        }
        ChatMessage2 txtMsg = msg.getIcon();
        if (txtMsg != null && txtMsg.getTitle() != null && !"".equals(txtMsg.getTitle())) {
            int[] tmpId = new int[1];
            txtMsg.setDistance(Calendar.getInstance().getTimeInMillis());
            int msgId = IMDatabaseHelper.insertMessageWithIds(context, txtMsg, tmpId);
            txtMsg.setMode(msgId);
            IMDatabaseHelper.markMessageRead(context, msgId, 1);
            Intent intent = new Intent(IMService.ACTION_CHATS_UPDATE);
            intent.putExtra("chatIds", tmpId);
            context.sendBroadcast(intent);
        }
        msg.refresh(context);
        ImClient.getInstance().sendMessage(msg, context);
    }

    /**
     * The sender is always the current user's encrypted id, while userId names the member the
     * action is about, so the two can differ. For example, sendSignalType3 reports another member.
     * giftUserId goes into extraInfo2 for every type. url becomes the song title only for type 4,
     * and the flower and gift counts are set only for type 6.
     */
    private static RoomActionMessage buildLiveMessage(Context context, int type, String playId, String userId, String userNick, boolean isCreator, boolean isAdmin, String url, int flowerCount, int giftCount, String giftUserId) {
        RoomActionMessage msg = (RoomActionMessage) MessageFactory3.create(2, 0, 3, playId, ImClient.getInstance().getCurrentEncryptUserId(context), null, 0, 0, null, 0);
        msg.setUserId(userId);
        msg.setNickname(userNick);
        msg.setAdmin(isAdmin);
        msg.setCreator(isCreator);
        msg.setActionType(type);
        msg.setRoomId(playId);
        msg.setExtraInfo2(giftUserId);
        if (type == 4) {
            msg.setSongTitle(url);
        }
        if (type == 6) {
            msg.setFlowerCount(flowerCount);
            msg.setGiftCount(giftCount);
        }
        return msg;
    }

    /**
     * Returns null when the current encrypted user id or the nickname is null or empty, for
     * example a logged-in user with no nickname. The caller then returns false and sends nothing.
     */
    private static RoomActionMessage buildMessageForUser(Context context, int type, String playId, boolean isCreator, boolean isAdmin, String url, int flowerCount, int giftCount, String giftUserId) {
        String userId = ImClient.getInstance().getCurrentEncryptUserId(context);
        if (userId == null || "".equals(userId)) {
            return null;
        }
        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(context);
        String userNick = (user == null ? null : user.getUsernick());
        if (userNick == null || "".equals(userNick)) {
            return null;
        }
        return buildLiveMessage(context, type, playId, userId, userNick, isCreator, isAdmin, url, flowerCount,giftCount, giftUserId);
    }

    private static boolean sendMessageForUser(Context context, int type, String playId, boolean isCreator, boolean isAdmin, String url, int flowerCount, int giftCount, String extra) {
        RoomActionMessage msg = buildMessageForUser(context, type, playId, isCreator, isAdmin, url, flowerCount,giftCount, extra);
        if (msg == null) {
            return false;
        }
        dispatchChatMessage(context, msg);
        return true;
    }

    /**
     * Unlike sendMessageForUser, this path does not check the user id or nickname for emptiness.
     */
    private static boolean sendLiveMessage(Context context, int type, String playId, String userId, String userNick, boolean isCreator, boolean isAdmin, String url, int flowerCount, int giftCount, String giftUserId) {
        RoomActionMessage msg = buildLiveMessage(context, type, playId, userId, userNick, isCreator, isAdmin, url, flowerCount,giftCount, giftUserId);
        if (msg == null) {
            return false;
        }
        dispatchChatMessage(context, msg);
        return true;
    }

    /**
     * isCreator is always false and url goes into the extraInfo2 slot. The target user is put in
     * the subtitle. The message is sent through ImClient without the refresh, the local store or
     * the broadcast that dispatchChatMessage does.
     */
    private static boolean sendMessageWithTarget(Context context, int type, String playId, String userId, String targetUserId, String userNick, boolean isAdmin, String url) {
        RoomActionMessage msg = buildLiveMessage(context, type, playId, userId, userNick, false, isAdmin, null, 0, 0, url);
        if (msg == null) {
            return false;
        }
        msg.setSubtitle(targetUserId);
        ImClient.getInstance().sendMessage(msg, context);
        return true;
    }

    public static boolean sendSignalType1(Context context, String playId, boolean isCreator, boolean isAdmin, String url) {
        return sendMessageForUser(context, 1, playId, isCreator, isAdmin, null, 0, 0, url);
    }

    /**
     * Type 2 reads the current user itself but sends through sendLiveMessage. This path does not
     * check the user id or nickname, so either may be null.
     */
    public static boolean sendSignalType2(Context context, String playId, boolean isCreator, boolean isAdmin, String url) {
        String userId = ImClient.getInstance().getCurrentEncryptUserId(context);
        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(context);
        return sendLiveMessage(context, 2, playId, userId, user == null ? null : user.getUsernick(), isCreator, isAdmin, null, 0, 0, url);
    }

    /**
     * targetUserId fills the url slot and becomes the song title, and url goes into extraInfo2;
     * type 5 passes the same arguments but only type 4 sets a song title.
     */
    public static boolean sendSignalType4(Context context, String playId, boolean isCreator, boolean isAdmin, String targetUserId, String url) {
        return sendMessageForUser(context, 4, playId, isCreator, isAdmin, targetUserId, 0, 0, url);
    }

    public static boolean sendSignalType5(Context context, String playId, boolean isCreator, boolean isAdmin, String targetUserId, String url) {
        return sendMessageForUser(context, 5, playId, isCreator, isAdmin, targetUserId, 0, 0, url);
    }

    /**
     * Type 6 is the only sender that sets flower and gift counts; giftUserId goes into extraInfo2.
     */
    public static boolean sendSignalType6(Context context, String playId, boolean isCreator, boolean isAdmin, int flowerCount,int giftCount,String giftUserId) {
        return sendMessageForUser(context, 6, playId, isCreator, isAdmin, null, flowerCount, giftCount,giftUserId);
    }

    public static boolean sendSignalType7(Context context, String playId, boolean isCreator, boolean isAdmin, String url) {
        return sendMessageForUser(context, 7, playId, isCreator, isAdmin, null, 0, 0, url);
    }

    /**
     * This overload always sends isCreator as false.
     */
    public static boolean sendSignalType3(Context context, String playId, String userId, String userNick, boolean isAdmin, String url) {
        return sendLiveMessage(context, 3, playId, userId, userNick, false, isAdmin, null, 0, 0, url);
    }

    /** As sendSignalType3, for a kicked member who may be the room's creator. */
    public static boolean sendSignalType3(Context context, String playId, String userId, String userNick, boolean isCreator, boolean isAdmin, String url) {
        return sendLiveMessage(context, 3, playId, userId, userNick, isCreator, isAdmin, null, 0, 0, url);
    }

    public static boolean sendSignalType3WithName(Context context, String playId, String userId, String targetUserId, String userNick, boolean isAdmin, String url) {
        return sendMessageWithTarget(context, 3, playId, userId, targetUserId, userNick, isAdmin, url);
    }

    /**
     * Types 12, 8, 9 and 10 take the subject user and nickname from the caller, not from the
     * current account.
     */
    public static boolean sendSignalType12(Context context, String playId, String userId, String userNick, boolean isAdmin, String url) {
        return sendLiveMessage(context, 12, playId, userId, userNick, false, isAdmin, null, 0, 0, url);
    }

    public static boolean sendSignalType8(Context context, String playId, String userId, String userNick, boolean isCreator, boolean isAdmin, String url) {
        return sendLiveMessage(context, 8, playId, userId, userNick, isCreator, isAdmin, null, 0, 0, url);
    }

    public static boolean sendSignalType9(Context context, String playId, String userId, String userNick, boolean isCreator, boolean isAdmin, String url) {
        return sendLiveMessage(context, 9, playId, userId, userNick, isCreator, isAdmin, null, 0, 0, url);
    }

    public static boolean sendSignalType10(Context context, String playId, String userId, String userNick, boolean isCreator, boolean isAdmin, String url) {
        return sendLiveMessage(context, 10, playId, userId, userNick, isCreator, isAdmin, null, 0, 0, url);
    }

    /**
     * Returns null for a type outside 1 to 6 or when there is no current user id; unlike
     * buildMessageForUser, an empty id is not rejected. Only the field for the given type is set,
     * and the other arguments are ignored. No public method in this class passes type 3.
     */
    private static RoomSettingsCommand createTypedSignal(Context context, String playId, int type, String newTitle, String newBulletin, String ringModel, int pushCount, int frequency, int pwd) {
        if (type > 6 || type < 1) {
            return null;
        }
        String userId = ImClient.getInstance().getCurrentEncryptUserId(context);
        if (userId == null) {
            return null;
        }
        RoomSettingsCommand msg = (RoomSettingsCommand) MessageFactory3.create(2, 0, 4, playId, userId, null, 0, 0, null, 0);
        msg.setSettingType(type);
        switch (type) {
            case 1:
                msg.setRoomTitle(newTitle);
                break;
            case 2:
                msg.setBulletin(newBulletin);
                break;
            case 3:
                msg.setRoomImg(ringModel);
                break;
            case 4:
                msg.setMicMode(pushCount);
                break;
            case 5:
                msg.setMsgFrequent(frequency);
                break;
            case 6:
                msg.setPassword(pwd);
                break;
            default:
                return null;
        }
        return msg;
    }

    /**
     * Like the action senders, a successful build goes through dispatchChatMessage.
     */
    private static boolean sendTypedSignal(Context context, String playId, int type, String newTitle, String newBulletin, String ringModel, int pushCount, int frequency, int pwd) {
        RoomSettingsCommand msg = createTypedSignal(context, playId, type, newTitle, newBulletin, ringModel, pushCount, frequency, pwd);
        if (msg == null) {
            return false;
        }
        dispatchChatMessage(context, msg);
        return true;
    }

    /**
     * Each public setting sender fixes the type and passes only its own value; the other slots are
     * null or 0.
     */
    public static boolean sendSignalNameType1(Context context, String playId, String newTitle) {
        return sendTypedSignal(context, playId, 1, newTitle, null, null, 0, 0, 0);
    }
    public static boolean sendSignalNameType2(Context context, String playId, String newBulletin) {
        return sendTypedSignal(context, playId, 2, null, newBulletin, null, 0, 0, 0);
    }
    public static boolean sendSignalIntType4(Context context, String playId, int pushCount) {
        return sendTypedSignal(context, playId, 4, null, null, null, pushCount, 0, 0);
    }
    public static boolean sendSignalIntType5(Context context, String playId, int frequency) {
        return sendTypedSignal(context, playId, 5, null, null, null, 0, frequency, 0);
    }
    public static boolean sendSignalIntType6(Context context, String playId, int pwd) {
        return sendTypedSignal(context, playId, 6, null, null, null, 0, 0, pwd);
    }
}
