package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.Option;
import com.pelmezo.ktvdarenlib.model.OptionProvider;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatMessage2 implements OptionProvider, Owned, Serializable {

	private int kind = 1;
	private int mode;
	private int msgType = 1;
	private String subtitle;
	private String title;
	private String text;
	private String body;
	private double score;
	private double distance;
	private String avatar;
	private ImageSource user;
	private String extraInfo;
	private int sendState = 0;
	private boolean sending;
	
	
	public ChatMessage2() {
	}
	
	/**
	 * Constructor arguments are stored crosswise: body goes to text, query to subtitle and json to
	 * body, so getBody returns the JSON argument.
	 */
	public ChatMessage2(int mode, int msgType, String title, String body,
			String query, double distance, double score, String json,
			int sendState) {
		setMode(mode);
		setMsgType(msgType);
		setTitle(title);
		setText(body);
		setSubtitle(query);
		setDistance(distance);
		setScore(score);
		setBody(json);
		setSendState(sendState);
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
	
	public int getKind() {
		return kind;
	}

	/**
	 * The kind of message, which picks its factory and its session: 1 chat, 2 social, 3 user, 4
	 * share, 5 live room. Subclasses of a fixed kind return it; a plain message reports its kind.
	 */
	public int getOrder() {
		return kind;
	}
	
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	public void setBody(String body) {
		this.body = body;
	}
	
	public String getBody() {
		return body;
	}

	public void setScore(double score) {
		this.score = score;
	}
	
	public double getScore() {
		return score;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public ImageSource getUser() {
		return user;
	}

	public void setUser(ImageSource user) {
		this.user = user;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	/**
	 * A null user leaves the owner fields unchanged. The nickname lands in avatar and the avatar
	 * image in user, and getAvatarUrl returns the nickname.
	 */
	@Override
	public void setOwner(ChatUser user) {
		if (user != null) {
			setAvatar(user.getNickname());
			setUser(user.getAvatar());
			setExtraInfo(user.getSignature());
		}
	}

	@Override
	public String getOwnerName() {
		return getText();
	}

	@Override
	public ImageSource getOwnerAvatar() {
		return getUser();
	}

	public String getAvatarUrl() {
		return getAvatar();
	}

	public double getDistance() {
		return distance;
	}
	
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	/**
	 * The double distance is truncated to a long before being formatted as relative time.
	 */
	public String getDistanceText() {
		return MiscUtils.formatRelativeTime((long) distance);
	}

	/**
	 * Types other than 1, 2 and 3 preview as an empty string; types 1 and 2 show the stored body,
	 * which can be null.
	 */
	public String getPreview() {
		String sentence = "";
		switch (msgType) {
		case 1:
			sentence = getBody();
			break;
		case 2:
			sentence = getBody();
			break;
		case 3:
			sentence = "[@ 消息]";
			break;
		}
		
		return sentence;
	}
	
	/**
	 * Brings the message up to date (uploads its files, applies a command it carries); true when it
	 * is done. A plain message has nothing to do.
	 */
	public boolean refresh(Context context) {
		return true;
	}

	public boolean isDeletable(Context context) {
		return true;
	}
	
	public boolean isCopyable(Context context) {
		return true;
	}
	
	@Override
	public List<Option> getLabel() {
		List<Option> list = new ArrayList<Option>();
		
		list.add(new Option(0, "删除"));

		// option ids follow their position in the list
		int code = 2;
		int sendState = getSendState();
		if (isSending()) {
			if (sendState == 0) {
				list.add(new Option(1, "取消发送"));
			}
			else if (sendState == 2) {
				list.add(new Option(1, "重新发送"));
			}
			else {
				code = 1;
			}
		}
		else {
			code = 1;
		}
		
		
		// Only types 1 and 3 get a copy option, whatever isCopyable returns.
		switch (getMsgType()) {
		case 1:
			list.add(new Option(code, "复制"));
			break;
		case 3:
			list.add(new Option(code, "复制"));
			break;
		}
		
		
		return list;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public boolean isLiveRoom() {
		return kind == 5;
	}

	/*
	 * The chat client and screens name the fields in the terms of the wire format: a received
	 * message (RecvResponse) keeps its id as mode, the group as title, the sender as text, the
	 * receiver as subtitle, the time in milliseconds as distance and the message itself as body.
	 */

	public int getId() {
		return getMode();
	}

	public String getGroupId() {
		return getTitle();
	}

	public String getFromId() {
		return getText();
	}

	public String getSenderId() {
		return getText();
	}

	public String getToId() {
		return getSubtitle();
	}

	public String getMsg() {
		return getBody();
	}

	public String getContent() {
		return getBody();
	}

	/**
	 * The message time in seconds, as the server sends and takes it.
	 */
	public int getTime() {
		return (int) (distance / 1000);
	}

	/**
	 * The message time in milliseconds.
	 */
	public long getTimestamp() {
		return (long) distance;
	}

	/**
	 * Whether the message belongs to a live room (kind 5).
	 */
	public boolean isLiveMessage() {
		return getOrder() == 5;
	}

	/**
	 * The sender's nickname, which setOwner keeps as the avatar text.
	 */
	public String getNickName() {
		return getAvatar();
	}
}
