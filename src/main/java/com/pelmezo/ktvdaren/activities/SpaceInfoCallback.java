/*
 * Loads a user's profile for the space screen. onParse turns the reply into a list of
 * ChorusDetail, and onResponse takes the first entry as the profile. From it, onResponse copies
 * the hits, id, name and, if the activity lacks one, the crypt id into the activity, then
 * schedules the secondary refresh, binds the header and theme, and starts the first page of works
 * through loadFeedList. When woStatus is 1 it also caches the raw reply to
 * kongjianpersonalinfo.xml and updates the stored current user if the ids match. An empty result
 * or a timeout shows the error state instead.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.UserLoginParser;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class SpaceInfoCallback extends AbstractTask
{
    final NewKongJianTabAty activity;
    /**
     * Replaced by the parser's list on each onParse, and keeps its previous value if parsing
     * throws before that.
     */
    private List<ChorusDetail> spaceInfos;

    SpaceInfoCallback(NewKongJianTabAty aty) {
        activity = aty;
    }

    @Override
    public void onResponse(byte[] buffer) {
        activity.footerStatusView.setVisibility(View.GONE);
        // A null or empty list ends here with the error view, so the get(0) calls below always
        // have an element.
        if (spaceInfos == null || spaceInfos.size() <= 0) {
            activity.loadingProgress.hideLoading();
            activity.showLoadError();
            activity.listView.onRefreshComplete();
            return;
        }

        ChorusDetail info;
        activity.curUserExp = spaceInfos.get(0).getHits();
        activity.feedAdapter.notifyDataSetChanged();
        activity.userId = spaceInfos.get(0).getUserId();
        activity.userName = spaceInfos.get(0).getLyricPath();

        // The crypt id from the reply is used only when the activity has none or only whitespace.
        if (activity.userCryptId == null
                || activity.userCryptId.trim().equals(""))
            activity.userCryptId = spaceInfos.get(0).getName();
        if (!activity.isLoading)
            activity.isLoading = true;
        activity.scheduleSecondaryRefresh();

        if (2 == activity.woStatus && activity.titleText != null)
            activity.titleText.setText(activity.userName + " 空间");

        Logger2.log("NewKongJianTabAtyTag", "他人空间数据加载成功");

        info = spaceInfos.get(0);
        if (info != null) {
            if (1 == activity.woStatus) {
                CacheImageUtil.cacheUserXml(activity.selfName, "kongjianpersonalinfo.xml", buffer, 0);
                UserInfoEntity uinfo = AccountManager.getInstance().getCurrentUser(activity);
                // The saved account profile is overwritten only when it belongs to the same user
                // id as the reply.
                if (uinfo != null && uinfo.getUserid() == info.getUserId()) {
                    uinfo.setUserProfile(info);
                    AccountManager.getInstance().saveCurrentUser(activity);
                }
            }
            activity.footerStatusView.setStatus(0);
            activity.bindUserHeader(info);

            activity.feedAdapter.notifyDataSetChanged();
            activity.setThemeImage(spaceInfos.get(0));
            // the first page of the user's works, as the scroll handler loads the next ones
            activity.loadFeedList(null, info.getUserId());
        } else {
            activity.showLoadError();
        }
    }

    @Override
    @SuppressLint("ParserError")
    public void onParse(byte[] buffer) {
        try {
            UserLoginParser handler = new XmlParser<UserLoginParser>().parse(
                    new UserLoginParser(), buffer);

            if (spaceInfos == null)
                spaceInfos = new ArrayList<>();
            else
                spaceInfos.clear();
            spaceInfos = handler.getUserLogins();

            Logger2.log("NewKongJianTabAtyTag", "获取空间个人数据");
            for (int i = 0; i < spaceInfos.size(); i++) {
                Logger2.log("NewKongJianTabAtyTag", "数据：" + spaceInfos.get(i).getLyricPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout() {
        Logger2.log("NewKongJianTabAtyTag", "网络超时");
        // The error UI is posted to the main looper through SpaceTimeoutRunnable instead of being
        // run here.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SpaceTimeoutRunnable(this));

    }
}
