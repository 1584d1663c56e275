/*
 * A group notice whose hint JSON records what happened: a numeric type, the acting user under
 * "by", and per type either the users involved (1 and 2), a new title (3) or an intro (4). Refresh
 * checks the group key returned by getTitle through UserService, first with kind 2 and then with
 * kind 6.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.ChatUser;

public class GroupMessage extends SocialMessage {

	/**
	 * Hint kind: 0 means no hint, and any value outside 1 to 4 yields a null hint when writing.
	 */
	private int type;
    private ChatUser sender;
    private List<ChatUser> targets;
    private String title;
	private String intro;

	public GroupMessage(int msgId, int msgType, String senderCode,
			String groupKey, String title, double timestamp, double value,
			String packetInfo, int version) {
		super(msgId, msgType, senderCode, groupKey, title, timestamp, value,
				packetInfo, version);
	}

	public void setType(int type) {
		this.type = type;
	}

	// The new title that a type 3 hint carries. Not setTitle: that would override the one the
	// constructor calls with the group id, which getGroupId then lacks.
	public void setGroupTitle(String title) {
		this.title = title;
	}

	public void setTargets(List<ChatUser> targets) {
		this.targets = targets;
	}

	public void setSender(ChatUser sender) {
		this.sender = sender;
	}

	@Override
	public boolean getValue() { // value is always true for group message
		return true;
	}

	@Override
	public boolean refresh(Context context) {
        String groupKey = getTitle();
		// Falls back to kind 6 only when the kind 2 lookup reports false.
		boolean valid = UserService.processFirstEntry(context, groupKey, 2);
        if (!valid) {
            valid = UserService.processFirstEntry(context, groupKey, 6);
        }
		return valid;
	}

	@Override
	protected JSONObject getHint() {
		JSONObject object = null;
		// With no type set there is nothing to record, so the hint is null.
		if (type != 0) {
			object = new JSONObject();
			try {
				object.put("type", type);
				if (sender != null) {
					object.put("by", sender.toJson());
				}
				// Types 1 and 2 share the targets list; a null or empty list writes no "targets"
				// key at all, not an empty array.
				switch (type) {
				case 1:
				case 2:
					final List<ChatUser> targets = this.targets;
					if (targets != null && targets.size() > 0) {
						final JSONArray array = new JSONArray();
						for (int i = 0, size = targets.size(); i < size; ++i) {
							array.put(targets.get(i).toJson());
						}
						object.put("targets", array);
					}
					break;
				case 3:
					object.put("title", title);
					break;
				case 4:
					object.put("intro", intro);
					break;
				default:
					// An unknown type discards the object built so far, including the "type" and
					// "by" already put.
					object = null;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				object = null;
			}
		}
		return object;
	}

	@Override
	protected void fromJson(JSONObject object) {
		// A null object resets only the type, so getHint writes nothing, while sender, targets,
		// title and intro keep their old values.
		if (object == null) {
			type = 0;
			return;
		}
		// optInt gives 0 for a missing "type", which again means no hint.
		type = object.optInt("type");
		JSONObject item = object.optJSONObject("by");
		// Without "by", the earlier sender is kept rather than cleared.
		if (item != null) {
			sender = ChatUser.fromJson(item);
		}
		switch (type) {
		case 1:
		case 2: {
			JSONArray array = object.optJSONArray("targets");
			if (array != null) {
				final int size = array.length();
				// targets is replaced only when the array has elements; items that are not objects
				// or that ChatUser.fromJson returns null for are skipped, so the list may end up
				// shorter than the array, or empty.
				if (size > 0) {
					targets = new ArrayList<>();
					for (int i = 0; i < size; ++i) {
						item = array.optJSONObject(i);
						if (item != null) {
							final ChatUser user = ChatUser.fromJson(item);
							if (user != null) {
								targets.add(user);
							}
						}
					}
				}
			}
			break;
		}
		case 3:
			// A missing key gives null here, not the empty string.
			title = object.optString("title", null);
			break;
		case 4:
			intro = object.optString("intro", null);
			break;
		default:
			break;
		}
	}

}
