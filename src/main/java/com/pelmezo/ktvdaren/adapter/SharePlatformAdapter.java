/*
 * Lists share channels, one inflated SharePlatformItemView per channel, on top of the items list
 * inherited from ArrayListAdapter.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.SharePlatformItemView;
import com.pelmezo.ktvdaren.util.ShareChannel;

import java.util.ArrayList;
import java.util.List;

public class SharePlatformAdapter extends ArrayListAdapter<ShareChannel> {
	private Context context;

	public SharePlatformAdapter(Context context, List<ShareChannel> l) {
		super();
		this.context = context;
		// A null list becomes an empty one, so items is not null right after construction.
		this.items = (l == null) ? new ArrayList<ShareChannel>() : l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SharePlatformItemView c;
		// instanceof is false for a null convertView, so a missing or foreign view leads to a
		// fresh inflate with no parent.
		if (convertView instanceof SharePlatformItemView) {
			c = (SharePlatformItemView) convertView;
		} else {
			c = (SharePlatformItemView) LayoutInflater.from(context).inflate(
					R.layout.share_platform_item_view, null);
		}

		ShareChannel channel = (ShareChannel) getItem(position);
		c.setItem(channel);

		return c;
	}

}
