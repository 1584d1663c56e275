/*
 * Describes a karaoke room invitation as a choice entry and converts it to and from a JSON object
 * with five string keys. fromJson and toJson use the same keys, so a round trip keeps each field,
 * except that a null field comes back as an empty string: put with null drops the key and
 * optString returns an empty string for a missing one.
 */
package com.pelmezo.ktvdarenlib.model.room;

import com.pelmezo.ktvdarenlib.model.Choice;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfo implements Choice, Serializable {
	
	private String info;
	private String roomName;
	private String ktvName;
	private String requestUrl;
	private String ktvId;

	public static RoomInfo fromJson(JSONObject obj) {
		// Returns null for a null object; any missing key leaves its field as an empty string.
		RoomInfo info = null;
		
		if (obj != null) {
			info = new RoomInfo();

			info.info = obj.optString("roominfo");
			info.roomName = obj.optString("roomname");
			info.requestUrl = obj.optString("requesturl");
			info.ktvId = obj.optString("ktvid");
			info.ktvName = obj.optString("ktvname");
		}
		
		return info;
	}
	
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		
		// A JSONException is only printed, and obj keeps whatever keys were put before it.
		try {
			obj.put("roominfo", info);
			obj.put("roomname", roomName);
			obj.put("requesturl", requestUrl);
			obj.put("ktvid", ktvId);
			obj.put("ktvname", ktvName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;		
	}
	
	@Override
	public String getValue() {
		return null;
	}

	@Override
	public String getLabel() {
		// The format has no arguments, so the fixed text is returned unchanged.
		return String.format(Locale.CHINA, "就差你了!我在包房等你来！");
	}

	@Override
	public String getHint() {
		return null;
	}

	@Override
	public String getIcon() {
		return "移动练歌房";
	}

	@Override
	public Object getPayload() {
		return null;
	}

	@Override
	public int getOrder() {
		return 4;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getInfo() {
		return info;
	}
	
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	
	public String getRoomName() {
		return roomName;
	}
	
	public void setKtvName(String ktvName) {
		this.ktvName = ktvName;
	}
	
	public String getKtvName() {
		return ktvName;
	}

	public void setKtvId(String ktvId) {
		this.ktvId = ktvId;
	}
	
	public String getKtvId() {
		return ktvId;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getRequestUrl() {
		return requestUrl;
	}
}
