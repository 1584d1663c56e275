/*
 * Lays out live-home entities two per list row, building each row as a two-slot array that a
 * LiveHomeItemView draws with the given display metrics. setEntities and appendEntities fill a
 * list the adapter owns, then redraw. freeze copies that list and the index aside; unfreeze puts
 * the copy back through setEntities and restores the index, undoing edits made in between.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.live.LiveHomeItemView;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

import java.util.ArrayList;
import java.util.List;

public class LiveHomeAdapter extends BaseAdapter {
	private Context context;
	private List<LiveHomeEntity> entities;
	List<LiveHomeEntity> snapshot;
	private boolean frozen;
	private int index;
	private int savedIndex;
	private DisplayMetrics metrics;

	public LiveHomeAdapter(Context context, DisplayMetrics metrics) {
		this.context = context;
		this.metrics = metrics;
		this.snapshot = new ArrayList<LiveHomeEntity>();
	}
	// Each row shows two entities
	@Override
	public int getCount() {
		// Rounds up so an odd count still gets a last row: 5 entities give (5+1)/2 = 3 rows.
		return entities == null ? 0 : (entities.size()+1)/2;
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}
	
	/**
	 * Position p covers entities 2p and 2p+1; with 5 entities, row 2 is {e4, null}. A position
	 * whose first index is out of range yields null, not an array.
	 */
	public LiveHomeEntity[] getRow(int position){
		LiveHomeEntity[] row = null;
		if(entities != null){
			int index = position * 2;
			if(index>=0 && index<entities.size()){
				row = new LiveHomeEntity[2];
				
				for(int i=0;i<row.length;i++,index++){
					if(index>=0 && index<entities.size()){
						row[i] = entities.get(index);
					}
				}
			}
		}
		return row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveHomeItemView rowView ;
		if(convertView == null || !(convertView instanceof LiveHomeItemView)){
			rowView = (LiveHomeItemView) LayoutInflater.from(context).inflate(R.layout.live_home_item_view, null);
		}else{
			rowView = (LiveHomeItemView) convertView;
		}
		rowView.setRow(getRow(position),metrics);
		return rowView;
	}
	
	public void setEntities(List<LiveHomeEntity> entities){
		if(this.entities==null){
			this.entities = new ArrayList<LiveHomeEntity>();
		}
		// Copies the elements into the adapter's own list, so later changes to the caller's list
		// do not reach the view.
		this.entities.clear();
		if(entities != null){
			for(LiveHomeEntity h : entities){
				this.entities.add(h);
			}
		}
		notifyDataSetChanged();
	}
	
	public void appendEntities(List<LiveHomeEntity> hs){
		if(this.entities==null){
			this.entities = new ArrayList<LiveHomeEntity>();
		}
		if(hs!=null){
			this.entities.addAll(hs);
		}
		notifyDataSetChanged();
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	// Saves a copy of the entities and the index, restored by unfreeze()
	public void freeze(){
		// A second freeze while already frozen is ignored, keeping the first snapshot.
		if(!frozen){
			frozen = true;
			snapshot.clear();
			if(entities!=null){
				for(LiveHomeEntity h : entities){
					snapshot.add(h);
				}
			}
			savedIndex = index;
		}
	}
	public void unfreeze(){
		if(frozen){
			frozen = false;
			// setEntities clears entities and then copies out of snapshot, and the two stay
			// separate lists.
			setEntities(snapshot);
			this.index = savedIndex;
		}
	}
	public boolean isFrozen(){
		return frozen;
	}
}
