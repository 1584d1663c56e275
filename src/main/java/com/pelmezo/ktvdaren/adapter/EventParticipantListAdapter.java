/*
 * Shows one UserCard per row, binding it into an EventParticipantListItemView together with the
 * display mode fixed at construction.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.EventParticipantListItemView;
import com.pelmezo.ktvdarenlib.model.UserCard;

public class EventParticipantListAdapter extends ArrayListAdapter<UserCard> {
	
	private int displayMode;
	private Context context;

	public EventParticipantListAdapter(int displayMode, Context context) {
		super();
		this.displayMode = displayMode;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventParticipantListItemView view;

		// convertView is reused only when it has the expected view type; anything else is replaced
		// by a fresh inflation.
		if (convertView != null && convertView instanceof EventParticipantListItemView) {
			view = (EventParticipantListItemView) convertView;
		} else {
			view = (EventParticipantListItemView) LayoutInflater.from(context).inflate(R.layout.event_participant_list_item, null);
		}
		
		// Out-of-range positions give a null card through the inherited getItem.
		UserCard card = (UserCard) getItem(position);
		view.bindItem(card, displayMode);
		
		return view;
	}
}
