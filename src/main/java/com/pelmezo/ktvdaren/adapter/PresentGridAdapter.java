/*
 * Backs one page of a grid of goods, holding at most six entries copied from the full list by page
 * index. getView reuses or inflates an item view. When a SelectedIdProvider is set, getView asks
 * it for the selected id to pick the cell background, then binds the goods entry.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.live.LivePresentItemView;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;

import java.util.ArrayList;
import java.util.List;

public class PresentGridAdapter extends BaseAdapter {
	private List<GoodsEntityV1> items;
	private LayoutInflater inflater;
	private Context context;
	public interface SelectedIdProvider {
		int getSelectedId();
	}
	private SelectedIdProvider listener;
	public void setSelectionListener(SelectedIdProvider l) {
		listener = l;
	}

	public PresentGridAdapter(Context context, List<GoodsEntityV1> items,  int pageIndex) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = new ArrayList<GoodsEntityV1>(6);

		// Page 2 copies indexes 12 to 17; with 14 goods the end clips to 14, giving two entries. A
		// page starting past the end stays empty.
		int startIndex = pageIndex * 6;
		int endIndex = startIndex + 6;
		endIndex = (endIndex > items.size()) ? (items.size()) : endIndex;
		for (int i = startIndex; i < endIndex; i++) {
			this.items.add(items.get(i));
		}
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return (items == null) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = (LivePresentItemView) inflater.inflate(R.layout.live_present_item_view, parent,
                    false);
		} else {
			v = (LivePresentItemView) convertView;
		}

		Log.d("PresentGridViewAdapter", "PresentGridView.getView()");
		
		GoodsEntityV1 item = (GoodsEntityV1) getItem(position);
		// With no provider set, the view is returned without a background change or a bound item.
		if (listener != null) {
			int selectedId = listener.getSelectedId();
			int id = item.getId();
			
			// Only a selected id below 1000000 gets the pink stroke. An id of exactly 1000000
			// falls to the last branch, which clears the background just as the middle branch
			// does.
			if (selectedId == id && id < 1000000) {
				v.setBackgroundResource(R.drawable.corner_stroke_pink);
				((LivePresentItemView) v).setItem(item);
			} else if (id > 1000000) {
				v.setBackgroundDrawable(null);
				((LivePresentItemView) v).setItem(item);
			} else {
				v.setBackgroundDrawable(null);
				((LivePresentItemView) v).setItem(item);
			}
		}
		return v;
	}

}
