/*
 * Loads the live home list from the offline cache. The background step reads cached bytes, parses
 * them as XML into LiveHomeEntity items and stores them on the activity. The main-thread step
 * pushes them into the adapter unless a top load is in progress, then hides loading and refreshes
 * the list.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeRootEntity;

import java.util.ArrayList;
import java.util.List;

class HomeListLoadTask extends CompatAsyncTask {

    final LiveHomeAty activity;
    List<List<LiveHomeEntity>> groups = new ArrayList();

    HomeListLoadTask(LiveHomeAty activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Only the first cached record is parsed. A missing or empty cache sets bottomLoadState to
        // 0 and returns false.
        List<?> result = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, "live_home_list.xml");
        if ((result != null) && (result.size() != 0)) {
            XmlListParser<LiveHomeEntity, LiveHomeRootEntity> parser = new XmlListParser(LiveHomeRootEntity.class, (byte[]) result.get(0));
            // A record that fails to parse or yields no entities still returns true but adds
            // nothing to groups. In that case onPostExecute only hides loading and notifies the
            // adapter.
            if ((parser.isParsed()) && (parser.getEntities().size() != 0)) {
                this.activity.entities = ((List) parser.getEntities());
                this.groups.add(this.activity.entities);
            }
            return true;
        }
        this.activity.bottomLoadState = 0;
        return false;
    }

    @Override
    protected void onPostExecute(Object result) {
        // groups holds at most one list here. An empty list sets bottomLoadState to 0. If
        // topLoadState is 1, bottomLoadState becomes 2 and the adapter is left untouched.
        // Otherwise, the adapter receives activity.entities.
        for (List<LiveHomeEntity> group : this.groups) {
            if ((group == null) || (group.size() <= 0)) {
                this.activity.bottomLoadState = 0;
                continue;
            }
            if (this.activity.topLoadState == 1) {
                this.activity.bottomLoadState = 2;
                break;
            }
            this.activity.adapter.setEntities(this.activity.entities);
        }

        // These two calls run whatever groups held, including when it is empty.
        this.activity.hideLoading();
        this.activity.adapter.notifyDataSetChanged();
    }

}
