/*
 * Lays out UserCard entries in rows of three, with each adapter position being one row. getCount
 * and getItem both group the inherited list in threes, and getView passes the row array to an
 * EventParticipantGridItemView.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.EventParticipantGridItemView;
import com.pelmezo.ktvdarenlib.model.UserCard;

public class EventParticipantGridAdapter extends ArrayListAdapter<UserCard> {
	
	private int columns;
	private Context context;

	public EventParticipantGridAdapter(int totalColumns, Context context) {
		super();
		this.columns = totalColumns;
		this.context = context;
	}

	// Every row holds up to three cards
	@Override
	public Object getItem(int position) {
		// Example: with 7 cards, row 2 gets min(7-6, 3) = 1 card, while row 3 gets -2 and returns
		// null.
		int available = Math.min(items.size() - position * 3, 3);
		if (available <= 0) {
			return null;
		}
		
		UserCard[] row = new UserCard[available];
		for (int i = 0; i < available; i++) {
			row[i] = items.get(position * 3 + i);
		}
		
		return row;
	}
	
	@Override
	public int getCount() {
		// Rounds up: 7 cards give (7+2)/3 = 3 rows, and 0 cards give 0 rows.
		return (items.size() + 2) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventParticipantGridItemView view;

		if (convertView != null && convertView instanceof EventParticipantGridItemView) {
			view = (EventParticipantGridItemView) convertView;
		} else {
			// A fresh view is inflated with no parent; a reused view only receives the new row.
			view = (EventParticipantGridItemView) LayoutInflater.from(context).inflate(R.layout.event_participant_grid_item, null);
		}
		
		UserCard[] row = (UserCard[]) getItem(position);
		view.setItem(row);
		
		return view;
	}
}
