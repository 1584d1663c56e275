/*
 * Reads saved login entries from a private SharedPreferences file. One key holds a JSON object
 * whose "allUsers" array lists the entries. loadUsers reads that array and converts each entry
 * into a Room with parseUser. It skips entries that are marked deleted or fail to parse.
 */
package com.pelmezo.ktvdarenlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.model.Room;
import com.pelmezo.ktvdarenlib.model.live.RoomStatus;

/**
 * 用户登录信息本地存储
 * 
 */
public class UserAccountStore {
	private String key;
	private SharedPreferences prefs;

	public UserAccountStore(Context context, String userStoreName,
			String allUsersKey) {
		this.key = allUsersKey;
		this.prefs = context.getSharedPreferences(userStoreName,
				Context.MODE_PRIVATE);
	}

	/**
	 * 加载本地缓存的所有用户登录信息（用户名、密码）
	 */
	public ArrayList<Room> loadUsers() {

		JSONArray jusers = readUsersJson();
		ArrayList<Room> users = null;
		// Returns null when nothing is stored, the JSON is unreadable or the array is empty. A
		// non-null list may still be empty if every entry was skipped.
		if (jusers != null && jusers.length() > 0) {
			users = new ArrayList<Room>();
			for (int i = 0; i < jusers.length(); i++) {
				JSONObject juser = (JSONObject) jusers.opt(i);
				Room user = parseUser(juser);
				if (user != null)
					users.add(user);
			}
			return users;
		}
		return null;
	}

	private JSONArray readUsersJson() {
		JSONArray jusers = null;
		try {
			String str = null;
			if (prefs.contains(key)) {
				// A stored literal "null" string is treated the same as a missing key.
				str = prefs.getString(key, "null");
			}
			if (str != null && !str.equals("null")) {
				JSONObject json = new JSONObject(str);
				// getJSONArray throws when "allUsers" is absent; that is caught below and yields
				// null.
				jusers = json.getJSONArray("allUsers");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jusers;
	}

	private Room parseUser(JSONObject juser) {
		Room user = new Room();
		try {
			// isDelete, userName, password, isCurrentUser and isMD5Password are required, and a
			// missing one throws and drops the entry. Only the exact string "false" keeps an
			// entry.
			String isDelete = juser.getString("isDelete");
			if (isDelete.equals("false")) {
				String uname = juser.getString("userName").trim();
				String cipher = juser.getString("password").trim();
				String isCurrentUser = juser.getString("isCurrentUser");
				String isMD5Password = juser.getString("isMD5Password");
				user.setTitle(uname);
				user.setDescription(cipher);
				// Both flags become true only for the exact string "true".
				user.setVisible(isMD5Password.equals("true") ? true : false);
				user.setRoomId(juser.optInt("userId", 0));
				user.setEnabled(isCurrentUser.equals("true") ? true : false);

				// The remaining keys are optional and fall back to the defaults given here, such
				// as -1 for versions and null for names.
				user.setMaxCount(juser.optInt("loginstate", 0));
				user.setCover(juser.optString("mcDBName", null));
				user.setCapacity(juser.optInt("mcDBVersion", -1));
				user.setOnlineCount(juser.optInt("mcDBOperateId", -1));
				user.setName(juser.optString("crypticUserId", null));
				user.setPassword(juser.optString("mfDBName", null));
				user.setLevel(juser.optInt("mfDBVersion", -1));
				user.setNotice(juser
						.optString("mfDBOperateTime", "2012-01-01"));
				user.setWelcome(juser.optString("imDBName", null));
				user.setOwner(juser.optString("nickName", null));
				user.setOwnerAvatar(juser.optString("headImagePath", null));
				user.setTag(juser.optString("familyNo", null));
				user.setUrl(juser.optString("familyName", null));
				user.setStatus(RoomStatus.parse(juser.optString("myRoom")));
			} else {
				user = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}

}
