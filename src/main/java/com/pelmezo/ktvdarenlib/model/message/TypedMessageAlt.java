/*
 * A notice of a reply within a thread, type 3, that adds the floor id, post title, source info and
 * floor number to the parent's hint JSON. The preview is built once at construction from the
 * sender's nickname, the post title and the floor number.
 */
package com.pelmezo.ktvdarenlib.model.message;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.model.ChatUser;

public class TypedMessageAlt extends MessageShare {

	private int floorId;
	private String postTitle;
	private String fromInfo;
	private int floor;
	private final String preview;

	public TypedMessageAlt(int msgId, String senderCode, String sender,
			double timestamp, double value, String packetInfo, int version) {
		// The type is fixed at 3 here, whatever msgType the factory received.
		super(msgId, 3, null, senderCode, sender,
				timestamp, value, packetInfo, version);
		// Computed once; setting the floor or post title afterwards does not change it.
		preview = buildPreview();
	}

	public void setFloorId(int id) {
		floorId = id;
	}

	public int getFloorId() {
		return floorId;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getFloor() {
		return floor;
	}

	public void setPostTitle(String title) {
		postTitle = title;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setFromInfo(String info) {
		fromInfo = info;
	}

	public String getFromInfo() {
		return fromInfo;
	}

	private String buildPreview() {
		ChatUser user = getSender();
		String sender = user == null ? null : user.getNickname();
		String target = postTitle;
		StringBuilder builder = new StringBuilder();
		builder.append(sender == null ? "有人" : sender).append("在帖子");
		if (target != null) {
			builder.append("《").append(target).append("》");
		}
		// Example: nickname "A", title "T" and floor 12 give "A在帖子《T》12楼回复了你，快去看看吧"; floor 0 gives
		// "A在帖子《T》中回复了你，快去看看吧".
		if (floor == 0) {
			builder.append("中回复了你，快去看看吧");
		} else {
			builder.append(floor).append("楼回复了你，快去看看吧");
		}
		return builder.toString();
	}

	@Override
	public String getPreview() {
		return preview;
	}

	@Override
	protected JSONObject getHint() {
		final JSONObject object = super.getHint();
		// Only floorId is required; the floor number may be 0, and a 0 floorId drops the whole
		// hint.
		if (object == null || floorId == 0)
			return null;
		try {
			object.put("flrid", floorId);
			object.put("pstttl", postTitle);
			object.put("frominfo", fromInfo);
			object.put("flr", floor);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object;
	}

	@Override
	protected void fromJson(JSONObject object) {
		super.fromJson(object);
		if (object == null)
			return;
		floorId = object.optInt("flrid");
		// optString gives the empty string, not null, when "pstttl" or "frominfo" is missing.
		postTitle = object.optString("pstttl");
		floor = object.optInt("flr");
		fromInfo = object.optString("frominfo");
	}

}
