/*
 * Holds the parameters of one room binding and the values the backend sends back for it. The
 * constructor fixes the app, user and room inputs. fetchRoomInfo sends the bind request built from
 * this object and, on code 1, stores checkCode, ktvId, ktvName and roomName, which stay null until
 * then. initSdk and unbind send their own requests built from this object and report success only
 * as a boolean, so callers that need the returned fields run fetchRoomInfo first.
 */
package com.pelmezo.command;

import com.pelmezo.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the backend.
 */
public class RoomInfo {

	final int bindType = 1;
	final String appId;
	final String appKey;
	final String roomInfo;
	final String serverUrl;
	final String userId;
	final String userName;
	final String userPic;
	/**
	 * roomIp, ssid and insertUrl are set only by the constructor; checkCode and the three fields
	 * after it start null and are written only by a successful fetchRoomInfo.
	 */
	private String roomIp;
	private String ssid;
	private String insertUrl;
	private String checkCode;
	private String ktvId;
	private String ktvName;
	private String roomName;

	public RoomInfo(String appId, String appKey, String roomInfo, String serverUrl,
			String userId, String userName, String userPic, String roomIp,
			String ssid, String insertUrl) {
		this.appId = appId;
		this.appKey = appKey;
		this.roomInfo = roomInfo;
		this.serverUrl = serverUrl;
		this.userId = userId;
		this.userName = userName;
		this.userPic = userPic;
		this.roomIp = roomIp;
		this.ssid = ssid;
		this.insertUrl = insertUrl;
	}

	public String getInsertUrl() {
		return insertUrl;
	}

	public String getSsid() {
		return ssid;
	}

	/**
	 * Returns appKey; there is no separate room key field.
	 */
	public String getRoomKey() {
		return appKey;
	}

	/**
	 * A null response, a code other than 1 or a missing checkcode throws. A malformed body is
	 * logged and the JSONException is rethrown.
	 */
	boolean fetchRoomInfo() throws Exception {
		byte[] resources = HttpHelper.sendRequest(ApiRequests.bindRoom(this));
		if (resources == null) {
			throw new Exception("no response");
		}
		try {
			JSONObject response = 
					new JSONObject(new String(resources).trim());
			// A reply without "code" reads as 0 and fails the check.
			int code = response.optInt("code", 0);
			if (code != 1) {
				throw new Exception("response code = " + code);
			}
			// checkCode is stored only after the code check passes. The ktv and room fields may
			// still end up null.
			String checkCode = response.optString("checkcode", null);
			if (checkCode == null) {
				throw new Exception("checkcode = null");
			}
			this.checkCode = checkCode;
			ktvId = response.optString("ktvid", null);
			ktvName = response.optString("ktvname", null);
			roomName = response.optString("roomname", null);
			return true;
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Returns false on no response, unparsable JSON, or any code other than 1. It never throws.
	 */
	boolean initSdk(String ip, int port) {
		byte[] resources = HttpHelper.sendRequest(
				ApiRequests.initSdk(this, ip, port));
		boolean check = false;
		if (resources != null) {
			try {
				// Parsed the same way as in fetchRoomInfo; a JSONException is printed and leaves
				// check false.
				check = new JSONObject(
						new String(resources).trim()).optInt("code", 0) == 1;
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return check;
	}

	/**
	 * This sends the unbindRoom request. The result follows the same rule as initSdk: true only
	 * when code is 1.
	 */
	boolean unbind() {
		byte[] resources = HttpHelper.sendRequest(ApiRequests.unbindRoom(this));
		boolean check = false;
		if (resources != null) {
			try {
				check = new JSONObject(new String(resources).trim()).optInt("code", 0) == 1;
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return check;
	}

	String getCheckCode() {
		return checkCode;
	}

	public String getKtvId() {
		return ktvId;
	}

	public String getKtvName() {
		return ktvName;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getRoomInfo() {
		return roomInfo;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getRoomIp() {
		return roomIp;
	}

}
