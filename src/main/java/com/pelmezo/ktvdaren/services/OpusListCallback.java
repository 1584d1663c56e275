/*
 * Fetches a user's works list as an AbstractTask and merges it into the music service's shared
 * playlist. onParse turns the XML response into opusList and total, resetting both on failure.
 * onTimeout clears them and sets status 2. onResponse then applies the stored list, so it depends
 * on onParse having run first. A reload (type 1) empties the playlist except its head even when no
 * data arrived. Entries are appended as WorkItemWrapper items, skipping the one whose song ID
 * equals the head's track number. Finally the result is broadcast.
 */
package com.pelmezo.ktvdaren.services;

import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.UserSongsHandler2;
import com.pelmezo.ktvdarenlib.model.MediaItem;
import com.pelmezo.ktvdarenlib.model.WorkItemWrapper;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class OpusListCallback extends AbstractTask {

    final MusicService service;
    final int requestType;
    private int total = -1;
    private int listType;
    /**
     * status is set to 1 or 2 but never back to 0 here, so a value from an earlier timeout is
     * broadcast again on a later successful response.
     */
    int status = 0;
    private ArrayList<ZuopinEntity> opusList;


    OpusListCallback(MusicService service, int requestType) {
        this.service = service;
        this.requestType = requestType;
        listType = requestType;
    }

    @Override
    public void onResponse(byte[] data) {
        MediaItem current = null;
        // Unlike the chorus handler, the reload clear runs before the empty-data check, so a
        // reload with no data still drops everything but the head.
        if (listType == 1) {
            // 重载列表的话,保留当前播放的
            if (service.playlist.size() > 0) {
                current = service.playlist.get(0);
            }
            service.playlist.clear();
            if (current != null) {
                service.playlist.add(current);
            }
        }
        if (opusList == null || opusList.size() <= 0
                || listType != requestType) {
            status = 1; // 没有数据可供加载;
        } else {
            int len = opusList.size();
            ZuopinEntity entry;
            WorkItemWrapper item;
            int currentTrackNo = 0;
            // The head is read again so that appends also skip the item at index 0; with an empty
            // playlist currentTrackNo is 0.
            if (service.playlist.size() > 0) {
                current = service.playlist.get(0);
            }
            if (current != null) {
                currentTrackNo = current.getTrackNo();
            }
            for (int i = 0; i < len; ++i) {
                entry = opusList.get(i);
                item = new WorkItemWrapper(entry);
                // 忽略当前播放歌曲
                if (entry.getSongID() != currentTrackNo) {
                    service.playlist.add(item);
                }
            }
        }
        service.broadcastPlaylist(status, total, listType);
        Log.d("AppTag", "fetchOpusList finish");
    }

    @Override
    public void onParse(byte[] data) {
        try {
            UserSongsHandler2 handler = (UserSongsHandler2) new XmlParser()
                    .parse(new UserSongsHandler2(), data);
            if (opusList == null) {
                opusList = new ArrayList<ZuopinEntity>();
            } else {

                opusList.clear();
            }
            // The handler's list replaces opusList; if it is null, onResponse reports status 1.
            opusList = handler.getSongs();
            total = handler.getTotal();
        } catch (Exception e) {
            e.printStackTrace();
            opusList = null;
            total = -1;
        }
    }

    @Override
    public void onTimeout() {
        // 数据还原
        Logger2.log("MusicService", "网络超时");
        // Clears the parsed data so a later onResponse broadcasts no list, and records status 2.
        opusList = null;
        total = -1;
        status = 2;
    }


}
