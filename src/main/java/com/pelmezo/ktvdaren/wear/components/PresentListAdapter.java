/*
 * Adapter that shows the presents list in a WearableListView, one inflated row per item with name
 * and price. It keeps the list it is given by reference, so refilling that list and calling
 * notifyDataSetChanged redraws the rows with no new adapter.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.data.model.PresentItem;

import java.util.List;

/**
 * Rows of the presents: name and price; each row's tag is its position in the list.
 */
class PresentListAdapter extends WearableListView.Adapter {
    private final LayoutInflater inflater;
    /**
     * Not copied; changes made elsewhere show after notifyDataSetChanged, and null is allowed and
     * gives no rows.
     */
    private final List<PresentItem> presents;

    PresentListAdapter(Context context, List<PresentItem> presents) {
        this.inflater = LayoutInflater.from(context);
        this.presents = presents;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.wear_gift_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        // The price is turned into a String before setText, because setText(int) would be read as
        // a string resource id.
        PresentItem item = presents.get(position);
        // The position is stored as the tag, so the click handler can find the present from the
        // row view alone.
        holder.itemView.setTag(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_present_name)).setText(item.getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_present_price)).setText(String.valueOf(item.getPrice()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with a null list.
        return presents == null ? 0 : presents.size();
    }
}
