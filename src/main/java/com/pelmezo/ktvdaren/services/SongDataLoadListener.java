/*
 * Reports the stages of a database load in the server's i_SingerInfoLoadStatue field and logs each
 * one: the field becomes 1 when loading starts, 3 when it finishes, and 2 when it fails.
 */
package com.pelmezo.ktvdaren.services;

import android.util.Log;

import com.pelmezo.ktvdarenlib.database.DbCallback;

class SongDataLoadListener implements DbCallback {
    final KtvdarenResidentServer server;

    SongDataLoadListener(KtvdarenResidentServer server) {
        this.server = server;
    }

    @Override
    public void onStart() {
        server.i_SingerInfoLoadStatue = 1;
        Log.d("KtvdarenResidentServerLOG", "歌星数据开始载入");
    }

    @Override
    public void onFinish() {
        server.i_SingerInfoLoadStatue = 3;
        Log.d("KtvdarenResidentServerLOG", "歌星数据载入成功");
    }

    @Override
    public void onError() {
        server.i_SingerInfoLoadStatue = 2;
        Log.d("KtvdarenResidentServerLOG", "歌星数据载入失败");
    }
}
