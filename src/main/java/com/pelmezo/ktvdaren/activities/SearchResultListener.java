/*
 * Receives local search results for FriendsSearchTabActivity: onResultLoaded does nothing, and
 * onResultPosted replaces the adapter's items with the posted list. A null list leaves the current
 * items unchanged, while an empty list clears them.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.ChatUser;

import java.util.ArrayList;

class SearchResultListener implements
        LocalDataLoader.LoadListener<ChatUser> {
    final FriendsSearchTabActivity.SearchResultAdapter owner;

    SearchResultListener(FriendsSearchTabActivity.SearchResultAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onResultLoaded(ArrayList<ChatUser> data, Object... args) {

    }

    @Override
    public void onResultPosted(ArrayList<ChatUser> data, Object... args) {
        Log.d("FriendSearchTabActivity", "获取检索数据成功");
        if (data != null) {
            // Writes through the activity's current searchAdapter rather than the owning adapter,
            // so the results land in whichever adapter the activity holds now.
            owner.activity.searchAdapter.clearItems();
            owner.activity.searchAdapter.appendItems(data);
        }
    }

}
