/*
 * Requests, in the background, the accompaniment entry for the activity's songId from the v2
 * service op getbzmusicbymusicid. The reply goes to AccompanyMusicCallback, which holds this task
 * to reach the activity.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class FetchAccompanyTask extends CompatAsyncTask {
    final MyFavoratePlaySongActivity activity;

    FetchAccompanyTask(MyFavoratePlaySongActivity myfavoratePlaySongActivity) {
        super();
        activity = myfavoratePlaySongActivity;
    }

    @Override
    protected Object doInBackground(Object... args) {
        ServiceRequest request = new ServiceRequest(Boolean.valueOf(true), ServerUrls.serviceV2Url, "NewBzMusicService.aspx", "getbzmusicbymusicid", (new StringBuilder()).append("mid=").append(activity.songId).toString());
        request.execute(new AccompanyMusicCallback(this));
        // The result is always null; the outcome arrives only through the callback.
        return null;
    }
}
