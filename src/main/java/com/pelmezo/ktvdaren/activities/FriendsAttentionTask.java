/*
 * Follows every recommended friend whose checkbox flag is set, sending one HTTP request per friend
 * from NetworkTask's processItem. For each friend it appends that friend's parameters to a shared
 * insertattention URL and parses the reply with ResultStrHandler. On code 1 it posts
 * AttentionNotifyRunnable to the UI thread, saves the friend to the local friends table, marks a
 * refresh as pending, asks the resident service for a friend update and raises the current user's
 * fans count. After the loop, sendIntResult leads to onResult, which sends message 0 to the
 * activity's handler.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.RecommendFriend;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;

class FriendsAttentionTask extends NetworkTask<ApiTask> {
    final FriendsRecmdDialogAty activity;

    FriendsAttentionTask(FriendsRecmdDialogAty activity, Object... params) {
        super(params);
        this.activity = activity;
    }

    @Override
    public void onTaskResult(int resultCode, String responseBody,
                             HashMap<String, Object> statusMap, Object... params) {
    }

    @Override
    public boolean processItem(ArrayList<ApiTask> params, int index, int tag,
                               HashMap<String, Object> statusMap, Object... args) throws Exception {
        // Only phase 0 does work; any other tag returns false without sending a result.
        if (tag == 0) {
            int userid = activity.currentUser.getUserid();
            StringBuilder url = new StringBuilder();
            url.append(ServerUrls.serviceV2Url);
            url.append("AttentionService.aspx");
            url.append('?');
            url.append("op=");
            url.append("insertattention").append('&');

            // Length of the fixed prefix that ends with "op=insertattention&"; each friend's
            // parameters go after it and are cut away again once that request is done.
            int postFix = url.length();
            XmlParser<ResultStrHandler> parser = new XmlParser<ResultStrHandler>();
            ResultStrHandler handler = new ResultStrHandler();

            // flags is indexed by the same position as friends, so it must hold at least
            // friends.size() entries.
            int count = activity.friends.size();

            for (int i = 0; i < count; i++) {
                if (activity.flags[i]) {
                    Log.d("FriendsRecmdDialogAty", "request" + i);
                    url.append("AddUserID=" + userid);
                    url.append("&");
                    url.append("AttentionUserID="
                            + activity.friends.get(i).getUserId());
                    url.append("&");
                    url.append("GroupID=0");
                    // The handler instance is reused for every friend, and the returned handler is
                    // read next; an exception from get leaves processItem and skips the remaining
                    // friends and the final sendIntResult.
                    handler = parser.parse(handler, get(url.toString()));
                    CodeName res = handler.getResult();
                    RecommendFriend attentionFriend = activity.friends.get(i);
                    // Code 1 counts as success; any other code shows a failure toast naming the
                    // friend.
                    if (res.getCode() == 1) {
                        // The daily-task check is posted once per successful follow, so following
                        // three friends posts it three times.
                        activity.runOnUiThread(new AttentionNotifyRunnable(
                                this));
                        if (attentionFriend != null) {
                            Log.d("FriendsRecmdDialogAty", "加关注好友到数据库");
                            ImageSource source = attentionFriend.getHeadPic();
                            // With no head picture both head strings are empty; otherwise the
                            // folder URL is stored as the small head and the file name as the
                            // large head.
                            String smallHead = source == null ? "" : source
                                    .getFolderUrl();
                            String largeHead = source == null ? "" : source
                                    .getFileName();
                            FriendsListHelper.saveFriend(activity,
                                    attentionFriend.getUserId(),
                                    attentionFriend.getUserNick(), "", smallHead,
                                    largeHead);
                            // The pending flag is set even when getResidentService returns null
                            // and no update request can be made.
                            FriendsListHelper.setRefreshPending(true);
                            KtvdarenResidentServer.ServiceBinder residentService = ((KtvDarenApplication) activity
                                    .getApplication()).getResidentService();
                            if (residentService != null) {
                                residentService.requestFriendUpdate();
                            }
                        }
                        // Each success adds one to the cached fans count, e.g. 10 becomes 11.
                        activity.currentUser.setFans(activity.currentUser
                                .getFans() + 1);
                    } else {
                        // ToastUtils posts the Toast to the UI thread, as processItem runs on a worker
                        // thread.
                        ToastUtils.showShort(activity,
                                "关注" + attentionFriend.getUserNick() + "失败");
                    }
                    // Truncates back to postFix, so the next selected friend's parameters are not
                    // appended after this one's.
                    url.delete(postFix, url.length());
                }
            }
            // A single result is sent after all selected friends are processed, even when every
            // request failed or none was selected.
            url.setLength(0);
            sendIntResult(0, 1);
        }
        return false;
    }

    @Override
    public void onResult(int resultCode, Object resultData,
                         HashMap<String, Object> statusMap, Object[] params) {
        // Message 0 is sent whatever the result code.
        activity.handler.sendEmptyMessage(0);
    }
}
