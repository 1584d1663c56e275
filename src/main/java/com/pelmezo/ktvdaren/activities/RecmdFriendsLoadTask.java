/*
 * Loads friend recommendations in NetworkTask's processItem: it downloads the user's blacklist and
 * up to 40 recommended users, caches both raw XML responses, filters the candidates and keeps at
 * most 8 in the activity's friends list. Filtering uses the activity's helpers in this order:
 * duplicates, the user themself, blacklisted users, then users already followed. onResult then
 * refreshes the grid adapter and hides the loading view over friendGridView.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.ActivityItem;
import com.pelmezo.ktvdarenlib.model.RecommendFriend;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class RecmdFriendsLoadTask extends
        NetworkTask<ApiTask> {

    final FriendsRecmdDialogAty activity;
    /**
     * Sent as BzId in the recommendation query.
     */
    final int bzId;

    RecmdFriendsLoadTask(FriendsRecmdDialogAty activity,
                         Object[] args, int bzId) {
        super(args);
        this.activity = activity;
        this.bzId = bzId;
    }

    @Override
    public void onTaskResult(int resultCode, String responseBody,
                             HashMap<String, Object> statusMap, Object... params) {
    }

    @Override
    public boolean processItem(ArrayList<ApiTask> items, int index, int phase,
                               HashMap<String, Object> statusMap, Object... args) throws Exception {
        // Only phase 0 fetches; other phases return false with no result.
        if (phase == 0) {
            // The blacklist is fetched first but is used only after the recommendations arrive.
            List<ActivityItem> list = fetchBlacklist();
            List<RecommendFriend> newFriends = fetchRecommendFriends(
                    1, 40);
            // With an empty or failed download, a result is still sent, so onResult hides the
            // loading view.
            if (newFriends == null || newFriends.size() == 0) {
                sendIntResult(0, 1);
                return false;
            }
            activity.removeDuplicates(newFriends);
            activity.removeSelf(newFriends);
            // The blocked filter runs only when the blacklist has entries.
            if (list != null && list.size() != 0) {
                activity.removeBlocked(newFriends, list);
            }
            activity.removeFollowed(newFriends);
            // friends is cleared only after filtering, so an empty or failed download leaves the
            // previous list in place.
            activity.friends.clear();
            // Caps the list at 8: with 13 survivors the first 8 are kept; with 5, all 5.
            int max = newFriends.size() <= 8 ? newFriends
                    .size() : 8;
            activity.friends.addAll(newFriends.subList(0, max));
            // addAll has already copied the sublist's elements, so clearing the source does not
            // empty friends.
            newFriends.clear();
            sendIntResult(0, 1);
        }
        return false;
    }

    private List<RecommendFriend> fetchRecommendFriends(int start,
                                                        int count) {
        // data is null when the request threw.
        byte[] data = fetchRecommendBytes(start, count);
        List<RecommendFriend> newFriends = activity
                .parseRecmdFriends(data);
        // Caches the raw recommend XML under offlineDataDir; a failed download keeps the old copy.
        if (data != null) {
            CacheImageUtil.writeCachedRecord(
                    StoragePaths.offlineDataDir,
                    "recmdFriends.xml", data, 0);
        }
        return newFriends;
    }

    private byte[] fetchRecommendBytes(int start, int count) {
        // RecordStart and RecordCount come from the caller, here 1 and 40.
        String paramsStr = "BzId=" + bzId + "&RecordStart=" + start
                + "&RecordCount=" + count;
        String fullUrl = ServerUrls.serviceV2Url
                + "UserMusicService.aspx?op=getnewusermusicbybzno" + "&"
                + paramsStr;
        try {
            return get(fullUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A URL or IO failure is logged and yields null instead of propagating.
        return null;
    }

    private List<ActivityItem> fetchBlacklist() {
        byte[] blackList = fetchBlacklistBytes();
        List<ActivityItem> list = activity
                .parseBlackList(blackList);
        // This cache is written when the parsed list is non-null, not when the bytes are.
        if (list != null) {
            CacheImageUtil.writeCachedRecord(
                    StoragePaths.offlineDataDir,
                    "blackList.xml",
                    blackList, 0);
        }
        return list;
    }

    private byte[] fetchBlacklistBytes() {
        // Only the first 20 blacklist entries are requested, so blocked users beyond them are not
        // filtered out.
        String paramsStr = "UserID="
                + activity.currentUser
                .getUserid() + "&RecordStart=1&RecordCount=20";
        String fullUrl = ServerUrls.serviceV2Url
                + "AttentionService.aspx?op=searchblacklist" + "&"
                + paramsStr;
        try {
            return get(fullUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onResult(int resultCode, Object resultData,
                         HashMap<String, Object> statusMap, Object[] params) {
        // Runs after sendIntResult on both the filled path and the empty-download path.
        activity.adapter.notifyDataSetChanged();
        activity.hideLoading(activity.friendGridView);
    }

}
