/*
 * A forum follow-up notice of type 2 that adds the section and post it concerns to the parent's
 * hint JSON under short keys. Its preview line is built once in the constructor from the sender's
 * nickname and the post title.
 */
package com.pelmezo.ktvdarenlib.model.message;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.model.ChatUser;

public class TypedMessage extends MessageShare {

	private int sectionId;
	private String sectionTitle;

	private int postId;
	private String postTitle;

	private final String preview;

	public TypedMessage(final int msgId, final String senderCode,
			final String sender, final double timestamp,
			final double value, final String packetInfo, final int version) {
		// The type is fixed at 2 here, whatever msgType the factory received.
		super(msgId, 2, null, senderCode, sender,
				timestamp, value, packetInfo, version);
		// Computed once after the parent constructor; changing the post title or sender later
		// leaves the preview as it was.
		preview = buildPreview();
	}

	public void setSectionId(int id) {
		sectionId = id;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionTitle(String title) {
		sectionTitle = title;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setPostId(int id) {
		postId = id;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostTitle(String title) {
		postTitle = title;
	}

	private String buildPreview() {
		ChatUser user = getSender();
		String sender = user == null ? null : user.getNickname();
		String target = postTitle;
		StringBuilder builder = new StringBuilder();
		builder.append(sender == null ? "有人" : sender);
		// Example: nickname "A" with no post title gives "A在你的帖子中跟帖了快去看看吧"; with title "T" it
		// gives "A在你的帖子《T》中跟帖了，快去看看吧". A missing sender becomes "有人".
		if (target == null) {
			builder.append("在你的帖子中跟帖了");
		} else {
			builder.append("在你的帖子《").append(target).append("》中跟帖了，");
		}
		builder.append("快去看看吧");
		return builder.toString();
	}

	@Override
	public String getPreview() {
		return preview;
	}

	@Override
	protected JSONObject getHint() {
		final JSONObject object = super.getHint();
		// Both ids must be set; a 0 in either drops the whole hint, including the parent's fields.
		if (object == null || sectionId == 0 || postId == 0)
			return null;
		try {
			object.put("sctnid", sectionId);
			object.put("sctnttl", sectionTitle);
			object.put("pstid", postId);
			object.put("pstttl", postTitle);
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
		sectionId = object.optInt("sctnid");
		// optString gives the empty string, not null, when a title is missing.
		sectionTitle = object.optString("sctnttl");
		postId = object.optInt("pstid");
		postTitle = object.optString("pstttl");
	}

}
