/*
 * Feeds chat messages to a list view, one chat_list_item row per message. Each row gets the
 * message at its position and the shared click delegate. setItems stores the list by reference, so
 * removeEntity also edits the caller's list.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ChatItemView;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private Context context;
	private List<ChatMessage> items;
	private ChatItemView.ItemClickDelegate clickDelegate;
	
	public ChatAdapter(Context context,ChatItemView.ItemClickDelegate clickDelegate) {
		this.context = context;
		this.clickDelegate = clickDelegate;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntityAt(position);
	}
	
	public ChatMessage getEntityAt(int position){
		// Returns null instead of throwing when no list is set or the position falls outside 0 to
		// count-1.
		if(items==null || position<0 || position>=getCount())
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns true for any non-null entity, whether or not a message with that id was found. A
	 * null entity leaves the list alone and returns false.
	 */
	public boolean removeEntity(final ChatMessage entity){
		if(entity != null){
			if(items==null){
				items = new ArrayList<ChatMessage>();
			}
			// Remove messages with the same id
			for(int i=0;i<items.size();i++){
				ChatMessage emsg = items.get(i);
				if(emsg.getId() == entity.getId()){
					items.remove(i);
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatItemView itemView ;
		if(convertView == null){
			itemView = (ChatItemView) LayoutInflater.from(context).inflate(R.layout.chat_list_item, parent, false);
		}else{
			itemView = (ChatItemView) convertView;
		}
		itemView.setItem(getEntityAt(position));
		itemView.setOnClickDelegate(clickDelegate);
		return itemView;
	}

	/**
	 * Stores the list without calling notifyDataSetChanged, so the view redraws only when the
	 * caller notifies.
	 */
	public void setItems(List<ChatMessage> items) {
		this.items = items;
	}

}
