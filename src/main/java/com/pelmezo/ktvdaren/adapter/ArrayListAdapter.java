/*
 * Base adapter backed by a list that is never null, plus a separate total count that callers set
 * and read independently of the list size. addItems and clearItems change the list without
 * notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.pelmezo.ktvdaren.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<TYPE> extends BaseAdapter {
	protected List<TYPE> items;
	private int totalCount;
	
	public ArrayListAdapter() {
		items = new ArrayList<TYPE>();
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public int getSize() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= getCount())
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<TYPE> _items) {
		items.addAll(_items);
	}
	
	public void clearItems() {
		items.clear();
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
