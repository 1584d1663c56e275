/*
 * Holds process-wide state for the current live room in a single instance created on the first
 * getInstance call. That state is the room's MessageGroup, the selected room id, black and white
 * lists, the last room and session ids, and a static SDK reference. Members, online members,
 * title, owner and current user are all read from the group. setRoomInfo, setTitle, addMember and
 * deleteMember notify registered RoomObservers synchronously in registration order. getMember,
 * addMember, getMemberCount and getTitle need room info to have been set first.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.util.Log;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.Filter2;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.ArrayList;
import java.util.List;

public class LiveSession {

    public interface RoomObserver {

        public void onRoomChanged();

    }

    public static final String TAG = LiveSession.class.getSimpleName();

    private String roomId;
    private MessageGroup roomInfo;
    /**
     * addObserver keeps this list free of repeated references to the same observer.
     */
    private List<RoomObserver> observers = new ArrayList();

    private List<String> blacklist;
    private List<String> whitelist;

    private String lastRoomId;
    private String lastSessionId;

    private LiveSession() {
    }

    public void addObserver(RoomObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("observer must not be null");
        }
        // The duplicate check uses reference identity, not equals, so adding the same observer
        // twice leaves one entry.
        int count = this.observers.size();
        boolean uniq = true;
        for (int i = 0; i < count; ++i) {
            Object obj = this.observers.get(i);
            if (obj == observer) {
                uniq = false;
            }
        }
        if (uniq) {
            this.observers.add(observer);
        }
    }

    public void removeObserver(RoomObserver observer) {
        // Removal uses equals; removing an observer that was never added does nothing.
        this.observers.remove(observer);
    }

    public void clearObservers() {
        this.observers.clear();
    }

    /**
     * Observers run on the caller's thread, in the order they were added.
     */
    public void notifyObservers() {
        int count = this.observers.size();
        for (int i = 0; i < count; ++i) {
            RoomObserver observer = this.observers.get(i);
            observer.onRoomChanged();
        }
    }

    /**
     * Holder's static field is initialized the first time Holder is touched, which happens here,
     * so all callers share one LiveSession.
     */
    public static final LiveSession getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * This method is static and uses no session state. fetchGroupInfo fills the one-element array
     * and returns 0 on success. Any other return code gives null.
     */
    public static MessageGroup fetchRoomInfo(String joinedGroupId) {
        MessageGroup[] holder = new MessageGroup[1];
        ImClient instance = ImClient.getInstance();
        if (instance.fetchGroupInfo(joinedGroupId, holder, false) == 0) {
            return holder[0];
        }
        return null;
    }

    /**
     * A non-null group re-selects the stored roomId inside it. Observers are notified even when
     * the group is null.
     */
    public void setRoomInfo(MessageGroup currentMessageGroup) {
        Log.d(TAG, "set");
        this.roomInfo = currentMessageGroup;
        if (this.roomInfo != null) {
            updateRoomId(this.roomId);
        }
        notifyObservers();
    }

    public boolean hasRoomInfo() {
        return roomInfo != null;
    }

    /**
     * Throws if room info was never set (the message says the group entity has not been obtained).
     * Returns null rather than an empty list when there are no items; otherwise returns a new
     * ArrayList, so callers can change it without touching the group.
     */
    public List<UserSummary> getAllMembers() {
        if (roomInfo == null) {
            throw new IllegalArgumentException("还未获得群消息实体");
        }
        if ((roomInfo.getItems() == null) || roomInfo.getItems().size() == 0) {
            return null;
        }
        return new ArrayList(roomInfo.getItems());
    }

    public UserSummary getMember(String id) {
        return roomInfo.findItem(id);
    }

    /**
     * Same contract as getAllMembers, applied to the group's pending list.
     */
    public List<UserSummary> getOnlineMembers() {
        if (roomInfo == null) {
            throw new IllegalArgumentException("还未获得群消息实体");
        }
        if ((roomInfo.getPending() == null) || roomInfo.getPending().size() == 0) {
            return null;
        }
        return new ArrayList(roomInfo.getPending());
    }

    /**
     * Observers are notified only when addPending reports the member was added.
     */
    public boolean addMember(UserSummary newMember) {
        boolean added = roomInfo.addPending(newMember);
        if (added) {
            notifyObservers();
        }
        return added;
    }

    /**
     * A null target returns false before roomInfo is touched, so that case works even without room
     * info.
     */
    public boolean deleteMember(UserSummary target) {
        boolean removed = false;
        if (target == null) {
            return false;
        }
        removed = roomInfo.removePending(target);
        if (removed) {
            notifyObservers();
        }
        return removed;
    }

    /**
     * Works on the group passed in, not on roomInfo. It loops itemCount() times over getItems(),
     * so the two must agree in size.
     */
    public boolean containsUser(MessageGroup current, String id) {
        List<UserSummary> users = current.getItems();
        int count = current.itemCount();
        for (int i = 0; i < count; ++i) {
            if (users.get(i).getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null id gives false without needing room info.
     */
    public boolean hasMemberId(String id) {
        if (id == null) {
            return false;
        }
        return roomInfo.hasPending(id);
    }

    public boolean containsMemberId(String id) {
        return roomInfo.isSelectedKey(id);
    }

    public void setTitle(String title) {
        if (roomInfo != null) {
            roomInfo.setTitle(title);
        }
        notifyObservers();
    }

    /**
     * Without room info, the id is neither stored nor selected, so a later setRoomInfo re-selects
     * the previous roomId.
     */
    public void updateRoomId(String newRoomId) {
        if (roomInfo != null) {
            this.roomId = newRoomId;
            roomInfo.selectItem(this.roomId);
        }
    }

    public int getMemberCount() {
        return roomInfo.itemCount();
    }

    /**
     * The pending and item lists inside the group are emptied before the group is dropped, so
     * anyone holding those same list objects sees them empty. Copies returned earlier by
     * getAllMembers are unaffected. Observers are not notified, and lastRoomId and lastSessionId
     * are kept.
     */
    public void clearRoom() {
        Log.d(TAG, "clear");
        if (roomInfo != null) {
            List<UserSummary> pending = roomInfo.getPending();
            List<UserSummary> items = roomInfo.getItems();
            if (pending != null) {
                pending.clear();
            }
            if (items != null) {
                items.clear();
            }
            roomInfo = null;
        }
        whitelist = null;
        blacklist = null;
    }

    public String getTitle() {
        return roomInfo.getTitle();
    }

    /**
     * The owner is the group's selected item, which updateRoomId sets; null without room info.
     */
    public UserSummary getOwner() {
        if (roomInfo == null) {
            return null;
        }
        return roomInfo.getSelected();
    }

    public UserSummary getCurrentUser() {
        if (roomInfo != null) {
            return roomInfo.findActiveItem();
        }
        return null;
    }

    static class Holder {

        static LiveSession INSTANCE = new LiveSession();

    }

    /**
     * This reference is static, so it outlives clearRoom.
     */
    private static Filter2 appInstance;

    public void setBlacklist(List<String> blacklist) {
        this.blacklist = blacklist;
    }

    public List<String> getBlacklist() {
        return blacklist;
    }

    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    public List<String> getWhitelist() {
        return whitelist;
    }

    public void setLastRoomId(String lastRoomId) {
        Log.d(TAG, "lastRoomid = " + lastRoomId);
        this.lastRoomId = lastRoomId;
    }

    public String getLastRoomId() {
        return lastRoomId;
    }

    public void setLastSessionId(String sessionId) {
        Log.d(TAG, "lastsessionid = " + sessionId);
        this.lastSessionId = sessionId;
    }

    public String getLastSessionId() {
        return lastSessionId;
    }

    public static void setSdk(Filter2 sdk) {
        appInstance = sdk;
    }

    public static Filter2 getSdk() {
        return appInstance;
    }

}
