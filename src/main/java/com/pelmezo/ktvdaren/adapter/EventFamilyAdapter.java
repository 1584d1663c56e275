/*
 * Shows Family entries from the inherited list, binding each into an EventFamilyListItemView with
 * its position and the display mode given at construction.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.EventFamilyListItemView;
import com.pelmezo.ktvdarenlib.model.Family;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class EventFamilyAdapter extends ArrayListAdapter<Family> {
	
	private Context context;
	private int displayMode;

	public EventFamilyAdapter(Context context, int displayMode) {
		super();
		// Logs each construction under the "family" tag.
		Logger2.log("family", "adapter");

		this.context = context;
		this.displayMode = displayMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventFamilyListItemView view;

		if (convertView != null && convertView instanceof EventFamilyListItemView) {
			view = (EventFamilyListItemView) convertView;
		} else {
			// Inflated with no parent, so layout parameters from the XML root are not applied.
			view = (EventFamilyListItemView) LayoutInflater.from(context).inflate(R.layout.event_family_list_item, null);
		}

		// getItem returns null for positions outside the list, and bindItem then receives that
		// null.
		view.bindItem(position, (Family) getItem(position), displayMode);
		
		return view;
	}
}
