/*
 * Holds the fixed description of one share sheet entry: its channel, label, target platform, two
 * icon resources and a flag. Every field is set once in the constructor and is only read through
 * getters. ShareHelper.getPlatforms builds the standard list of these.
 */
package com.pelmezo.ktvdaren.util;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * One entry of the share sheet: the app's own feed, a social platform, or the system's share
 * chooser.
 */
public class ShareChannel {

	/**
	 * KTVDAREN and MORE_PLATFORM are the entries that getPlatforms builds with a null platform.
	 */
	public enum Channel {
		KTVDAREN, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, MORE_PLATFORM
	}

	private final Channel channel;
	private final String channelName;
	private final SHARE_MEDIA platform;
	/**
	 * Resource ids for the two icon states. getPlatforms passes the same id twice for entries with
	 * only one look.
	 */
	private final int onIconRes;
	private final int offIconRes;
	/**
	 * getPlatforms sets this only for SINA and TENCENT.
	 */
	private final boolean selected;

	/**
	 * @param selected true for a platform that posts through a bound account; its icon shows the off
	 *            state until the account is authorised.
	 */
	public ShareChannel(Channel channel, String channelName, SHARE_MEDIA platform, int onIconRes,
			int offIconRes, boolean selected) {
		this.channel = channel;
		this.channelName = channelName;
		this.platform = platform;
		this.onIconRes = onIconRes;
		this.offIconRes = offIconRes;
		this.selected = selected;
	}

	public Channel getChannel() {
		return channel;
	}

	public String getChannelName() {
		return channelName;
	}

	/** The social platform, or null for the app's own feed and the system chooser. */
	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public int getOnIconRes() {
		return onIconRes;
	}

	public int getOffIconRes() {
		return offIconRes;
	}

	public boolean isSelected() {
		return selected;
	}
}
