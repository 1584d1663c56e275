/*
 * Parses a song list response: it reads status, msg and total, and builds one Song per object
 * entry in the "data" array, in array order.
 */
package com.pelmezo.ktvdarenlib.response;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongListResponse extends JsonResponse {

	/**
	 * total is -1 until a non-null object is parsed, and 0 afterwards if the key is missing.
	 */
	private int status, total = -1;
	private String msg;
	private ArrayList<Song> songs;

	public ArrayList<Song> getSongs() {
		return this.songs;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null)
			return;
		this.status = json.optInt("status", -1);
		this.msg = json.optString("msg", "");
		total = json.optInt("total", 0);
		JSONArray jsonArr = json.optJSONArray("data");
		// songs is left null, not empty, when data is missing or empty, or when it holds no
		// objects.
		if (jsonArr == null || jsonArr.length() <= 0) {
			return;
		}

		int i = 0;
		while (i < jsonArr.length()) {
			JSONObject obj = jsonArr.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			if (obj != null) {
				Song s = new Song();
				s.setFileName(obj.optString("music_no", ""));
				s.setTitle(obj.optString("music_name", ""));
				s.setSingers(obj.optString("singer", ""));
				s.setLanguage(obj.optString("language", ""));
				s.setType(obj.optString("music_type", ""));
				s.setImage(ImageSource.parse(obj.optString("pic", "")));
				s.setCategory(obj.optString("music_cate", ""));
				if (this.songs == null) {
					this.songs = new ArrayList<Song>();
				}
				this.songs.add(s);
			}
			i++;
		}
	}

}
