/*
 * Models a chat user that can be written to a JSONObject and read back. toJson stores only the
 * user number, circle id, nickname, signature and avatar, so fans, follows, pinyin, states, add
 * time and distance are lost in a round trip. getInitial derives a section letter from the pinyin
 * when none was set, and getKey gives the row tag, preferring the circle id.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the chat and friend lists know them: the user number, the circle id (the user's
 * account code in the chat service), nickname, avatar, signature, the follow relation (fans and follows are
 * 1 when set, 0 when not, -1 when unknown) and the pinyin keys of the nickname for search and indexing.
 */
public class ChatUser extends NamedBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * fromJson relies on these defaults: the JSON carries no fans or follows, so a user read from
	 * it keeps both at -1.
	 */
	public ChatUser() {
		fans = -1;
		follows = -1;
	}

	/**
	 * Reads a user written by toJson; a null object or one without a user number or circle id gives null.
	 */
	public static ChatUser fromJson(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		ChatUser user = new ChatUser();
		// optInt gives 0 for a missing or non-numeric field, so 0 counts as no user number.
		user.userId = obj.optInt("userid");
		// With the null fallback, a missing "no" leaves circleId null instead of an empty string.
		user.circleId = obj.optString("no", null);
		// At least one id is needed: {"name":"x"} gives null, while {"userid":5} gives a user with
		// an empty nickname and an empty signature.
		if (user.userId == 0 && user.circleId == null) {
			return null;
		}
		user.nickname = obj.optString("name", "");
		user.signature = obj.optString("signature", "");
		String head = obj.optString("head", null);
		// An empty head string leaves avatar null instead of being parsed.
		if (head != null && head.length() > 0) {
			user.avatar = ImageSource.parse(head);
		}
		return user;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", userId);
			// org.json's put with a null value removes the key, so a null circle id or nickname is
			// left out; fromJson then reads it back as a null circle id or an empty nickname.
			obj.put("no", circleId);
			obj.put("name", nickname);
			obj.put("signature", signature);
			if (avatar != null) {
				obj.put("head", avatar.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private int userId;
	private String circleId;
	private String nickname;
	private ImageSource avatar;
	private String signature;
	private int fans;
	private int follows;
	private String fullPinyin;
	private String shortPinyin;
	private String initial;
	private String addTime;
	private int attentionState;
	private int friendState;
	private double distance;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public ImageSource getAvatar() {
		return avatar;
	}

	public void setAvatar(ImageSource avatar) {
		this.avatar = avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getFollows() {
		return follows;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public String getFullPinyin() {
		return fullPinyin;
	}

	public void setFullPinyin(String fullPinyin) {
		this.fullPinyin = fullPinyin;
	}

	public String getShortPinyin() {
		return shortPinyin;
	}

	public void setShortPinyin(String shortPinyin) {
		this.shortPinyin = shortPinyin;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setAttentionState(int attentionState) {
		this.attentionState = attentionState;
	}

	public void setFriendState(int friendState) {
		this.friendState = friendState;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * The initial letter of the nickname's pinyin, "#" when it does not start with a letter.
	 */
	@Override
	public String getInitial() {
		// An initial that was set wins. Otherwise fullPinyin "zhang" gives "Z", while "1abc" or an
		// empty pinyin gives "#".
		if (initial == null || initial.length() == 0) {
			String pinyin = fullPinyin;
			if (pinyin == null || pinyin.length() == 0) {
				return "#";
			}
			char c = Character.toUpperCase(pinyin.charAt(0));
			return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
		}
		return initial;
	}

	/**
	 * getLetter, getNickName and getImageSource are aliases of getInitial, getNickname and
	 * getAvatar.
	 */
	public String getLetter() {
		return getInitial();
	}

	public String getNickName() {
		return nickname;
	}

	public ImageSource getImageSource() {
		return avatar;
	}

	/**
	 * The key a list row is tagged with: the circle id, or the user number when there is none.
	 */
	public String getKey() {
		// Example: a null circleId with userId 42 gives "42".
		return circleId != null ? circleId : String.valueOf(userId);
	}

	/**
	 * A stored record is usable when it holds the user's nickname; a record saved before the user's
	 * details arrived is not.
	 */
	public boolean isUsable() {
		// fromJson fills a missing name with "", so a user read that way is not usable.
		return nickname != null && nickname.length() > 0;
	}

}
