/*
 * Applies a paged API response of chorus entries to the music service's shared playlist, then
 * broadcasts the outcome. A reload request (type 1) first empties the playlist but keeps its head
 * item. Each entry that does not match the head's track number is then appended as a
 * ChorusRequestItem. Every path ends in service.broadcastPlaylist with a status: 0 for loaded, 1
 * for no data and 2 for a network error. The total is passed along with the status.
 */
package com.pelmezo.ktvdaren.services;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.ChorusRequestItem;
import com.pelmezo.ktvdarenlib.model.MediaItem;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;

class ChorusRequestCallback extends ApiRequest2<REntity<List<ChorusRequestEntity>>> {

    /**
     * Total from the last successful response; it stays 0 until one arrives, and handleError
     * reports that value.
     */
    private int total;
    final MusicService service;
    final int requestType;
    private int currentType;

    ChorusRequestCallback(MusicService service, RequestSpec spec,
                          int requestType) {
        super(spec);
        this.service = service;
        this.requestType = requestType;
        currentType = requestType;

    }

    @Override
    public void handleSuccess(REntity<List<ChorusRequestEntity>> entity) {
        MediaItem current = null;
        int status = 0;
        total = entity.getTotal();

        // Status 1 covers a null or empty page and a request type that differs from the current
        // one; the playlist is left untouched in that case.
        if (entity.getData() == null || entity.getData().size() <= 0
                || currentType != requestType) {
            status = 1; // 没有数据可供加载;
        } else {
            // Type 1 is the reload case: index 0 is treated as the playing item and survives the
            // clear, while everything after it is dropped.
            if (currentType == 1) {
                // 重载列表的话,保留当前播放的
                if (service.playlist.size() > 0) {
                    current = service.playlist.get(0);
                }
                service.playlist.clear();
                if (current != null) {
                    service.playlist.add(current);
                }
            }
            List<ChorusRequestEntity> opusList = entity.getData();
            int len = opusList.size();
            ChorusRequestEntity entry;
            int currentTrackNo = 0;
            // The head is read again so that append requests (type not 1) also skip the item at
            // index 0; with an empty playlist currentTrackNo stays 0.
            if (service.playlist.size() > 0) {
                current = service.playlist.get(0);
            }
            if (current != null) {
                currentTrackNo = current.getTrackNo();
            }
            for (int i = 0; i < len; ++i) {
                entry = opusList.get(i);
                // 忽略当前播放歌曲
                if (entry.getStartuserid() != currentTrackNo) {
                    service.playlist.add(new ChorusRequestItem(entry));
                }
            }
        }
        service.broadcastPlaylist(status, total, currentType);
    }

    @Override
    public void handleError(VolleyError error, boolean parseError) {
        // Errors broadcast status 2 with the last known total and leave the playlist as it is.
        service.broadcastPlaylist(2, total, currentType);
    }

}
