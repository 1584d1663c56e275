/*
 * Handles the reply to a push-message request. onParse turns the response bytes into a list of
 * UserProfileInfo entries, and onResponse turns each entry into a status-bar notification and then
 * sets the server's pushStatus. The two methods share pushMessages and lastMessage, so when
 * onParse leaves the list null, onResponse only sets pushStatus to 3. The value from getUserId on
 * each entry selects the kind of notification and the extras its intent carries. When more than
 * three entries arrive, onParse folds every entry except those coded 9 into one summary entry.
 */
package com.pelmezo.ktvdaren.services;

import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.MusicNotification;
import com.pelmezo.ktvdarenlib.XMLHandler.PushMessageHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AlbumInfo;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.model.Product;
import com.pelmezo.ktvdarenlib.model.UserProfileInfo;
import com.pelmezo.ktvdarenlib.model.UserStats;
import com.pelmezo.ktvdarenlib.model.VipInfo;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

class PushMessageTask extends AbstractCallback {
    final KtvdarenResidentServer server;
    /**
     * Filled by onParse and read by onResponse; it is null until the first parse succeeds.
     */
    ArrayList<UserProfileInfo> pushMessages;
    /**
     * First entry of the parsed list, taken before summarizing; onResponse copies its getAge and
     * getGender values into the saved stream config.
     */
    private UserProfileInfo lastMessage;

    PushMessageTask(KtvdarenResidentServer server) {
        this.server = server;
        pushMessages = null;
    }

    @Override
    public void onTimeout(Object... param) {
        server.pushStatus = 2;
    }

    @Override
    public void onParse(byte[] result, Object... param) {
        // Both stay -1 unless exactly two params are given, as Integers in version, channel order.
        // A param of another type throws ClassCastException, which the catch below only prints.
        int mVersionNum = -1;
        int mChannelNum = -1;
        try {
            if (param != null && param.length == 2) {
                mVersionNum = (Integer)param[0];
                mChannelNum = (Integer)param[1];
            }
            Log.d("KtvdarenResidentServerLOG",
                "mVersionNum = " + mVersionNum + "  mChannelNum = " + mChannelNum);
            PushMessageHandler pushMessageHandler = new PushMessageHandler(
                mVersionNum, mChannelNum);

            // If parsing throws, the catch only prints the error, and pushMessages and lastMessage
            // keep whatever they held before.
            pushMessages = new XmlParser<PushMessageHandler>()
                .parse(pushMessageHandler, result).getMessages();
            lastMessage = null;
            if ((pushMessages != null) && (pushMessages.size() > 0)) {
                // lastMessage is taken before the summary step below removes entries, so it is
                // always the first entry as parsed.
                lastMessage = pushMessages.get(0);
                Log.d("KtvdarenResidentServerLOG",
                    "获取推送信息数据" + "  size = " + pushMessages.size());
                for (int k = 0; k < pushMessages.size(); k++) {
                    Log.d(
                        "KtvdarenResidentServerLOG",
                        "typeid = "
                            + pushMessages.get(k).getUserId()
                            + "  title = "
                            + pushMessages.get(k).getNickname()
                            + "  info = "
                            + pushMessages.get(k).getAvatarUrl()
                            + "  time = "
                            + pushMessages.get(k).getSignature()
                            + "  versionnuuse = "
                            + pushMessages.get(k).getSchool()
                            + "  channelunuse = "
                            + pushMessages.get(k).getCompany()
                            + "  aid = "
                            + pushMessages.get(k).getAge());
                }

            } else {
                Log.d("KtvdarenResidentServerLOG",
                    "没有获取推送信息数据");
            }
            // 此处需要将信息包装为一个标签
            if ((pushMessages != null) && (pushMessages.size() > 3)) {
                int unreadnum = 0;
                String time = "";
                String firmString = "亲，点击查看  ";
                String secondString = "";
                // k only advances past entries coded 9, because remove(k) shifts the next entry
                // into slot k. Example with codes [1, 9, 6, 1, 7]: 1 is removed (unread 1, list
                // [9, 6, 1, 7]), then 9 moves k to 1, then 6, 1 and 7 are each removed at slot 1.
                // That leaves [9] with unreadnum 4.
                for (int k = 0; k < pushMessages.size();) {
                    switch (pushMessages.get(k).getUserId()) {
                    case 1:
                        // The contains checks keep a label from repeating when several entries
                        // share a code.
                        if (!firmString.contains("新活动")) {
                            firmString += " 新活动";
                        }
                        break;
                    case 6:
                        if (!firmString.contains("消息")) {
                            firmString += " 消息";
                        }
                        break;
                    case 7:
                        if (!firmString.contains("通知")) {
                            firmString += " 通知";
                        }
                        break;
                    case 9:
                        Log.d("KtvdarenResidentServerLOG",
                            "通知信息包含版本更新信息");
                        k++;
                        continue;
                    default:
                        break;
                    }
                    // Only the first removed entry sets time, unless its getSignature is empty.
                    if (time.equals("")) {
                        time = pushMessages.get(k).getSignature();
                    }
                    unreadnum++;
                    pushMessages.remove(k);
                }
                // If no entry was removed, secondString stays empty, but the summary entry is
                // still added.
                if (unreadnum > 0) {
                    secondString = "您有 " + unreadnum + " 条新消息";
                }
                // The summary entry is built with 10 as its code, the value onResponse's case 10
                // matches. It is appended after any remaining version-update entries, so in the
                // example above the list ends as [9, summary].
                UserProfileInfo userProfileInfo = new UserProfileInfo(
                    10,
                    secondString,
                    firmString,
                    time,
                    null);
                pushMessages.add(userProfileInfo);
            }
            if (pushMessages != null) {
                Log.d("KtvdarenResidentServerLOG",
                    "共有消息 " + pushMessages.size() + " 条");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(byte[] result, Object... param) {
        String username;
        String password;
        // The null check in the loop condition makes onResponse skip the loop when no list was
        // parsed.
        for (int j = 0; (pushMessages != null) && (j < pushMessages.size()); j++) {
            String contentTitle;
            if (pushMessages.get(j).getSignature() == null) {
                contentTitle = "";
            } else {
                contentTitle = pushMessages.get(j).getSignature();
            }
            int start = contentTitle.indexOf(" ");
            int end = contentTitle.lastIndexOf(":");
            if ((start >= 0) && (end >= 0) && (start + 1 < end)) {
                contentTitle = contentTitle.substring(start, end);
            }
            // Each branch leaves notificationHelper null when its payload is missing or its
            // conditions fail, and then no notification is shown for that entry.
            NotificationHelper notificationHelper = null;
            switch (pushMessages.get(j).getUserId()) {
            case 0:
                AlbumInfo albumInfo = pushMessages.get(j).getPhotoAlbum();
                if (albumInfo != null) {
                    // Every branch except 9 uses this same action and puts its own code under the
                    // key of the same name.
                    Intent urlIntent = new Intent(
                        "Pushmsg.DistributeActivity");
                    urlIntent
                        .putExtra(
                            "Pushmsg.DistributeActivity",
                            0);
                    Log.d("KtvdarenResidentServerLOG",
                        "title = " + albumInfo.getCover()
                            + "  url = " + albumInfo.getCaption());
                    // A missing title falls back to a default web-page label and a missing URL to
                    // an empty string, so neither extra is null.
                    urlIntent.putExtra(
                        "webview_title",
                        albumInfo.getCover() == null
                            ? "网页信息"
                            : albumInfo.getCover());
                    urlIntent
                        .putExtra(
                            "webview_info_url",
                            albumInfo.getCaption() == null
                                ? ""
                                : albumInfo.getCaption());
                    // Each branch passes its own fixed constant second, together with the entry's
                    // getCity, getNickname and getAvatarUrl values.
                    notificationHelper = new NotificationHelper(
                        server,
                        20130519,
                        urlIntent,
                        pushMessages.get(j).getCity(),
                        pushMessages.get(j).getNickname(),
                        pushMessages.get(j).getAvatarUrl());
                }
                break;
            case 1:
                FeedItem feedItem = pushMessages.get(j).getProfile();
                if (feedItem != null) {
                    Intent rankIntent = new Intent(
                        "Pushmsg.DistributeActivity");
                    rankIntent.putExtra(
                        "Pushmsg.DistributeActivity",
                        1);
                    Log.d(
                        "KtvdarenResidentServerLOG",
                        "rules = "
                            + feedItem.getRemark()
                            + " url = "
                            + feedItem.getAuthor()
                            + "  id = "
                            + feedItem.getId()
                            + "  infourl = "
                            + feedItem.getSummary()
                            + "  height = "
                            + feedItem.getStatus()
                            + "  width = "
                            + feedItem.getType()
                            + "  title = "
                            + feedItem.getTitle());
                    // 放入Intent中
                    rankIntent.putExtra(
                        "ranking_rules_info",
                        feedItem.getRemark());
                    // The FeedItem getters map onto extras as they stand, for example getStatus to
                    // poster_origin_height and getType to poster_origin_width. Unlike case 0,
                    // these values are passed even when null.
                    rankIntent.putExtra(
                        "poster_url",
                        feedItem.getAuthor());
                    rankIntent.putExtra(
                        "event_id",
                        feedItem.getId());
                    rankIntent.putExtra(
                        "info_webpage_url",
                        feedItem.getSummary());
                    rankIntent.putExtra(
                        "poster_origin_height",
                        feedItem.getStatus());
                    rankIntent.putExtra(
                        "poster_origin_width",
                        feedItem.getType());
                    rankIntent.putExtra(
                        "event_title",
                        feedItem.getTitle());
                    rankIntent.putExtra(
                        "join_button",
                        feedItem.getCategory());
                    rankIntent.putExtra(
                        "begintime",
                        feedItem.getStartTime());
                    rankIntent.putExtra(
                        "endtime",
                        feedItem.getEndTime());
                    rankIntent.putExtra(
                        "button_url",
                        feedItem.getLabel());
                    notificationHelper = new NotificationHelper(
                        server,
                        20130520,
                        rankIntent,
                        pushMessages.get(j).getCity(),
                        pushMessages.get(j).getNickname(),
                        pushMessages.get(j).getAvatarUrl());
                }
                break;
            case 2:
                UserStats userStats = pushMessages.get(j).getStats();
                if (userStats != null) {
                    Intent userIntent = new Intent(
                        "Pushmsg.DistributeActivity");
                    userIntent.putExtra(
                        "Pushmsg.DistributeActivity",
                        2);
                    Log.d("KtvdarenResidentServerLOG",
                        "userid = " + userStats.getCount()
                            + "  name = " + userStats.getLabel());
                    // WoStatus is always 2, and UserName falls back to a default label when
                    // getLabel is null.
                    userIntent.putExtra(
                        "WoStatus",
                        2);
                    userIntent.putExtra(
                        "UserId",
                        userStats.getCount());
                    userIntent.putExtra(
                        "UserName",
                        userStats.getLabel() == null
                            ? "他人空间"
                            : userStats.getLabel());
                    notificationHelper = new NotificationHelper(
                        server,
                        20130521,
                        userIntent,
                        pushMessages.get(j).getCity(),
                        pushMessages.get(j).getNickname(),
                        pushMessages.get(j).getAvatarUrl());
                }
                break;
            case 3:
                MediaDetail mediaDetail = pushMessages.get(j).getContact();
                if (mediaDetail != null) {
                    Intent albumIntent = new Intent(
                        "Pushmsg.DistributeActivity");
                    albumIntent.putExtra(
                        "Pushmsg.DistributeActivity",
                        3);
                    int userId = mediaDetail.getUserId();
                    String userName = mediaDetail.getUserName();
                    String mediaName = mediaDetail.getName();
                    ImageSource imageSource = mediaDetail.getPoster();
                    // 放入数据
                    albumIntent
                        .putExtra("data", mediaDetail);
                    albumIntent.putExtra(
                        "userId",
                        userId);
                    albumIntent.putExtra(
                        "userName",
                        userName);
                    albumIntent.putExtra(
                        "userHeadPic",
                        mediaDetail.getLogo());
                    ImageSource album_bg = mediaDetail.getCover();
                    // A missing cover yields an empty URL and file name rather than null.
                    final String fileUrl = album_bg == null ? "" : album_bg.getFullUrl();
                    final String cacheFileName = album_bg == null ? "" : album_bg.getFileName();
                    // 点击通知栏显示的东西
                    MusicNotification musicNotification = new MusicNotification(
                        server,
                        albumIntent,
                        userId,
                        imageSource,
                        userName,
                        mediaName,
                        false);
                    // Hands the cover URL, the cache name, getYear, getTrackCount, getPlayCount
                    // and the MusicNotification built above to AppCleanup.startPlayback, before
                    // the notification below is created.
                    AppCleanup.startPlayback(
                        server,
                        fileUrl,
                        cacheFileName,
                        mediaDetail.getYear(),
                        mediaDetail.getTrackCount(),
                        mediaDetail.getPlayCount(),
                        musicNotification);
                    notificationHelper = new NotificationHelper(
                        server,
                        20130522,
                        albumIntent,
                        pushMessages.get(j).getCity(),
                        pushMessages.get(j).getNickname(),
                        pushMessages.get(j).getAvatarUrl());
                }
                break;
            case 4:
                Product product = pushMessages.get(j).getPrivacy();
                if (product != null) {
                    Intent privacyIntent = new Intent(
                        "Pushmsg.DistributeActivity");
                    privacyIntent.putExtra(
                        "Pushmsg.DistributeActivity",
                        4);
                    // Null name, author and remark become empty strings; getId, parseSourceHead
                    // and parseSourceTail are passed as they are.
                    privacyIntent.putExtra(
                        "ktvshop_name",
                        product.getName() == null
                            ? ""
                            : product.getName());
                    privacyIntent.putExtra(
                        "ktvshop_id",
                        product.getId());
                    privacyIntent.putExtra(
                        "ktvshop_theme_path",
                        product.getAuthor() == null
                            ? ""
                            : product.getAuthor());
                    privacyIntent.putExtra(
                        "ktvshop_basicpath",
                        product.getRemark() == null
                            ? ""
                            : product.getRemark());
                    privacyIntent.putExtra(
                        "ktvshop_theme_width",
                        product.parseSourceHead());
                    privacyIntent.putExtra(
                        "ktvshop_theme_height",
                        product.parseSourceTail());
                    notificationHelper = new NotificationHelper(
                        server,
                        20130523,
                        privacyIntent,
                        pushMessages.get(j).getCity(),
                        pushMessages.get(j).getNickname(),
                        pushMessages.get(j).getAvatarUrl());
                }
                break;
            case 5:
                // 绑定房台
                // 判断是否登陆
                UserInfoEntity currentUser = AccountManager.getInstance()
                    .getCurrentUser(server.getApplicationContext());

                // Binding needs a current user with a non-empty username and password. Otherwise
                // only a short toast is shown and no notification is made for this entry.
                username = "";
                password = "";
                if (currentUser != null) {
                    username = currentUser.getUsername();
                    password = currentUser.getPwd();
                }
                if ((password == null) || (username == null)
                    || password.equals("") || username.equals("")) {
                    ToastUtils.showShort(server, "请先登录，再进行绑定房台");
                } else {
                    Intent bindIntent = new Intent(
                        "Pushmsg.DistributeActivity");
                    bindIntent.putExtra(
                        "Pushmsg.DistributeActivity",
                        5);
                    bindIntent.putExtra(
                        "ViewIndex",
                        0);
                    notificationHelper = new NotificationHelper(
                        server,
                        20130524,
                        bindIntent,
                        pushMessages.get(j).getCity(),
                        pushMessages.get(j).getNickname(),
                        pushMessages.get(j).getAvatarUrl());
                }
                break;
            case 6:
                // Codes 6, 7 and 8 need no payload: their intents carry only the code.
                Intent pushMessageIntent = new Intent(
                    "Pushmsg.DistributeActivity");
                pushMessageIntent.putExtra(
                    "Pushmsg.DistributeActivity",
                    6);
                notificationHelper = new NotificationHelper(
                    server,
                    20130525,
                    pushMessageIntent,
                    pushMessages.get(j).getCity(),
                    pushMessages.get(j).getNickname(),
                    pushMessages.get(j).getAvatarUrl());
                break;
            case 7:
                Intent promulgateIntent = new Intent(
                    "Pushmsg.DistributeActivity");
                promulgateIntent.putExtra(
                    "Pushmsg.DistributeActivity",
                    7);
                notificationHelper = new NotificationHelper(
                    server,
                    20130526,
                    promulgateIntent,
                    pushMessages.get(j).getCity(),
                    pushMessages.get(j).getNickname(),
                    pushMessages.get(j).getAvatarUrl());
                break;
            case 8:
                Intent applicationIntent = new Intent(
                    "Pushmsg.DistributeActivity");
                applicationIntent.putExtra(
                    "Pushmsg.DistributeActivity",
                    8);
                notificationHelper = new NotificationHelper(
                    server,
                    20130527,
                    applicationIntent,
                    pushMessages.get(j).getCity(),
                    pushMessages.get(j).getNickname(),
                    pushMessages.get(j).getAvatarUrl());
                break;
            case 9:
                // 版本更新
                VipInfo updateversion = pushMessages.get(j).getVip();
                // An update is offered only when param holds the current version as its first
                // Integer, the entry's getLevel is higher, and i_download_state is 4 or 2. For
                // example, with param[0] = 12, getLevel 13 and state 2, a notification is built;
                // level 12, or state 1 or 3, yields none.
                if ((updateversion != null) && (param != null) && (param.length == 2)) {
                    int mVersionNum = (Integer)param[0];
                    int mversionNum = updateversion.getLevel();
                    if (mversionNum > mVersionNum) {
                        Log.d("KtvdarenResidentServerLOG",
                            "mVersionNum = " + mVersionNum + "  curVersion = " + mversionNum);
                        try {
                            String file = updateversion.getExpireDate();
                            // The download path is a fixed base URL followed by the URL-encoded
                            // getExpireDate value, with null encoded as an empty string. The raw
                            // getExpireDate, which may be null, goes into VersionFileName.
                            StringBuilder updateUrl = new StringBuilder(
                                "http://downloads.example/sysres/version/")
                                .append(URLEncoder.encode(
                                    updateversion.getExpireDate() == null
                                        ? ""
                                        : updateversion.getExpireDate(),
                                    "UTF-8"));
                            if ((server.i_download_state == 4)
                                || (server.i_download_state == 2)) {
                                Intent downloadIntent = new Intent(
                                    "Pushmsg.VersionUpdate");
                                downloadIntent.putExtra(
                                    "VersionFilePath",
                                    updateUrl.toString());
                                downloadIntent.putExtra(
                                    "VersionFileName",
                                    file);
                                downloadIntent.putExtra(
                                    "VersionFileSize",
                                    updateversion.getPoints());
                                downloadIntent.putExtra(
                                    "VersionLog",
                                    updateversion.getBadge() == null
                                        ? ""
                                        : updateversion.getBadge());
                                downloadIntent.putExtra(
                                    "VersionName",
                                    updateversion.getToken() == null
                                        ? ""
                                        : updateversion.getToken());
                                downloadIntent.putExtra(
                                    "VersionNum",
                                    updateversion.getLevel());
                                notificationHelper = new NotificationHelper(
                                    server,
                                    20130528,
                                    downloadIntent,
                                    pushMessages.get(j).getCity(),
                                    pushMessages.get(j).getNickname(),
                                    pushMessages.get(j).getAvatarUrl());
                            }
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform must support, so this catch
                            // is not expected to run.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 10:
                // Code 10 is the summary entry that onParse builds; its intent carries only the
                // code.
                Intent messageCenterIntent = new Intent(
                    "Pushmsg.DistributeActivity");
                messageCenterIntent
                    .putExtra(
                        "Pushmsg.DistributeActivity",
                        10);
                notificationHelper = new NotificationHelper(
                    server,
                    20130529,
                    messageCenterIntent,
                    pushMessages.get(j).getCity(),
                    pushMessages.get(j).getNickname(),
                    pushMessages.get(j).getAvatarUrl());
                break;
            default:
                break;
            }
            // show is called inside the loop, once for each entry that produced a helper, so a
            // list of n entries can post up to n notifications.
            if (notificationHelper != null) {
                notificationHelper.show();
            }

            // 更新上次推送信息id到配置文件中
            SharedPrefsConfig mPrefs = new SharedPrefsConfig(server);
            LocationHolder.appState = mPrefs.loadAppState();
            ListState lastUpdateState = LocationHolder.appState.getStreamConfig();

            if ((lastUpdateState != null) && (lastMessage != null)) {
                lastUpdateState.setCount(lastMessage.getAge());
                lastUpdateState.setTotal(lastMessage.getGender());
                mPrefs.saveLocalConfig(lastUpdateState);
            }

            Log.d(
                "KtvdarenResidentServerLOG",
                "推送最后一条信息 id写入成功");
        }

        // Set after the loop even when there were no messages; onTimeout sets 2 instead.
        server.pushStatus = 3;
    }

}
