/*
 * A serializable bean for one song entry. Its getters and setters map one to one onto the fields,
 * two alias getters read existing fields under other names, and several fields can be set but
 * never read here.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A song of the song search (tagMusicbyMusicName). The handler fills it under names that do not follow the
 * tags: UserId is level, UserNick label, MusicId weight, MusicName hint, ListenCount minAge, FlowerCount
 * maxAge, IsChorus enabled, ChorusNick remoteKey, ...
 */
public class ChannelInfo2 implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int level;
	private String label;
	private int weight;
	private String hint;
	private int minAge;
	private int maxAge;
	/**
	 * retryCount, groupName, timeoutSec, headerImage, detailIcon and homeIcon have setters but no
	 * getters in this class.
	 */
	private int retryCount;
	private ImageSource listIcon;
	private int orderNo;
	private int groupId;
	private String groupName;
	private int timeoutSec;
	private int delay;
	private String remoteKey;
	private ImageSource footerImage;
	private ImageSource headerImage;
	private boolean enabled;
	private ImageSource thumbIcon;
	private ImageSource badgeIcon;
	private ImageSource detailIcon;
	private ImageSource homeIcon;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getMinAge() {
		return minAge;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public ImageSource getListIcon() {
		return listIcon;
	}

	public void setListIcon(ImageSource listIcon) {
		this.listIcon = listIcon;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setTimeoutSec(int timeoutSec) {
		this.timeoutSec = timeoutSec;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getRemoteKey() {
		return remoteKey;
	}

	public void setRemoteKey(String remoteKey) {
		this.remoteKey = remoteKey;
	}

	public ImageSource getFooterImage() {
		return footerImage;
	}

	public void setFooterImage(ImageSource footerImage) {
		this.footerImage = footerImage;
	}

	public void setHeaderImage(ImageSource headerImage) {
		this.headerImage = headerImage;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ImageSource getThumbIcon() {
		return thumbIcon;
	}

	public void setThumbIcon(ImageSource thumbIcon) {
		this.thumbIcon = thumbIcon;
	}

	public ImageSource getBadgeIcon() {
		return badgeIcon;
	}

	public void setBadgeIcon(ImageSource badgeIcon) {
		this.badgeIcon = badgeIcon;
	}

	public void setDetailIcon(ImageSource detailIcon) {
		this.detailIcon = detailIcon;
	}

	public void setHomeIcon(ImageSource homeIcon) {
		this.homeIcon = homeIcon;
	}

	/**
	 * Alias of getHint, so setHint changes the title too.
	 */
	public String getTitle() {
		return hint;
	}

	/**
	 * Reads the same enabled field as isEnabled, so setEnabled(true) also makes this true.
	 */
	public boolean isBlurred() {
		return enabled;
	}

}
