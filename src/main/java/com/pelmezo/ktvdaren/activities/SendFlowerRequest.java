/*
 * Sends a flower for a song and reports the outcome through the task's queue. execute takes the
 * server time and a picked server node, signs the SongID, CurUserID, TypeID and EffectTail values
 * with them, and posts the same values. It reads the integer inside tagResult and maps it to a
 * queue result: kind 1 with failure text for codes 0 and 2, kind 2 for success, kind 3 for
 * anything else. Each posted call lasts at least one second; afterwards the gift dialog is
 * dismissed, and on success the family ranking may be updated. The method returns -3 without a
 * node, -5 without a response body, and 2 otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.SystemClock;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.family.FamilyHelper;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.OptionItem;
import com.pelmezo.ktvdarenlib.network.ApiTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;

class SendFlowerRequest extends ApiTask {
    final PlaySongAty activity;
    final int songId;
    final int userId;
    final int typeId;

    SendFlowerRequest(PlaySongAty activityParam, int priority, int from, int songIdParam, int userIdParam, int typeIdParam) {
        super(priority, from);
        activity = activityParam;
        songId = songIdParam;
        userId = userIdParam;
        typeId = typeIdParam;
    }

    @Override
    public int execute(HttpClient client, HashMap<String, Object> cache, Object... args) throws Exception {
        long startTime = SystemClock.uptimeMillis();
        // Seconds; used as tcode and as a signature input. The log turns it into a date by
        // multiplying by 1000.
        long curTime = com.pelmezo.ktvdarenlib.network.RequestSigner.getServerTimeSeconds(KtvDarenApplication.application);
        Log.d("SingleNetworkRequestLOG", "curTime = " + curTime + "  date = " + new SimpleDateFormat("yyyyMMdd:HHmmss").format(new Date(curTime * 1000)));
        OptionItem item = com.pelmezo.ktvdarenlib.network.RequestSigner.pickServerNode(KtvDarenApplication.application);
        // Without a node there is no ki value and no title to sign with, so nothing is sent.
        if (item == null) {
            return -3;
        }
        // 送花
        Log.d("SingleNetworkRequestLOG", "type = " + item.getType());
        String phoneInfo = com.pelmezo.ktvdarenlib.util.PhoneInfoHelper.getPhoneInfo(KtvDarenApplication.application);
        Log.d("SingleNetworkRequestLOG", "StartActivity phoneinfo" + phoneInfo);
        // The signed string lists the same four names and values that are posted below, in the
        // same order, and is computed with curTime and the node title.
        String mcode = com.pelmezo.ktvdarenlib.network.RequestSigner.computeSignature("SongID=" + songId + "&CurUserID=" + userId + "&TypeID=" + typeId + "&EffectTail=" + URLEncoder.encode(phoneInfo == null ? "" : phoneInfo), curTime, item.getTitle());
        // ki carries the node type, and mcode and tcode carry the signature and its time, all in
        // the URL query rather than the body.
        String requestUrl = com.pelmezo.ktvdarenlib.config.ServerUrls.serviceV2Url + "UserMusicService.aspx?op=addflowersorshitsnum136&ki=" + item.getType() + "&mcode=" + mcode + "&tcode=" + curTime;
        com.pelmezo.ktvdarenlib.util.Logger2.debug("SingleNetworkRequestLOG", "requestUrl = " + requestUrl);
        // prepare params
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("SongID", "" + songId));
        params.add(new BasicNameValuePair("CurUserID", "" + userId));
        params.add(new BasicNameValuePair("TypeID", "" + typeId));
        // A null phone info is posted as an empty value, just as the signature above encodes
        // it.
        params.add(new BasicNameValuePair("EffectTail", URLEncoder.encode(phoneInfo == null ? "" : phoneInfo)));
        byte[] response = post(requestUrl, params);

        if (response != null) {
            // Stays 0 when a tag is missing or parsing fails, so those replies take the failure
            // branch.
            int result = 0;
            String responseText = null;
            try {
                // parse result
                responseText = new String(response, "utf-8");
                int resultStart = responseText.indexOf("<tagResult>");
                int resultEnd = responseText.indexOf("</tagResult>");
                if (resultStart != -1 && resultEnd != -1) {
                    // For "<tagResult> 2 </tagResult>", the text between the tags is " 2 ", which
                    // trims to 2.
                    result = Integer.valueOf(responseText.substring(resultStart + "<tagResult>".length(), resultEnd).trim());
                }
            } catch (Exception e) {
                // The raw text is reported to the analytics service; it is null if the UTF-8
                // decoding itself failed.
                com.umeng.analytics.MobclickAgent.reportError(activity, "送花失败:" + responseText);
                com.umeng.analytics.MobclickAgent.reportError(activity, e);
            }

            long endTime = SystemClock.uptimeMillis();
            long deltaTime = endTime - startTime;
            // Pads fast calls: after a 300 ms round trip it sleeps 700 ms, so everything below
            // happens at least one second after execute began. An interrupt only shortens the
            // wait.
            if (deltaTime < 1000) {
                try {
                    Thread.sleep(1000 - deltaTime);
                } catch (InterruptedException ignored) {
                }
            }

            // Closed for every reply that produced a body, before the result is reported.
            if (activity.giftDialog != null) {
                activity.giftDialog.dismiss();
                activity.giftDialog = null;
            }
            int allowRequestFamilyRank = 1;
            // A single argument sets the flag; any value other than 1 turns off the family ranking
            // update, and any other argument count keeps 1.
            if (args != null && args.length == 1) {
                allowRequestFamilyRank = (Integer) args[0];
            }

            switch (result) {
                case 0://失败
                    // A failure also clears the time sync kept for the service URL.
                    com.pelmezo.ktvdarenlib.util.ServerTimeSync.clearSync(com.pelmezo.ktvdarenlib.config.ServerUrls.serviceV2Url);
                    if (getQueue() != null) {
                        getQueue().sendStringResult(1, "赠送失败,请稍后再试");
                    }
                    break;
                case 1://成功
                    if (getQueue() != null) {
                        getQueue().sendStringResult(2, "赠送成功！");
                    }
                    if (allowRequestFamilyRank == 1 && activity.userId != 0) {
                        // The family lookup uses activity.userId as read now, not the userId field
                        // that was posted.
                        int familyId = FamilyHelper.getFamilyId(activity.userId);
                        if (familyId > 0) {
                            FamilyHelper.updateFamilySort(familyId, 2);
                        }
                    }
                    break;
                case 2://亲,一小时之内只能给一首歌送一次鲜花哦！
                    if (getQueue() != null) {
                        getQueue().sendStringResult(1, "亲, 一小时之内只能给一首歌送一次鲜花哦！");
                    }
                    break;
                default:
                    // Any other code sends result kind 3 with no text.
                    getQueue().sendStringResult(3, (String) null);
                    break;
            }
            // 2 is returned for every reply with a body, failures included; the real outcome
            // travels only in the queue message.
            return 2;
        } else {
            return -5;
        }
    }
}
