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
    final int typeId;
    final int userId;

    FlowerSendTask(MyFavoratePlaySongActivity myfavoratePlaySongActivity, int i, int j, int k, int l, int i1) {
        super(i, j);
        activity = myfavoratePlaySongActivity;
        songId = k;
        userId = l;
        typeId = i1;
    }

    @Override
    public int execute(HttpClient httpclient, HashMap<String, Object> hashmap, Object... aobj) throws Exception {
        // The start time feeds the minimum one-second wait later on.
        long l = SystemClock.uptimeMillis();
        long l1 = RequestSigner.getServerTimeSeconds(KtvDarenApplication.application);
        Log.d("FavoratePlaySongAty", (new StringBuilder()).append("curTime = ").append(l1).append("  date = ").append((new SimpleDateFormat("yyyyMMdd:HHmmss")).format(new Date(l1 * 1000L))).toString());
        OptionItem optionitem = RequestSigner.pickServerNode(KtvDarenApplication.application);
        // With no server node the request cannot be signed, so it returns -3 before any network
        // call.
        if (optionitem == null) {
            return -3;
        }
        // the signing key is kept out of the log
        Log.d("FavoratePlaySongAty", (new StringBuilder()).append("type = ").append(optionitem.getType()).toString());
        String s = PhoneInfoHelper.getPhoneInfo(KtvDarenApplication.application);
        Log.d("FavoratePlaySongAty", (new StringBuilder()).append("StartActivity phoneinfo").append(s).toString());
        // The signature covers this exact field order and encoding; the POST body below repeats
        // the same values, so both must change together.
        String s1 = (new StringBuilder()).append("SongID=").append(songId).append("&CurUserID=").append(userId).append("&TypeID=").append(typeId).append("&EffectTail=").append(URLEncoder.encode(s != null ? s : "")).toString();
        String s3 = RequestSigner.computeSignature(s1, l1, optionitem.getTitle());
        // tcode carries the same seconds used when signing, so the server can check mcode.
        String s5 = (new StringBuilder()).append(ServerUrls.serviceV2Url).append("UserMusicService.aspx").append("?op=").append("addflowersorshitsnum136").append("&ki=").append(optionitem.getType()).append("&mcode=").append(s3).append("&tcode=").append(l1).toString();
        Log.d("FavoratePlaySongAty", (new StringBuilder()).append("requestUrl = ").append(s5).toString());
        ArrayList arraylist = new ArrayList();
        arraylist.add(new BasicNameValuePair("SongID", (new StringBuilder()).append(songId).append("").toString()));
        arraylist.add(new BasicNameValuePair("CurUserID", (new StringBuilder()).append(userId).append("").toString()));
        arraylist.add(new BasicNameValuePair("TypeID", (new StringBuilder()).append(typeId).append("").toString()));
        arraylist.add(new BasicNameValuePair("EffectTail", URLEncoder.encode(s != null ? s : "")));
        byte abyte0[] = post(s5, arraylist);
        // A null body returns -5, and then no queue result and no dialog dismissal happen.
        if (abyte0 == null) {
            return -5;
        }
        String s6 = null;
        int j;
        try {
            s6 = new String(abyte0, "utf-8");
            int k = s6.indexOf("<tagResult>");
            int i = s6.indexOf("</tagResult>");
            // The code is read from the text between the tagResult tags; a missing tag or a
            // non-number gives 0, the failure branch.
            j = Integer.valueOf(s6.substring(k + "<tagResult>".length(), i).trim()).intValue();
            com.umeng.analytics.MobclickAgent.reportError(activity, (new StringBuilder()).append("\u89E3\u6790\u6210\u529F:").append(s6).toString());
        } catch (Exception exception1) {
            com.umeng.analytics.MobclickAgent.reportError(activity, (new StringBuilder()).append("\u9001\u82B1\u5931\u8D25:").append(s6).toString());
            com.umeng.analytics.MobclickAgent.reportError(activity, exception1);
            j = 0;
        }
        // Pads the request to at least one second. For example, a reply after 300 ms sleeps 700 ms
        // so the sending dialog does not just flicker.
        long l5 = SystemClock.uptimeMillis() - l;
        if (l5 < 1000L) {
            try {
                Thread.sleep(1000L - l5);
            } catch (InterruptedException interruptedexception) {
            }
        }
        if (activity.sendGiftDialog != null) {
            activity.sendGiftDialog.dismiss();
            activity.sendGiftDialog = null;
        }
        int i1 = 1;
        // Gift type comes from the optional single argument, default 1, matching
        // FavoriteListLoader.
        if (aobj != null && aobj.length == 1)
            i1 = ((Integer) aobj[0]).intValue();
        switch (j) {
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
            // Only type 1 gifts to a known owner update the owner's family ranking.
            if (i1 == 1 && activity.songOwnerId != 0) {
                int i2 = FamilyHelper.getFamilyId(activity.songOwnerId);
                if (i2 > 0)
                    FamilyHelper.updateFamilySort(i2, 2);
            }
            break;

        // Code 2 means the send was refused as a repeat; the message wording depends on the gift
        // type.
        case 2:
            if (i1 == 2) {
                if (getQueue() != null) {
                    getQueue().sendStringResult(1, "\u4EB2\uFF0C\u4F60\u5DF2\u7ECF\u4E22\u8FC7\u4E86\u54E6\uFF0C\u653E\u8FC7\u6211\u5427\uFF01");
                }
            } else if (getQueue() != null) {
                getQueue().sendStringResult(1, "\u4EB2, \u4E00\u5C0F\u65F6\u4E4B\u5185\u53EA\u80FD\u7ED9\u4E00\u9996\u6B4C\u9001\u4E00\u6B21\u9C9C\u82B1\u54E6\uFF01");
            }
            break;

        default:
            // Unlike the other branches this does not check getQueue for null.
            getQueue().sendStringResult(3, (String) null);
            break;
        }
        // Returns 2 whenever a response was received; the real outcome travels through the queue
        // results.
        return 2;
    }
}
