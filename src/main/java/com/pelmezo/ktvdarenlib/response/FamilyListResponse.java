/*
 * Parses a family statistics response: it reads status, msg and total, then builds one
 * FamilyStatistics from the first element of the "data" array. Later array elements are not read.
 */
package com.pelmezo.ktvdarenlib.response;

import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.util.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyListResponse extends JsonResponse {

	/**
	 * total stays -1 until parseJson runs on a non-null object. After that it is 0 when the key is
	 * absent.
	 */
	private int status, total = -1;
	private String msg;
	private ArrayList<FamilyStatistics> families;

	public ArrayList<FamilyStatistics> getFamilies() {
		return this.families;
	}

	public int getTotal() {
		return this.total;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null)
			return;
		this.status = json.optInt("status", -1);
		this.msg = json.optString("msg", "");
		this.total = json.optInt("total", 0);
		JSONArray jsonArr = json.optJSONArray("data");
		// With a missing or empty data array, or a first element that is not an object, families
		// stays null rather than empty.
		if (jsonArr == null || jsonArr.length() <= 0) {
			return;
		}
		JSONObject obj = jsonArr.optJSONObject(0);
		if (obj != null) {
			FamilyStatistics f = new FamilyStatistics();
			f.setSign(obj.optString("uptime", ""));
			f.setName(obj.optString("title", ""));
			f.setCoverUrl(obj.optString("intro", ""));
			// optInt without a default yields 0 for an absent or non-numeric key.
			f.setMemberTotal(obj.optInt("_uptime"));
			f.setSummary(obj.optString("creatime", ""));
			f.setNewToday(obj.optInt("_creatime"));
			f.setActiveCount(obj.optInt("gid"));
			f.setPendingCount(obj.optInt("createrstatus"));
			f.setOnlineCount(obj.optInt("creater"));
			f.setTopicCount(obj.optInt("type"));
			f.setReplyCount(obj.optInt("id"));
			f.setScore(obj.optInt("usercount"));
			if (this.families == null) {
				this.families = new ArrayList<FamilyStatistics>();
			}
			this.families.add(f);
		}
	}

}
