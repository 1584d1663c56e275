package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.live.RoomShare;

import org.json.JSONObject;

public class InviteMessage extends JsonMessage {

	private RoomShare room;
	
	public InviteMessage(int mode, int msgType, String title, String body,
			String json, double distance, double score, String query,
			int sendState) {
		super(mode, msgType, title, body, json, distance, score, query,
				sendState);
	}
	
	public RoomShare getRoom() {
		return room;
	}
	
	public void setRoom(RoomShare room) {
		this.room = room;
	}
	
	@Override
	public String getPreview() {
		return "[现场加入邀请]";
	}

	@Override
	protected JSONObject getHint() {
		// With no room the serialized payload is null, not an empty object.
		return room == null ? null : room.toJson();
	}

	/**
	 * A null hint clears the room, so an empty payload never keeps a room from an earlier parse.
	 */
	@Override
	protected void fromJson(JSONObject hint) {
		if (hint == null) {
			room = null;
		}
		else {
			room = RoomShare.fromJson(hint);
		}
	}

	/*
	 * The invite screen's names: the room is the value shared, the message id is the database id
	 * (mode), the group is title, the receiver subtitle and the time distance.
	 */

	public RoomShare getValue() {
		return room;
	}

	public void setRoomShare(RoomShare room) {
		this.room = room;
	}

	public int getMessageId() {
		return getId();
	}

	public void setDbId(int id) {
		setMode(id);
	}

	public void setGroupId(String groupId) {
		setTitle(groupId);
	}

	public void setReceiverId(String receiverId) {
		setSubtitle(receiverId);
	}

	public void setTime(long time) {
		setDistance(time);
	}
}
