/*
 * Handles the server reply to a follow request made from NewKongJianTabAty. onResponse parses the
 * XML body into a CodeName and branches on its code, while onTimeout only closes the progress
 * dialog. On code 1 it does the follow-up work: it saves the target in FriendsListHelper and flags
 * a refresh there, then updates the activity's attention state, the target's rank and status
 * counter, the header view and the feed list. It then sends a message with what 8 to
 * BroadCastServer.handler. Other codes only pass a code to the progress dialog, and the activity's
 * footer flag is re-enabled after every response.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;

/**
 * Holds the activity, the user being followed and the id that goes into the broadcast bundle.
 */
class AttentionCallback extends AbstractTask
{
    final NewKongJianTabAty activity;
    final ChorusDetail targetUser;
    final int userId;
    /**
     * Reassigned from handler.getResult() on every response, so it is null whenever the parser
     * yields no result.
     */
    CodeName attentionResult;

    AttentionCallback(NewKongJianTabAty aty, ChorusDetail target, int uid) {
        activity = aty;
        targetUser = target;
        userId = uid;
    }

    @Override
    public void onResponse(byte[] buffer) {
        try {
            // The whole body is parsed in one call; a parse exception goes to the catch, which
            // force-closes the dialog.
            ResultStrHandler handler = new XmlParser<ResultStrHandler>().parse(
                    new ResultStrHandler(), buffer);

            if (attentionResult == null)
                attentionResult = new CodeName();

            attentionResult = handler.getResult();
            if (attentionResult != null) {
                switch (attentionResult.getCode()) {
                    case 1: // Success
                    {
                        // The progress dialog is optional, so each branch checks it before passing
                        // its code to dismiss.
                        if (activity.progressDialog != null)
                            activity.progressDialog.dismiss(1);
                        if (targetUser != null) {
                            Log.d("NewKongJianTabAtyTag", "加关注好友到数据库");
                            ImageSource image = targetUser.getThumbnail();
                            // A missing thumbnail stores empty strings in both image columns
                            // rather than nulls; the folder URL goes into the large-image slot and
                            // the file name into the small one.
                            String largeImage = (image == null) ? "" : image.getFolderUrl();
                            String smallImage = (image == null) ? "" : image.getFileName();
                            FriendsListHelper.saveFriend(activity,
                                    targetUser.getUserId(),
                                    targetUser.getLyricPath(),
                                    targetUser.getDescription(), largeImage,
                                    smallImage);
                            FriendsListHelper.setRefreshPending(true);
                        }

                        activity.setAttentionState(2);
                        targetUser.setRank(2);
                        // The status is a counter raised by one, so a status of 10 becomes 11
                        // after a successful follow.
                        targetUser.setStatus(targetUser.getStatus() + 1);
                        activity.personalInfoView.setAttentionStatus(targetUser.getPosition());
                        activity.feedAdapter.notifyDataSetChanged();

                        // The bundle carries the current user id, the activity's crypt id and a
                        // state of 0, and what is set to 8 for BroadCastServer.handler.
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putInt("userid", userId);
                        data.putString("usercryptid", activity.userCryptId);
                        data.putInt("state", 0);
                        msg.setData(data);
                        msg.what = 8;
                        BroadCastServer.handler.sendMessage(msg);

                        break;
                    }
                    case 0:
                        if (activity.progressDialog != null)
                            activity.progressDialog.dismiss(5);
                        break;
                    case -1:
                        if (activity.progressDialog != null)
                            activity.progressDialog.dismiss(-1);
                        break;
                    case -4:
                        if (activity.progressDialog != null)
                            activity.progressDialog.dismiss(-4);
                        break;
                    default:
                        break;
                }
            } else {
                if (activity.progressDialog != null)
                    activity.progressDialog.forceDismiss();
            }
            Log.d("NewKongJianTabAtyTag", "加关注获取返回数据 = " + attentionResult.getCode());
        } catch (Exception e) {
            e.printStackTrace();
            if (activity.progressDialog != null)
                activity.progressDialog.forceDismiss();
        }
        // Runs after both the try and the catch, so the footer is re-enabled whatever the reply;
        // onTimeout does not touch this flag.
        activity.footerEnabled = true;
    }

    @Override
    public void onParse(byte[] buffer) {
    }

    /**
     * A timeout only logs and closes the dialog; attention state and footer flag stay as they
     * were.
     */
    @Override
    public void onTimeout() {
        Logger2.log("NewKongJianTabAtyTag", "网络超时");
        if (activity.progressDialog != null)
            activity.progressDialog.forceDismiss();
    }
}
