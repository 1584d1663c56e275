/*
 * Groups UserProfile entries into rows of three, with one row per adapter position, and passes
 * each row array to an EventSongGridItemView. getCount and getItem share the same grouping, so
 * they must change together.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.EventSongGridItemView;
import com.pelmezo.ktvdarenlib.model.UserProfile;

public class EventSongGridAdapter extends ArrayListAdapter<UserProfile> {
	
	private Context context;
	private int columns;

	public EventSongGridAdapter(Context context, int totalColumns) {
		super();

		this.context = context;
		this.columns = totalColumns;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventSongGridItemView view;

		if (convertView != null && convertView instanceof EventSongGridItemView) {
			view = (EventSongGridItemView) convertView;
		} else {
			view = (EventSongGridItemView) LayoutInflater.from(context).inflate(R.layout.event_song_grid_item, null);
		}
		
		// The last row may hold fewer than three profiles, and the row is null past the end.
		UserProfile[] row = (UserProfile[]) getItem(position);
		view.setItem(row);
		
		return view;
	}

	// Every row holds up to three songs
	@Override
	public Object getItem(int position) {
		// Example: 8 profiles give rows of 3, 3 and 2, since row 2 takes min(8-6, 3) = 2.
		int available = Math.min(items.size() - position * 3, 3);
		if (available <= 0)
			return null;
		
		UserProfile[] row = new UserProfile[available];
		for (int i = 0; i < available; i++) {
			row[i] = items.get(position * 3 + i);
		}
		
		return row;
	}
	
	@Override
	public int getCount() {
		// Ceiling of size/3: 8 profiles give 10/3 = 3 rows.
		return (items.size() + 2) / 3;
	}

}
