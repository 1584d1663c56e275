/*
 * A room invitation message whose whole hint JSON is the invited RoomInfo, written with
 * room.toJson and read back with RoomInfo.fromJson.
 */
package com.pelmezo.ktvdarenlib.model.message;

import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.model.room.RoomInfo;

public class InviteChatMessage extends JsonMessage {

	private RoomInfo room;
	
	public InviteChatMessage(final int msgId, final int msgType, final String senderCode,
			final String targetCode, final String title, final double timestamp,
			final double value, final String packetInfo, final int version) {
		super(msgId, msgType, senderCode, targetCode, title, timestamp, value, packetInfo, version);
	}

	@Override
	protected JSONObject getHint() {
		// No room means no hint.
		return room == null ? null : room.toJson();
	}

	@Override
	protected void fromJson(JSONObject object) {
		// The room is replaced by RoomInfo.fromJson's result even when the object is null.
		room = RoomInfo.fromJson(object);
	}

	public RoomInfo getRoom() {
		return room;
	}
	
	public void setRoom(RoomInfo room) {
		this.room = room;
	}
	
	@Override
	public String getPreview() {
		return "［来自包房的邀请］";
	}

	/**
	 * The room the message invites to.
	 */
	public RoomInfo getValue() {
		return getRoom();
	}
}
