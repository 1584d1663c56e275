/*
 * Sends a version query described by a RequestSpec and compares the first returned entity against
 * the bz and lyric version thresholds it was built with. Only versions above a threshold are
 * passed to manager.updateProgress for targetIndex; lower or equal ones become 0. A null or empty
 * list reports all zeros, and handleError does nothing.
 */
package com.pelmezo.ktvdarenlib.download;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.AccompanyVersionEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;

class AccompanyVersionCallback extends ApiRequest2<REntity<List<AccompanyVersionEntity>>> {

    final int bzVersionThreshold;
    final int lyricVersionThreshold;
    final AccompanyDownloadManager manager;
    final int targetIndex;

    AccompanyVersionCallback(AccompanyDownloadManager manager, RequestSpec spec, int bzVersion, int lyricVersion, int index) {

        super(spec);
        this.manager = manager;
        this.bzVersionThreshold = bzVersion;
        this.lyricVersionThreshold = lyricVersion;
        this.targetIndex = index;
    }

    @Override
    public void handleSuccess(REntity<List<AccompanyVersionEntity>> t) {

        List<AccompanyVersionEntity> entities = t.getData();
        // Only the first entity is read, even when several come back.
        if (entities != null && entities.size() > 0) {

            AccompanyVersionEntity versionEntity = entities.get(0);
            int bzVersion = versionEntity.getIntBzVersion();
            // Example: threshold 3 with a server value of 5 passes 5, while a server value of 3
            // passes 0.
            bzVersion = bzVersion <= bzVersionThreshold ? 0 : bzVersion;
            int lyricVersion = versionEntity.getParsedLyricVersion();
            lyricVersion = lyricVersion <= lyricVersionThreshold ? 0 : lyricVersion;
            // The lyric format is passed only when the lyric version is newer; otherwise the
            // type sent is 0.
            int lyricType = lyricVersion != 0 ? versionEntity.getParsedLyricFormat() : 0;
            manager.updateProgress(targetIndex, bzVersion, lyricVersion, lyricType);
        }
        else
            manager.updateProgress(targetIndex, 0, 0, 0);
    }

    @Override
    public void handleError(VolleyError error, boolean isImpl) {

    }
}
