package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;

import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

/**
 * Base list item. Name changes recompute the pinyin search keys, and time changes recompute the
 * relative time text. equals compares id only.
 */
public abstract class ChatMessage implements Serializable {

	private int id;
	private String name;
	private String subtitle;
    private String shortPinyin;
	private String fullPinyin;
	private double time;
    private String timeText;
	private int order;
	private final int type;

	private double cacheTime;

	protected ChatMessage(final int msgId, final int msgType,
                          final String avatarUrl, final double value) {
		setId(msgId);
		// A virtual call during construction: subclass overrides run before their own constructors
		// finish.
		setAvatarUrl(avatarUrl);
		type = msgType;
		cacheTime = value;
	}

	protected ChatMessage(final int msgId, final int msgType,
                          final String senderCode, final String title, final double timestamp,
                          final int version, final String avatarUrl, final double value) {
		super();
		id = msgId;
		// Goes through setName so the pinyin fields stay in sync with the name.
		setName(senderCode);
		subtitle = title;
		setTime(timestamp);
		order = version;
		type = msgType;
		setAvatarUrl(avatarUrl);
		cacheTime = value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

    public String getDisplayName() {
        return name;
    }

	/**
	 * Both pinyin forms are always derived from the current name; assign the name only through
	 * this method.
	 */
	public void setName(String name) {
		this.name = name;
        fullPinyin = PinyinUtil.toPinyin(name);
        shortPinyin = PinyinUtil.toPinyinAbbr(name);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String title) {
		subtitle = title;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
		// A time of 0 means unset and gives an empty label. Other values are truncated to long
		// before formatting.
		if (time != 0) {
			timeText = MiscUtils.formatRelativeTime((long) time);
		} else {
            timeText = "";
        }
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getType() {
		return type;
	}

	@Override
    public boolean equals(final Object o) {
		// Equality is by id alone, so two messages with different content but the same id are
		// equal.
		return o != null && o instanceof ChatMessage
				&& ((ChatMessage) o).getId() == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

    public double getCacheTime() {
		return cacheTime;
	}

    public abstract boolean refresh(final Context context);

	/**
	 * Entries keep their picture in one of two ways: as an avatar URL (getAvatarUrl, setAvatarUrl,
	 * loadBitmap, ...) or as a cover composed from a JSON description (toJson, fromJson,
	 * loadCachedCover, ...). A subclass overrides one set; the other reaches it through the defaults
	 * below, so callers may use either.
	 */
	public boolean isLoaded() {
		return isCoverLoaded();
	}

	public boolean hasCachedBitmap(Context context) {
		return composeCover(context);
	}

	public Bitmap loadBitmap(Context context) {
		return loadCachedCover(context);
	}

	public boolean needsRefresh() {
		return isExpired();
	}

	public String toJson() {
		return null;
	}

	public void fromJson(String json) {
	}

	public Bitmap loadCachedCover(Context context) {
		return null;
	}

	public boolean composeCover(Context context) {
		return false;
	}

	public boolean isCoverLoaded() {
		return true;
	}

	public boolean isExpired() {
		return false;
	}

    public String getTimeText() {
        return timeText;
    }

    public String getAvatarUrl() {
        return toJson();
    }

    public void setAvatarUrl(String avatarUrl) {
        fromJson(avatarUrl);
    }

    public boolean isDisplayable() {
		return true;
	}

	/*
	 * The session list, the chat screens and the database name the fields of an entry in their own
	 * terms; these read the fields above. A session row (MySessions) keeps the type as msgform, the
	 * name as title, the subtitle as lastmsg, the time as lasttime, the order as unreadcount, the
	 * avatar URL or cover JSON as picture and the cache time as updatetime.
	 */

	public int getMsgForm() {
		return getType();
	}

	public int getChatForm() {
		return getType();
	}

	public int getChatType() {
		return getType();
	}

	public int getSessionType() {
		return getType();
	}


	public int getSessionId() {
		return getId();
	}

	public int getChatId() {
		return getId();
	}

	public int getGroupId() {
		return getId();
	}

	public String getTitle() {
		return getName();
	}

	public String getSessionName() {
		return getName();
	}

	public String getChatMode() {
		return getName();
	}

	public String getPeerId() {
		return getName();
	}

	/**
	 * The other side of the session (a user's code, a group's or family's number).
	 */
	public String getTargetId() {
		return getName();
	}

	public String getLastMsg() {
		return getSubtitle();
	}

	public void setLastMsg(String lastMsg) {
		setSubtitle(lastMsg);
	}

	public String getContent() {
		return getSubtitle();
	}

	public double getLastTime() {
		return getTime();
	}

	public void setLastTime(double lastTime) {
		setTime(lastTime);
	}

	public int getUnreadCount() {
		return getOrder();
	}

	public void setUnreadCount(int count) {
		setOrder(count);
	}

	/**
	 * Whether the entry's unread messages count toward the total shown for all chats.
	 */
	public boolean isUnreadCounted() {
		return true;
	}

	public String getPicture() {
		return getAvatarUrl();
	}

	public double getUpdateTime() {
		return getCacheTime();
	}

	public double getUpdatedAt() {
		return getCacheTime();
	}

	public Bitmap getIcon(Context context) {
		return loadBitmap(context);
	}

	public boolean isIconLoaded() {
		return isLoaded();
	}

	public boolean loadIcon(Context context) {
		return hasCachedBitmap(context);
	}

	public boolean needsUpdate() {
		return needsRefresh();
	}

	public boolean needsInfoUpdate() {
		return needsRefresh();
	}

	public boolean isInfoOutdated() {
		return needsRefresh();
	}

	public boolean needsSync() {
		return needsRefresh();
	}

	public boolean handle(Context context) {
		return refresh(context);
	}
}
