/*
 * Sends a gift for a song to the server and reports the outcome through the task queue. execute
 * signs the request with the server time and a picked server node. It then posts the song id,
 * sender id, gift type and encoded phone info, and reads the integer inside the reply's tagResult
 * element. The call is held to at least one second, the send-gift dialog is closed, and codes 0, 1
 * and 2 map to string results 1 or 2, with any other code sent as result 3. It returns -3 without
 * a server node, -5 without a reply, and 2 otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.SystemClock;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.family.FamilyHelper;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.OptionItem;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.RequestSigner;
import com.pelmezo.ktvdarenlib.util.PhoneInfoHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户操作
 */
class FlowerSendTask extends ApiTask {
    final MyFavoratePlaySongActivity activity;

    final int songId;
    /**
     * typeId is sent to the server as TypeID. The gift type that picks the result message is read
     * separately from execute's params.
     */
    final int typeId;
    final int userId;

    FlowerSendTask(MyFavoratePlaySongActivity myfavoratePlaySongActivity, int priority, int retryCount, int targetSongId, int senderId, int giftType) {
        super(priority, retryCount);
        activity = myfavoratePlaySongActivity;
        songId = targetSongId;
        userId = senderId;
        typeId = giftType;
    }

    @Override
    public int execute(HttpClient httpClient, HashMap<String, Object> pool, Object... params) throws Exception {
        long startTime = SystemClock.uptimeMillis();
        // One server-time value is signed into mcode and also sent as tcode, so the signature and
        // the timestamp agree.
        long serverSeconds = RequestSigner.getServerTimeSeconds(KtvDarenApplication.application);
        Log.d("FavoratePlaySongAty", (new StringBuilder()).append("curTime = ").append(serverSeconds).append("  date = ").append((new SimpleDateFormat("yyyyMMdd:HHmmss")).format(new Date(serverSeconds * 1000L))).toString());
        OptionItem serverNode = RequestSigner.pickServerNode(KtvDarenApplication.application);
        // With no server node there is no ki value or title to sign with, so the task stops with
        // -3 before any network call.
        if (serverNode == null) {
            return -3;
        }
        // the signing key is kept out of the log
        Log.d("FavoratePlaySongAty", (new StringBuilder()).append("type = ").append(serverNode.getType()).toString());
        String phoneInfo = PhoneInfoHelper.getPhoneInfo(KtvDarenApplication.application);
        Log.d("FavoratePlaySongAty", (new StringBuilder()).append("StartActivity phoneinfo").append(phoneInfo).toString());
        // This string covers the same four fields as the POST body. Only it is signed, together
        // with the time and the node title.
        String query = (new StringBuilder()).append("SongID=").append(songId).append("&CurUserID=").append(userId).append("&TypeID=").append(typeId).append("&EffectTail=").append(URLEncoder.encode(phoneInfo != null ? phoneInfo : "")).toString();
        String signature = RequestSigner.computeSignature(query, serverSeconds, serverNode.getTitle());
        String requestUrl = (new StringBuilder()).append(ServerUrls.serviceV2Url).append("UserMusicService.aspx").append("?op=").append("addflowersorshitsnum136").append("&ki=").append(serverNode.getType()).append("&mcode=").append(signature).append("&tcode=").append(serverSeconds).toString();
        Log.d("FavoratePlaySongAty", (new StringBuilder()).append("requestUrl = ").append(requestUrl).toString());
        ArrayList postParams = new ArrayList();
        postParams.add(new BasicNameValuePair("SongID", (new StringBuilder()).append(songId).append("").toString()));
        postParams.add(new BasicNameValuePair("CurUserID", (new StringBuilder()).append(userId).append("").toString()));
        postParams.add(new BasicNameValuePair("TypeID", (new StringBuilder()).append(typeId).append("").toString()));
        postParams.add(new BasicNameValuePair("EffectTail", URLEncoder.encode(phoneInfo != null ? phoneInfo : "")));
        // A null reply returns -5 without touching the dialog or the queue.
        byte reply[] = post(requestUrl, postParams);
        if (reply == null) {
            return -5;
        }
        String replyText = null;
        int resultCode;
        try {
            replyText = new String(reply, "utf-8");
            int start = replyText.indexOf("<tagResult>");
            int end = replyText.indexOf("</tagResult>");
            // Example: a reply holding <tagResult> 1 </tagResult> gives resultCode 1 after trim. A
            // missing tag or non-numeric text throws, and the catch sets 0, which later posts a
            // failure result.
            resultCode = Integer.valueOf(replyText.substring(start + "<tagResult>".length(), end).trim()).intValue();
            com.umeng.analytics.MobclickAgent.reportError(activity, (new StringBuilder()).append("\u89E3\u6790\u6210\u529F:").append(replyText).toString());
        } catch (Exception e) {
            com.umeng.analytics.MobclickAgent.reportError(activity, (new StringBuilder()).append("\u9001\u82B1\u5931\u8D25:").append(replyText).toString());
            com.umeng.analytics.MobclickAgent.reportError(activity, e);
            resultCode = 0;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // Pads the call to one second from startTime. Example: a call that took 300 ms sleeps 700
        // ms, and one that took 1200 ms does not sleep. An interrupt only cuts the pause short.
        if (elapsed < 1000L) {
            try {
                Thread.sleep(1000L - elapsed);
            } catch (InterruptedException ignored) {
            }
        }
        if (activity.sendGiftDialog != null) {
            activity.sendGiftDialog.dismiss();
            activity.sendGiftDialog = null;
        }
        int giftType = 1;
        if (params != null && params.length == 1)
            giftType = ((Integer) params[0]).intValue();
        switch (resultCode) {
        case 0:
            if (getQueue() != null) {
                getQueue().sendStringResult(1, "\u8D60\u9001\u5931\u8D25");
                Log.d("FavoratePlaySongAty", (new StringBuilder()).append("\u4E3A\u4EC0\u4E48\u5931\u8D25\u5C3C\u739B\u554A = ").toString());
            }
            break;

        case 1:
            if (getQueue() != null) {
                getQueue().sendStringResult(2, "\u8D60\u9001\u6210\u529F\uFF01");
                Log.d("FavoratePlaySongAty", (new StringBuilder()).append("\u4E3A\u4EC0\u4E48\u975E\u5E38\u597D = ").toString());
            }
            // Only gift type 1 with a nonzero owner id updates the family ranking, and only for a
            // family id above 0.
            if (giftType == 1 && activity.songOwnerId != 0) {
                int familyId = FamilyHelper.getFamilyId(activity.songOwnerId);
                if (familyId > 0)
                    FamilyHelper.updateFamilySort(familyId, 2);
            }
            break;

        case 2:
            // Code 2 posts one of two fixed messages as result 1, chosen by whether the gift type
            // is 2.
            if (giftType == 2) {
                if (getQueue() != null) {
                    getQueue().sendStringResult(1, "\u4EB2\uFF0C\u4F60\u5DF2\u7ECF\u4E22\u8FC7\u4E86\u54E6\uFF0C\u653E\u8FC7\u6211\u5427\uFF01");
                }
            } else if (getQueue() != null) {
                getQueue().sendStringResult(1, "\u4EB2, \u4E00\u5C0F\u65F6\u4E4B\u5185\u53EA\u80FD\u7ED9\u4E00\u9996\u6B4C\u9001\u4E00\u6B21\u9C9C\u82B1\u54E6\uFF01");
            }
            break;

        default:
            getQueue().sendStringResult(3, null);
            break;
        }
        // Every path that reaches the result switch returns 2, failures included.
        return 2;
    }
}
