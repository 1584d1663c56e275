/*
 * Adapter for the song queue in a WearableListView. It keeps the caller's list by reference and
 * gives each row a top button. The button passes the row's holder to the shared
 * WearableListView.ClickListener, which can read the position from the row's tag. The first two
 * rows keep the button hidden.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

import java.util.List;

/**
 * Rows of the song queue. Each row's tag is its position; its top button hands the row to the click
 * listener, which moves the song up. The first two songs (playing and next) have no top button.
 */
class SongListAdapter extends WearableListView.Adapter {
    private final LayoutInflater inflater;
    /**
     * Also used by each row's top button, so a tap on the button and a tap on the row reach the
     * same handler.
     */
    final WearableListView.ClickListener listener;
    private final List<String> songs;

    SongListAdapter(Context context, WearableListView.ClickListener listener, List<String> songs) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.songs = songs;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.wear_song_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final WearableListView.ViewHolder holder, int position) {
        // The tag is refreshed on every bind, because recycled holders move between positions.
        holder.itemView.setTag(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(songs.get(position));
        View top = holder.itemView.findViewById(R.id.img_top);
        // INVISIBLE keeps the button's space so rows stay aligned. Positions 0 and 1 are hidden,
        // and from position 2 the button shows.
        top.setVisibility(position > 1 ? View.VISIBLE : View.INVISIBLE);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder, not a fixed position, so a recycled row reports its current
                // tag.
                listener.onClick(holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return songs == null ? 0 : songs.size();
    }
}
