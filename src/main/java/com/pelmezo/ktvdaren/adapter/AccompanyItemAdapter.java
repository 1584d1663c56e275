/*
 * Shows a growing list of accompaniment tracks, binding each into an AccompanyItemView2 with the
 * layout type and keyword given at construction. Callers append pages with addItems or empty the
 * list with clearItems, and both refresh the list themselves.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

import java.util.ArrayList;
import java.util.List;

public class AccompanyItemAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created on the first addItems call; while null it counts as zero rows.
	 */
	private List<AccompanyTrack> items;
	private int layoutType;
	private String keyword;
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public AccompanyItemAdapter(Context context, int type, String keyword) {
		super();
		
		this.context = context;
		this.layoutType = type;
		this.keyword = keyword;
	}
	
	@Override
	public int getCount() {
		return (null == items ? 0 : items.size());
	}

	public AccompanyTrack getItemAt(int position) {
		// A null list gives null; otherwise the position goes straight to List.get without a range
		// check.
		return (null == items ? null : items.get(position));
	}
	
	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccompanyItemView2 item = null;
		
		if (null == convertView || !(convertView instanceof AccompanyItemView2)) {
			item = (AccompanyItemView2) LayoutInflater.from(context).inflate(R.layout.accompany_item_v1, parent, false);
		} else {
			item = (AccompanyItemView2) convertView;
		}
		// The inner divider is turned off on every bind, including for reused views.
		item.setInnerDividerLineEnable(false);
		item.bindItem(getItemAt(position), layoutType, keyword);
			
		return item;
	}

	public void clearItems() {
		if (null != items) {
			items.clear();
		}
		this.notifyDataSetChanged();
	}
	
	public void addItems(List<AccompanyTrack> newItems) {
		if (null == items) {
			items = new ArrayList<AccompanyTrack>();
		}
		// Appends to the rows already there, so replacing the list needs clearItems first.
		items.addAll(newItems);
		this.notifyDataSetChanged();
	}
}
