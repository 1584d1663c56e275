/*
 * Shows SongInfo entries, one local_accompany_item row each, reusing rows passed in as
 * convertView. setItems keeps the caller's list by reference and redraws.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.LocalAccompanyItemView;
import com.pelmezo.ktvdaren.recording.scan.SongInfo;

import java.util.List;

public class LocalAccompanyAdapter extends BaseAdapter {
	private Context context;
	private List<SongInfo> items;
	
	public LocalAccompanyAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public SongInfo getItemAt(int position){
		// Returns null when no list is set or the position is at or past the end.
		if(items==null || position>=getCount())
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalAccompanyItemView itemView ;
		if(convertView!=null){
			// The cast assumes each recycled view came from local_accompany_item, the only layout
			// this adapter inflates.
			itemView = (LocalAccompanyItemView) convertView;
		}else{
			itemView = (LocalAccompanyItemView) LayoutInflater.from(context).inflate(R.layout.local_accompany_item, parent, false);
		}
		itemView.setItem(getItemAt(position));
		return itemView;
	}

	public void setItems(List<SongInfo> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
}
