/*
 * Backs one page of share channels, copying the slice for pageIndex out of the full list at
 * construction. getView reuses or inflates a SharePWItemView and binds the channel at that
 * position.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.SharePWItemView;
import com.pelmezo.ktvdaren.util.ShareChannel;

import java.util.ArrayList;
import java.util.List;

public class SharePwAdapter extends BaseAdapter {
	private List<ShareChannel> items = new ArrayList<ShareChannel>();
	private LayoutInflater inflater;
	private Context context;
	private final int pageSize;
	private int pageIndex;

	public SharePwAdapter(Context context, int pageSize, List<ShareChannel> l, int pageIndex) {
	    this.context = context;
		this.inflater = LayoutInflater.from(this.context);

		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		// With pageSize 8, page 1 of 10 channels copies indexes 8 and 9, and a start past the end
		// copies nothing. The list must not be null, since l.size() is read.
		int startIndex = this.pageIndex * this.pageSize;
		int endIndex = startIndex + this.pageSize;
		endIndex = (endIndex > l.size()) ? (l.size()) : endIndex;
		for (int i = startIndex; i < endIndex; i++) {
			this.items.add(l.get(i));
		}
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getShareItem(position);
	}
	
	public ShareChannel getShareItem(int postion) {
		// Positions outside the copied slice throw IndexOutOfBoundsException.
		return (items == null) ? null : items.get(postion);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object c;
		if (convertView == null) {
			c = (SharePWItemView) inflater.inflate(R.layout.share_pw_item_ivew,
					parent, false);
		} else {
			c = (SharePWItemView) convertView;
		}
		ShareChannel channel = getShareItem(position);
		// A null channel leaves the view unbound, so a recycled view keeps whatever it last
		// showed.
		if (channel != null) {
			((SharePWItemView) c).setItem(channel);
		}

		return (View) c;
	}

}
