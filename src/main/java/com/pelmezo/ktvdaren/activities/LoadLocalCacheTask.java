/*
 * Restores the logged-in user's space screen from cached XML. doInBackground reads the cached feed
 * and personal-info files for the current username, parses each stored buffer and records the
 * outcome in activity.cacheStatus. onPostExecute then runs on the UI thread: it appends the parsed
 * feed pages to feedAdapter, binds the first cached profile to the header, updates the loading
 * state and sets the theme image. cacheStatus is left at 0 when a file is missing, empty or
 * unparsable, at 1 when all of it loaded, and is set to 2 when cancelFlag stops the append.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.XMLHandler.UserLoginParser;
import com.pelmezo.ktvdarenlib.XMLHandler.UserMusicListHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.VideoInfo;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class LoadLocalCacheTask extends CompatAsyncTask
{
    final NewKongJianTabAty activity;
    /**
     * Holds one list per cached buffer; it is filled off the UI thread and read only in
     * onPostExecute.
     */
    List<List<VideoInfo>> messageLists = new ArrayList<>();
    /**
     * Stays null unless some cached buffer yields at least one profile; a later buffer with
     * profiles replaces an earlier one.
     */
    ArrayList<ChorusDetail> personalInfos = null;

    LoadLocalCacheTask(NewKongJianTabAty aty) {
        activity = aty;
    }

    @Override
    protected Object doInBackground(Object... params) {
        String userName = AccountManager.getInstance().getCurrentUsername(activity);

        ArrayList<byte[]> dataList = CacheImageUtil.loadUserXml(userName,
                "kongjianmessage.xml");
        if (dataList == null) {
            activity.cacheStatus = 0;
        } else {
            activity.cacheStatus = 1;
            // A failure in any buffer ends the loop, keeps the pages already parsed and marks the
            // cache unusable.
            try {
                for (int i = 0; i < dataList.size(); i++) {
                    UserMusicListHandler handler = new XmlParser<UserMusicListHandler>().parse(
                            new UserMusicListHandler(), dataList.get(i));

                    List<VideoInfo> mLists = handler.getMusicList();
                    messageLists.add(mLists);
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.cacheStatus = 0;
            }

            ArrayList<byte[]> list = CacheImageUtil.loadUserXml(userName,
                    "kongjianpersonalinfo.xml");

            // The info file is read only when the feed file existed; a missing or empty info file
            // also resets cacheStatus to 0.
            if (list != null && list.size() > 0) {
                try {
                    for (int i = 0; i < list.size(); i++) {
                        UserLoginParser handler = new XmlParser<UserLoginParser>().parse(
                                new UserLoginParser(), list.get(i));
                        if (handler.getUserLogins() != null
                                && handler.getUserLogins().size() > 0) {
                            personalInfos = handler.getUserLogins();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.cacheStatus = 0;
                }
            } else {
                activity.cacheStatus = 0;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        for (List<VideoInfo> list : messageLists) {
            if (list != null && list.size() > 0) {
                // cancelFlag 1 stops the append at the first non-empty page, so that page and all
                // later ones are dropped.
                if (activity.cancelFlag == 1) {
                    activity.cacheStatus = 2;
                    break;
                }
                activity.feedAdapter.addItems(list);
            } else {
                // An empty page marks the cache unusable but does not stop the remaining pages.
                activity.cacheStatus = 0;
            }
        }

        if (personalInfos != null && personalInfos.size() > 0) {
            activity.bindUserHeader(personalInfos.get(0));
        }
        activity.updateLoading();
        activity.feedAdapter.notifyDataSetChanged();
        if (personalInfos != null && personalInfos.size() > 0) {
            activity.setThemeImage(personalInfos.get(0));
        }
    }
}
