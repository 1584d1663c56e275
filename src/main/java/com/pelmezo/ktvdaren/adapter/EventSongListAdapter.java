/*
 * Shows one UserProfile per row in an EventSongListItemView, passing its position and the display
 * mode fixed at construction.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.EventSongListItemView;
import com.pelmezo.ktvdarenlib.model.UserProfile;

public class EventSongListAdapter extends ArrayListAdapter<UserProfile> {
	
	private int displayMode;
	private Context context;

	public EventSongListAdapter(Context context, int displayMode) {
		super();
		this.context= context;
		this.displayMode = displayMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventSongListItemView view;

		if (convertView != null && convertView instanceof EventSongListItemView) {
			view = (EventSongListItemView) convertView;
		} else {
			view = (EventSongListItemView) LayoutInflater.from(context).inflate(R.layout.event_song_list_item, null);
		}
		
		// The position is passed along with the profile; a position past the end of the list
		// yields a null profile.
		view.bindItem(position, (UserProfile) getItem(position), displayMode);
		
		return view;
	}
}
