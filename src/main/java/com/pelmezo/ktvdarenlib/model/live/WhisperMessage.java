/*
 * Wraps an ordinary chat message as a whisper tied to a group id. parseWhisper reads a body of the
 * form {whisper: 1, gid, msg} and builds the inner message from msg through MessageFactory3.
 * getBody writes the same shape back around the inner message's body. The getters and setters
 * overridden here forward to the inner message, so the wrapper's own state is just the group id
 * and the inner reference.
 */
package com.pelmezo.ktvdarenlib.model.live;

import android.content.Context;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;

import org.json.JSONException;
import org.json.JSONObject;

public class WhisperMessage extends ChatMessage2 {
	private ChatMessage2 inner;
	private String groupId;
	
	/**
	 * A body that is null, empty, not valid JSON, or without whisper equal to 1 raises
	 * NotWhisperException, which lets callers fall back to treating it as an ordinary message. The
	 * inner message gets a null title in place of the title argument; the other arguments pass
	 * through unchanged. Example: the body {"whisper":1,"gid":"g1","msg":"hi"} yields groupId
	 * "g1", and the factory is given "hi" as its body.
	 */
	public static WhisperMessage parseWhisper(int kind, int mode, int msgType, String title, String text, String subtitle, double score, double distance, String body, int sendState) throws NotWhisperException {
		if (body == null || "".equals(body)) {
			throw new NotWhisperException();
		}
		
		try {
			JSONObject json = new JSONObject(body);
			// whisper defaults to 0 when absent, so a body without the key is not a whisper.
			boolean ifWisper = json.optInt("whisper", 0) == 1;
			if (!ifWisper) {
				throw new NotWhisperException();
			} else {
				String gid = json.optString("gid");
				if (gid == null) {
					throw new NotWhisperException();
				} else {
					String m = json.optString("msg");
					if (m == null) {
						throw new NotWhisperException();
					} else {
						ChatMessage2 inner = MessageFactory3.create(kind, mode, msgType, null, text, subtitle, score, distance, m, sendState);
						WhisperMessage result = new WhisperMessage();
						result.groupId = gid;
						result.inner = inner;
						return result;
					}
				}
			}
		} catch (JSONException e) {
			throw new NotWhisperException();
		}
	}
	
	/**
	 * Leaves inner null. The forwarding methods dereference inner, so it must be set, as
	 * parseWhisper does, before any of them is called.
	 */
	public WhisperMessage() {
		
	}
	
	public WhisperMessage(ChatMessage2 inner, String groupId) {
		this.inner = inner;
		this.groupId = groupId;
	}
	
	public ChatMessage2 getInner() {
		return inner;
	}
	
	public String getGroupId() {
		return groupId;
	}

	@Override
	public int getOrder() {
		return inner.getOrder();
	}

	@Override
	public int getMsgType() {
		return inner.getMsgType();
	}

	@Override
	public String getText() {
		return inner.getText();
	}

	@Override
	public String getSubtitle() {
		return inner.getSubtitle();
	}

	@Override
	public String getTitle() {
		return inner.getTitle();
	}

	/**
	 * Rebuilds the body from the inner body and groupId on each call, so parseWhisper on the
	 * result recovers both. A JSONException is logged and gives null.
	 */
	@Override
	public String getBody() {
		String bodyInner = inner.getBody();
		JSONObject json = new JSONObject();
		
		try {
			json.put("whisper", 1);
			json.put("gid", groupId);
			json.put("msg", bodyInner);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return json.toString();
	}

	@Override
	public void setKind(int kind) {
		inner.setKind(kind);
	}

	@Override
	public void setMsgType(int msgType) {
		inner.setMsgType(msgType);
	}

	@Override
	public void setText(String text) {
		inner.setText(text);
	}

	@Override
	public void setSubtitle(String subtitle) {
		inner.setSubtitle(subtitle);
	}

	@Override
	public void setTitle(String title) {
		inner.setTitle(title);
	}

	@Override
	public int getMode() {
		return inner.getMode();
	}

	@Override
	public void setMode(int mode) {
		inner.setMode(mode);
	}

	/**
	 * Sets only the inner body, which getBody wraps again; pass the plain message text, not the
	 * whisper JSON.
	 */
	@Override
	public void setBody(String body) {
		inner.setBody(body);
	}

	@Override
	public void setScore(double score) {
		inner.setScore(score);
	}

	@Override
	public double getScore() {
		return inner.getScore();
	}

	@Override
	public String getAvatar() {
		return inner.getAvatar();
	}

	@Override
	public void setAvatar(String avatar) {
		inner.setAvatar(avatar);
	}

	@Override
	public ImageSource getUser() {
		return inner.getUser();
	}

	@Override
	public void setUser(ImageSource user) {
		inner.setUser(user);
	}

	@Override
	public void setExtraInfo(String extraInfo) {
		inner.setExtraInfo(extraInfo);
	}

	@Override
	public int getSendState() {
		return inner.getSendState();
	}

	@Override
	public void setSendState(int sendState) {
		inner.setSendState(sendState);
	}

	@Override
	public void setOwner(ChatUser user) {
		inner.setOwner(user);
	}

	@Override
	public String getOwnerName() {
		return inner.getOwnerName();
	}

	@Override
	public ImageSource getOwnerAvatar() {
		return inner.getOwnerAvatar();
	}

	@Override
	public String getAvatarUrl() {
		return inner.getAvatarUrl();
	}

	@Override
	public double getDistance() {
		return inner.getDistance();
	}

	@Override
	public void setDistance(double distance) {
		inner.setDistance(distance);
	}

	@Override
	public String getDistanceText() {
		return inner.getDistanceText();
	}

	@Override
	public String getPreview() {
		return inner.getPreview();
	}

	@Override
	public boolean isDeletable(Context context) {
		return inner.isDeletable(context);
	}

	@Override
	public boolean isCopyable(Context context) {
		return inner.isCopyable(context);
	}

	@Override
	public boolean isLiveRoom() {
		return inner.isLiveRoom();
	}
	
	/**
	 * Thrown by parseWhisper for every body that is not a whisper; its message text is fixed.
	 */
	public static class NotWhisperException extends Exception {
		@Override
		public String getMessage() {
			return "not whisper message";
		}
	}

	/*
	 * The private chat's names: the message type, the send state (2 when sending failed) and the
	 * peer's nickname, which setOwner keeps as the avatar text.
	 */

	public int getMessageType() {
		return getMsgType();
	}

	public int getState() {
		return getSendState();
	}

	public String getPeerName() {
		return getAvatar();
	}
}
