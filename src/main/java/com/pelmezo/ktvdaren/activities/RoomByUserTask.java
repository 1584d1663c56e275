/*
 * Looks up the live room that belongs to one user in the background, with the user id as the first
 * argument, then on the UI thread puts the result into myLiveRoomView and refreshes the feed list.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

class RoomByUserTask extends AsyncTask<Object, Object, Object>
{
    final NewKongJianTabAty activity;

    RoomByUserTask(NewKongJianTabAty aty) {
        activity = aty;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchRoomByUser((Integer[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        showRoom((LiveHomeEntity)result);
    }

    protected LiveHomeEntity fetchRoomByUser(Integer... integers) {
        final int uid = integers[0];
        String[][] params = {
                {"op", "getroombyuid"},
                {"uid", ""+uid}
        };
        // Sends only the getroombyuid operation and the uid; the parsed entity is passed to
        // showRoom as it is.
        return activity.parseLiveEntity("http://xc.service.example/RoomService.aspx", params);
    }
    protected void showRoom(LiveHomeEntity room) {
        activity.myLiveRoomView.setItem(room);
        activity.feedAdapter.notifyDataSetChanged();
    }
}
