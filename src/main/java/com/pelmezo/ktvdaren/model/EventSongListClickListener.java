/*
 * Starts PlaySongAty for the song bound to an EventSongListItemView and fills the intent with
 * user, song and chorus extras. Repeated clicks within 500 ms are dropped first.
 */
package com.pelmezo.ktvdaren.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.pelmezo.ktvdaren.activities.PlaySongAty;
import com.pelmezo.ktvdarenlib.image.ImageSource;

class EventSongListClickListener implements View.OnClickListener {
    final EventSongListItemView view;

    EventSongListClickListener(EventSongListItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        final long delta = 500;
        long time = SystemClock.uptimeMillis();

        // The window uses the static EventSongListItemView.lastClickTime. It is shared by all list
        // rows but kept apart from the grid cells' window.
        if(time - EventSongListItemView.lastClickTime < delta) {
            return;
        }

        // The stamp is set before checking for a song, so even a click that opens nothing blocks
        // the next 500 ms.
        EventSongListItemView.lastClickTime = time;

        if(null != view.song) {
            Context context = view.getContext();
            if((null != context) && context instanceof Activity) {
                Intent intent = new Intent(context, PlaySongAty.class);
                int userId = view.song.getUserId();
                String userName = view.song.getUserName();
                ImageSource userHead = view.song.getUserHead();
                String songName = view.song.getSongName();
                int songId = view.song.getSongId();
                int duration = view.song.getDuration();
                int fileLength = view.song.getFileLength();
                ImageSource coverSource = view.song.getCover();
                PlaySongAty.putUserExtras(intent, userId, userName, userHead);
                // The song extras come from the bound song in the same order as in the grid
                // listener, with null as the last argument.
                PlaySongAty.putSongExtras(intent, songId, songName, view.song.getListenCount(), view.song.getFlowerCount(), fileLength, duration, view.song.getFileUrl(), null);
                PlaySongAty.putChorusExtras(intent, view.song.getChorusFlag(), view.song.getChorusUserId(), view.song.getChorusUserName(), view.song.getChorusUserHead());
                context.startActivity(intent);
            }
        }
    }
}
