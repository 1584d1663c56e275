/*
 * Backs a list view with Song objects that callers replace with setSongs or extend with
 * appendSongs, and marks each row by asking the current STBSession whether the song is queued. The
 * adapter never notifies on its own, so callers call notifyDataSetChanged after changing the list.
 * The static order method stands apart from the list and sends a song's name through the
 * ServiceBridge's callback adapter.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.song.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Song rows of the standalone box's lists: title, first singer and a mark when the song is in the
 * box's queue.
 */
class LKSongAdapter extends BaseAdapter {
    private final Context context;
    private List<Song> songs;

    LKSongAdapter(Context context) {
        this.context = context;
    }

    void setSongs(List<Song> l) {
        // The caller's list is kept without a copy, so appendSongs later adds to that same list.
        songs = l;
    }

    /** Adds a further page at the end of the list. */
    void appendSongs(List<Song> l) {
        // Starts an empty list when none was set, so a page can be appended before any setSongs.
        if (songs == null) {
            songs = new ArrayList<Song>();
        }
        songs.addAll(l);
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return getSongAt(position);
    }

    Song getSongAt(int position) {
        // A null list or out-of-range position gives null instead of throwing; getView then leaves
        // the row's views as they were.
        return songs != null && position >= 0 && position < songs.size() ? songs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field is set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.thunderbox_lk_song_item, parent, false);
        Song song = getSongAt(position);
        if (song != null) {
            ((TextView) view.findViewById(R.id.thunderbox_diange_item_music_name)).setText(song.getTitle());
            ((TextView) view.findViewById(R.id.thunderbox_diange_item_music_singer)).setText(song.getFirstSinger());
            STBSession session = STBSession.getInstance();
            // isInPlaylist checks both kinds of queue; with no session every row shows the
            // unselected mark.
            boolean queued = session != null && session.isInPlaylist(song.getName());
            ((ImageView) view.findViewById(R.id.thunderbox_diange_item_music_status)).setImageResource(
                    queued ? R.drawable.thunderbox_diange_item_selected : R.drawable.thunderbox_diange_item_unselected);
        }
        return view;
    }

    /**
     * Sends the song, by its number, to the bound standalone box; true when it went out.
     */
    static boolean order(Song song) {
        ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        CallbackAdapter dispatcher = bridge.getCallbackAdapter();
        // Only bridge state 4 sends; a null song or missing dispatcher also returns false without
        // sending.
        if (song == null || bridge.getState() != 4 || dispatcher == null) {
            return false;
        }
        dispatcher.sendMessage(song.getName());
        return true;
    }
}
