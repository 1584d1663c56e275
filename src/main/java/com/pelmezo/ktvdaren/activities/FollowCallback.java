/*
 * Handles the reply to following the song owner. onParse pulls the text inside tagResult into
 * state, and any error sets it to 0. onResponse then acts on state. On 1 it shows success and
 * checks daily task 3, sets blacklistState to 2 and the follow label, saves the owner as a friend,
 * requests a friend refresh, and posts broadcasts 8 (state 0) and 2. On -1 it sets the same state
 * and label and shows a fixed message followed by the owner's nickname. On 0 it shows a failure
 * toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.NetworkErrorHandler;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Follow response; onParse sets state before onResponse reads it.
 */
class FollowCallback extends AbstractTask {
    final MyFavoratePlaySongActivity activity;

    /**
     * Defaults to 0, so if onParse never runs, onResponse shows the failure toast.
     */
    int state = 0;

    FollowCallback(MyFavoratePlaySongActivity myfavoratePlaySongActivity) {
        super();
        activity = myfavoratePlaySongActivity;
    }

    @Override
    public void onResponse(byte data[]) {
        switch (state) {
        case 0:
            ToastUtils.showShort(activity, "添加关注失败");
            return;

        case 1:
            ToastUtils.showShort(activity, "添加关注成功");
            NetworkErrorHandler.getInstance().checkDailyTask(activity, 3);
            // Any value other than -3 makes MenuActionListener block rather than unblock, so 2
            // leaves the block item in its block mode.
            activity.blacklistState = 2;
            activity.followText.setText("关注中");
            FriendsListHelper
                    .saveFriend(activity, activity.songOwnerId, activity.ownerNickname, null, activity.ownerHeadBaseUrl, activity.ownerHeadName);

            // Marks the friends list stale before the refresh request; a null binder skips only
            // that request.
            FriendsListHelper.setRefreshPending(true);
            KtvDarenApplication application = (KtvDarenApplication) activity.getApplication();
            KtvdarenResidentServer.ServiceBinder binder = application.getResidentService();
            if (binder != null)
                binder.requestFriendUpdate();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("userid", activity.songOwnerId);
            bundle.putInt("state", 0);
            message.setData(bundle);
            message.what = 8;
            BroadCastServer.handler.sendMessage(message);
            BroadCastServer.handler.sendEmptyMessage(2);
            return;

        case -1:
            ToastUtils.showShort(activity, (new StringBuilder()).append("\u60A8\u5DF2\u7ECF\u5173\u6CE8\u4E86").append(activity.ownerNickname).toString());
            activity.blacklistState = 2;
            activity.followText.setText("关注中");
            return;
        }
    }

    @Override
    public void onParse(byte data[]) {
        try {
            String reply = new String(data, "utf-8");
            String result = reply.substring(reply.indexOf("<tagResult>") + "<tagResult>".length(), reply.indexOf("</tagResult>"));
            // A missing tag or non-numeric body throws in substring or parseInt, and the catch
            // falls back to 0, the failure case.
            state = Integer.parseInt(result);
            return;
        } catch (Exception exception) {
            state = 0;
        }
    }

    @Override
    public void onTimeout() {
        ToastUtils.showShort(activity, activity.getString(R.string.network_timeout));
    }
}
