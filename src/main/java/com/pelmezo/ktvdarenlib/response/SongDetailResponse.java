/*
 * Parses a song lookup into a single Song. Parsing proceeds only when code is 1, msg is exactly
 * "OK", result.total is above 0, and the first element of result.matches is an object. Otherwise
 * song stays null.
 */
package com.pelmezo.ktvdarenlib.response;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongDetailResponse extends JsonResponse {

	private Song song;

	@Override
	public void parseJson(JSONObject json) {
		if (json == null)
			return;
		int code = json.optInt("code");
		String msg = json.optString("msg");
		// Putting the constants first keeps the check null-safe. An absent code reads as 0, so it
		// fails the check.
		if (1 == code && "OK".equals(msg)) {
			JSONObject result = json.optJSONObject("result");
			if (result != null) {
				int total = result.optInt("total", 0);
				if (total > 0) {
					JSONArray jsonArr = result.optJSONArray("matches");
					if (jsonArr != null && jsonArr.length() > 0) {
						JSONObject obj = jsonArr.optJSONObject(0);
						if (obj != null) {
							Song s = new Song();
							s.setFileName(obj.optString("music_no", ""));
							s.setTitle(obj.optString("music_name", ""));
							s.setSingers(obj.optString("singer", ""));
							s.setLanguage(obj.optString("language", ""));
							s.setType(obj.optString("music_type", ""));
							// The pic string goes through ImageSource.parse; an absent key passes
							// an empty string.
							s.setImage(ImageSource.parse(obj.optString("pic", "")));
							s.setCategory(obj.optString("music_cate", ""));
							this.song = s;
						}
					}
				}
			}
		}

	}

	public Song getSong() {
		return this.song;
	}

}
