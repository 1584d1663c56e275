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

    public double getCacheTime() {
		return cacheTime;
	}

    public abstract boolean refresh(final Context context);

	public abstract boolean isLoaded();

	public abstract boolean hasCachedBitmap(Context context);

	public abstract Bitmap loadBitmap(Context context);

	public abstract boolean needsRefresh();

    public String getTimeText() {
        return timeText;
    }

    public String getAvatarUrl() {
        return null;
    }

    public void setAvatarUrl(String avatarUrl) {}

    public boolean isDisplayable() {
		return true;
	}

}
