/*
 * Turns the follow request's reply into UI and local-state updates on PlaySongAty. On code 1 it
 * saves the followed user to the local friends list, marks that list for refresh, sets the follow
 * label and relationState, nudges the resident service and posts two BroadCastServer messages. On
 * code -1 it only aligns relationState and the label. On code 0 it shows a failure toast, and any
 * other code does nothing.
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
 * Handles the follow request. onParse fills resultCode before onResponse reads it.
 */
class FollowCallback2 extends AbstractTask {

    /**
     * Starts at 0, so a reply that was never parsed is handled as a failure.
     */
    int resultCode = 0;
    final PlaySongAty activity;

    FollowCallback2(PlaySongAty activityParam) {
        activity = activityParam;
    }

    @Override
    public void onResponse(byte[] data) {
        switch (resultCode) {
            case 0:
                ToastUtils.showShort(activity, "添加关注失败");
                break;
            case 1: {
                ToastUtils.showShort(activity, "添加关注成功");
                NetworkErrorHandler.getInstance().checkDailyTask(activity, 3);
                // relationState 2 is also the value PlaySongInfoCallback maps to the "following"
                // label.
                activity.relationState = 2;
                activity.followText.setText("关注中");
                // When userHeadPath is null, both photo and sign are saved as null. Otherwise the
                // folder URL becomes the photo and the file name becomes the sign.
                String photo = activity.userHeadPath == null ? null : activity.userHeadPath.getFolderUrl();
                String sign = activity.userHeadPath == null ? null : activity.userHeadPath.getFileName();
                FriendsListHelper.saveFriend(activity, activity.userId,
                    activity.userNickname, null, photo, sign);
                // Marks the friends cache for refresh as well as asking the resident service
                // below, which runs only if the binder is non-null.
                FriendsListHelper.setRefreshPending(true);
                KtvdarenResidentServer.ServiceBinder residentService = ((KtvDarenApplication) activity.getApplication()).getResidentService();
                if (residentService != null) {
                    residentService.requestFriendUpdate();
                }

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("userid", activity.userId);
                bundle.putInt("state", 0);
                msg.setData(bundle);
                msg.what = 8;
                BroadCastServer.handler.sendMessage(msg);

                // A second, empty message with what 2 follows the state-0 update.
                BroadCastServer.handler.sendEmptyMessage(2);
            }
            break;
            // The server reports an existing follow. Local state and label are aligned with it,
            // but no friend is saved and nothing is broadcast.
            case -1:
                ToastUtils.showShort(activity, "您已经关注了" + activity.userNickname);
                activity.relationState = 2;
                activity.followText.setText("关注中");
                break;
        }
    }

    @Override
    public void onTimeout() {
        ToastUtils.showShort(activity, activity.getString(R.string.network_timeout));
    }

    @Override
    public void onParse(byte[] data) {
        try {
            String ret = new String(data, "utf-8");
            int start = ret.indexOf("<tagResult>");
            int end = ret.indexOf("</tagResult>");
            // For the body "<tagResult>1</tagResult>", start is 0 and the substring runs from 11
            // to 12, giving "1". A missing closing tag makes substring throw, and text with spaces
            // or non-digits makes parseInt throw; both leave resultCode at 0.
            ret = ret.substring(start + "<tagResult>".length(), end);
            resultCode = Integer.parseInt(ret);
        } catch (Exception e) {
            resultCode = 0;
        }
    }
}
