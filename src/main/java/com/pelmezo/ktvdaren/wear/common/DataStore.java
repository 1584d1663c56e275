/*
 * Keeps one process-wide instance with the watch's copy of room data. DataChangedRunnable refills
 * the song list in place, setPresents refills the present list from JSON, and data item URIs
 * collect in a set. clear empties all three. The getters return the live collections, so adapters
 * built on them show later changes after notifyDataSetChanged.
 */
package com.pelmezo.ktvdaren.wear.common;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.pelmezo.ktvdaren.data.model.PresentItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * What the watch holds of the phone's room: the song queue, the presents that can be sent, and the
 * URIs of the data items received, which are deleted when the phone dismisses the session.
 */
public class DataStore {
	private static final String TAG = DataStore.class.getSimpleName();
	private static DataStore instance;

	private final ArrayList<String> songs = new ArrayList<String>();
	private final List<PresentItem> presents = new ArrayList<PresentItem>();
	/**
	 * A set, so the same data item URI is recorded once however often it arrives.
	 */
	private final HashSet<Uri> dataUris = new HashSet<Uri>();

	private DataStore() {
	}

	public static synchronized DataStore getInstance() {
		if (instance == null) {
			instance = new DataStore();
		}
		return instance;
	}

	/**
	 * The list itself, not a copy: the song screen reorders it in place.
	 */
	public ArrayList<String> getSongs() {
		return songs;
	}

	public List<PresentItem> getPresents() {
		return presents;
	}

	/**
	 * Replaces the presents with those of a JSON array; text that is no such array leaves the list
	 * empty.
	 */
	public void setPresents(String json) {
		// Cleared before parsing, so null or badly formed JSON leaves an empty list rather than
		// the old presents.
		presents.clear();
		if (json == null) {
			return;
		}
		try {
			List<PresentItem> items = JSON.parseArray(json, PresentItem.class);
			// Guards a null result from parseArray, for example when the text holds no array.
			if (items != null) {
				presents.addAll(items);
			}
		} catch (JSONException e) {
			// The raw text is logged with the error to show what the phone sent.
			Log.e(TAG, "bad presents: " + json, e);
		}
	}

	public void addDataUri(Uri uri) {
		dataUris.add(uri);
	}

	public HashSet<Uri> getDataUris() {
		return dataUris;
	}

	/**
	 * Forgets songs, presents and data item URIs.
	 */
	public void clear() {
		songs.clear();
		presents.clear();
		dataUris.clear();
	}
}
