/*
 * Receives batches from a local message search. A non-empty batch is appended to the activity's
 * adapter, the selection moves to the end and the footer is hidden. A null or empty batch shows
 * the footer's end-of-list state, and onResultLoaded does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class MsgSearchResultCallback implements LocalDataLoader.LoadListener<ChatMessage2> {

    final MsgSearchActivity.SearchResultAdapter holder;

    MsgSearchResultCallback(MsgSearchActivity.SearchResultAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onResultPosted(ArrayList<ChatMessage2> items, Object... args) {
        if (items != null && items.size() > 0) {
            if (this.holder.activity.adapter != null) {
                this.holder.activity.adapter.addResults(items);
                // After the add, getCount() points one past the last row.
                this.holder.activity.adapter.setSelectedPosition(this.holder.activity.adapter.getCount());
                this.holder.activity.adapter.notifyDataSetChanged();
                this.holder.activity.footerView.hideAll();
            }
        } else {
            this.holder.activity.footerView.showNoMore();
        }
    }

    @Override
    public void onResultLoaded(ArrayList<ChatMessage2> result, Object... params) {
    }

}
