/*
 * Shows a flat track list as rows of two tracks each. setItems stores the list reference, and
 * getCount derives the row count from it. getPair slices out the two tracks for a row, and getView
 * reuses or inflates the row view and hands it that pair.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccompanyNormalClassItemView;
import com.pelmezo.ktvdarenlib.model.Track;

import java.util.List;

public class AccompanyNormalClassAdapter extends BaseAdapter {
	private Context context;
	private List<Track> items;

	@Override
	public Object getItem(int position) {
		return getPair(position);
	}

	public AccompanyNormalClassAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Rounds half the size up: 5 tracks give (5 + 1) / 2 = 3 rows, and the last row holds one
		// track. A null list gives 0 rows.
		return items == null ? 0 : (items.size() + 1) / 2;
	}

	// Each row shows two items; the second slot stays null at the end of an odd list
	public Track[] getPair(int position) {
		Track[] index = null;
		if (items != null) {
			// Row 2 starts at track 4; a start outside the list returns null instead of a pair.
			int start = position * 2;
			if (start >= 0 && start < items.size()) {
				index = new Track[2];
				for (int i = 0; i < 2; i++) {
					int current = start + i;
					if (current >= 0 && current < items.size()) {
						index[i] = items.get(current);
					}
				}

			}
		}
		return index;

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View cacheView, ViewGroup parent) {
		AccompanyNormalClassItemView itemView;
		// A recycled view is reused only when it is already the pair row type; anything else leads
		// to a fresh inflate.
		if (cacheView != null && (cacheView instanceof AccompanyNormalClassItemView)) {
			itemView = (AccompanyNormalClassItemView) cacheView;
		}

		else {
			itemView = (AccompanyNormalClassItemView) LayoutInflater.from(context)
					.inflate(R.layout.accompany_class_normal_item, null);
		}
		itemView.setItems(getPair(position));
		return itemView;
	}

	public void setItems(List<Track> items) {
		this.items = items;
	}

}
