/*
 * Opens EventActivityGroup for a tapped event row, copying the fields of the row's SongMeta item
 * into intent extras.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdarenlib.model.SongMeta;

class EventItemClickListener2 implements AdapterView.OnItemClickListener {
    final KtvshopEventsTabActivity activity;

    EventItemClickListener2(KtvshopEventsTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SongMeta item = (SongMeta) adapterView.getItemAtPosition(position);
        Intent i = new Intent(activity, EventActivityGroup.class);
        // SongMeta fields carry event data here: path holds the ranking rules, genre the poster
        // URL, lyrics the info page URL, and year and duration the poster's original height and
        // width.
        i.putExtra("ranking_rules_info", item.getPath());
        i.putExtra("poster_url", item.getGenre());
        i.putExtra("event_id", item.getId());
        i.putExtra("info_webpage_url", item.getLyrics());
        i.putExtra("poster_origin_height", item.getYear());
        i.putExtra("poster_origin_width", item.getDuration());
        i.putExtra("event_title", item.getTitle());
        activity.startActivity(i);
    }
}
