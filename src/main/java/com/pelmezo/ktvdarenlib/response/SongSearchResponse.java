/*
 * Parses song search results into a list of Song objects from result.matches. Parsing happens only
 * when code is 1 and msg is "OK".
 */
package com.pelmezo.ktvdarenlib.response;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongSearchResponse extends JsonResponse {

	private int code;
	private int total = -1;
	private String msg;
	private ArrayList<Song> matches;

	public ArrayList<Song> getMatches() {
		return this.matches;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null)
			return;
		// A missing code reads as -1, which fails the success check below.
		this.code = json.optInt("code", -1);
		this.msg = json.optString("msg", "");
		JSONObject result = json.optJSONObject("result");
		if (1 == this.code && "OK".equals(this.msg) && result != null) {
			JSONArray jsonArr = result.optJSONArray("matches");
			// On a successful response, matches becomes an empty list even when there are no hits.
			// It stays null only when the code, msg or result check fails, so null and empty mean
			// different things to callers.
			this.matches = new ArrayList<Song>();
			if (jsonArr != null && jsonArr.length() > 0) {
				int i = 0;
				while (i < jsonArr.length()) {
					JSONObject obj = jsonArr.optJSONObject(i);
					// Entries that are not JSON objects are skipped without error.
					if (obj != null) {
						Song s = new Song();
						s.setFileName(obj.optString("music_no", ""));
						s.setTitle(obj.optString("music_name", ""));
						s.setSingers(obj.optString("singer", ""));
						s.setLanguage(obj.optString("language", ""));
						s.setType(obj.optString("music_type", ""));
						s.setImage(ImageSource.parse(obj.optString("pic", "")));
						s.setCategory(obj.optString("music_cate", ""));
						this.matches.add(s);
					}
					i++;
				}
			}
		}
	}

}
