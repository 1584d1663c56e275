/*
 * Reads the device's music tracks from MediaStore on a background thread and passes them to
 * ThunderBoxLocalSongAty. onPreExecute shows the activity's loading view. doInBackground fills
 * songs from a cursor. onPostExecute hides the loading view, swaps the list into the activity and
 * redraws its adapter.
 */
package com.pelmezo.ktvdaren.box;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.util.ArrayList;
import java.util.List;

class LoadLocalSongsTask extends com.pelmezo.ktvdaren.util.CompatAsyncTask {
    final ThunderBoxLocalSongAty activity;
    /**
     * Stays null when the query returns no rows, so the activity's list is then set to null and
     * not to an empty list.
     */
    List<ThunderBoxLocalSongAty.SongItem> songs;

    LoadLocalSongsTask(ThunderBoxLocalSongAty activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingView.showLoading("移动练歌房", 0);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ContentResolver resolver = activity.getContentResolver();
        // Keeps rows flagged as music whose file path does not contain the name of the app's own
        // root directory, sorted by title_key.
        Cursor c = resolver.query(
                Media.EXTERNAL_CONTENT_URI,
                ThunderBoxLocalSongAty.PROJECTION,
                Media.IS_MUSIC + "=? AND " + Media.DATA + " NOT LIKE ?", new String[]{
                "1", "%" + StoragePaths.rootDir.getName() + "%"
        }, "title_key");
        if (c.moveToFirst()) {
            songs = new ArrayList<>();
            for (; !c.isAfterLast(); c.moveToNext()) {
                ThunderBoxLocalSongAty.SongItem songItem = activity.new SongItem();
                songItem.title = c.getString(c.getColumnIndexOrThrow(Media.TITLE));
                songItem.artist = c.getString(c.getColumnIndexOrThrow(Media.ARTIST));
                songs.add(songItem);
            }
        }
        c.close();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        activity.loadingView.hideLoading();
        activity.songs = songs;
        activity.adapter.notifyDataSetChanged();
    }
}
