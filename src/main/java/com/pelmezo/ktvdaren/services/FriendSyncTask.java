/*
 * Synchronises the signed-in user's friend list from the server into the local friends database,
 * reporting progress through the shared server.friendUpdateStatus field (1 while running, 2 on bad
 * arguments, 3 when the sync ends or a page fetch fails). Only the item at index 0 does work. It
 * pages through friend operation records since the user's last update time and parses each page's
 * XML. When the server announces a newer base database, the base file is downloaded and imported
 * before that page's profiles are stored. Afterwards it resets the IM cache limit and broadcasts
 * "BC_Update_MyFriends".
 */
package com.pelmezo.ktvdaren.services;

import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdarenlib.XMLHandler.FriendListHandler;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.model.Attachment;
import com.pelmezo.ktvdarenlib.model.Profile;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.FileDownloader;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

class FriendSyncTask extends NetworkTask<ApiTask> {

    /**
     * Shared with other components, which read friendUpdateStatus to follow this task's progress.
     */
    final KtvdarenResidentServer server;

    FriendSyncTask(KtvdarenResidentServer server, Object... args) {
        super(args);
        this.server = server;
    }

    @Override
    public boolean processItem(ArrayList<ApiTask> urlParams, int totalNum,
                               int index, HashMap<String, Object> item, Object... args)
            throws Exception {
        // Later indexes fall straight through to return false, so the whole sync runs once per
        // task.
        if (index == 0) {
            server.friendUpdateStatus = 1;
            Log.d("KtvdarenResidentServerLOG", "开始更新我的好友信息");
            // Exactly one argument of type UserInfoEntity is required; anything else sets status 2
            // without any request.
            if (args != null && args.length == 1) {
                UserInfoEntity uie = null;
                if (args[0] instanceof UserInfoEntity) {
                    uie = (UserInfoEntity) args[0];
                }
                if (uie == null) {
                    Log.d("KtvdarenResidentServerLOG", "当前用户信息不存在 或 用户id不存在");
                    server.friendUpdateStatus = 2;
                } else if (uie.getUserid() <= 0) {
                    server.friendUpdateStatus = 2;
                } else {
                    String lastOpDate = uie.getDbUpdateTimeMyfriends();
                    // Without a stored update time, a fixed start date is sent so that the server
                    // returns all records after it.
                    if (lastOpDate == null || lastOpDate.trim().equals("")) {
                        lastOpDate = "2012-01-01";
                    }

                    // Paging state: pageIndex starts at 1, total stays -1 until the first page is
                    // parsed, and currNum counts the profiles already stored.
                    int pageIndex = 1;
                    int pageSize = 30;
                    int total = -1;
                    int currNum = 0;
                    do {
                        String requestUrl = ServerUrls.serviceV2Url
                                + "IMService.aspx?op=getfriendop&userno="
                                + uie.getUserid() + "&pagesize=" + pageSize
                                + "&pageindex=" + pageIndex + "&lastoptime="
                                + URLEncoder.encode(lastOpDate);
                        Log.d("KtvdarenResidentServerLOG", "获得服务器关注好友的操作记录 + DB基版本信息请求   requestUrl = "
                                + requestUrl);

                        // A failed fetch ends the sync with status 3; profiles stored from earlier
                        // pages stay, and no broadcast is sent.
                        byte[] result = get(requestUrl);                        if (result == null) {
                            Log.d("KtvdarenResidentServerLOG", "获得服务器收藏更新信息为空");
                            server.friendUpdateStatus = 3;
                            return false;
                        }
                        XmlParser<FriendListHandler> myFriendParser = new XmlParser<FriendListHandler>();
                        FriendListHandler friendListHandler = myFriendParser
                                .parse(new FriendListHandler(), result);

                        Attachment dbInfo = friendListHandler.getDbInfo();
                        // The total is fixed from the first page, so later pages cannot move the
                        // stop condition.
                        if (total == -1) {
                            total = friendListHandler.getTotal();
                        }
                        ArrayList<Profile> profiles = friendListHandler.getFriends();

                        // The base file is fetched only when the server's index is higher than the
                        // local version and a URL is present.
                        if (dbInfo != null && dbInfo.getIndex() > uie.getDbVersionMyfriends()) {
                            if (dbInfo.getUrl() != null && !dbInfo.getUrl().trim().equals("")) {
                                Log.d("KtvdarenResidentServerLOG",
                                        "好友数据库基版本过低。重新下载更新"
                                                + "  newVersion = "
                                                + dbInfo.getIndex()
                                                + "  curVersion = "
                                                + uie.getDbVersionMyfriends());
                                File userFriendsDir = new File(
                                        StoragePaths.userInfosDir,
                                        uie.getUsername());
                                if (!userFriendsDir.exists()) {
                                    userFriendsDir.mkdirs();
                                }
                                // The pattern matches '/', which is replaced by File.separator;
                                // the text after the last separator is then the file name, e.g.
                                // "x/y/friends.db" gives "friends.db".
                                String fileDownloadUrl = Pattern
                                        .compile("[\\/]")
                                        .matcher(dbInfo.getUrl())
                                        .replaceAll(File.separator);

                                String filename = "";
                                // With no separator, lastIndexOf returns -1 and the whole string
                                // becomes the name; a trailing separator gives an empty name.
                                int lastSeparator = fileDownloadUrl
                                        .lastIndexOf(File.separator);
                                if (lastSeparator + 1 <= fileDownloadUrl.length()) {
                                    filename = fileDownloadUrl
                                            .substring(lastSeparator + 1);
                                }
                                // Empty, "." and ".." names are refused so that the target
                                // resolves to a file inside userFriendsDir.
                                if (!filename.trim().equals("")
                                        && !filename.equals(".")
                                        && !filename.equals("..")) {
                                    File downloadFile = new File(
                                            userFriendsDir, filename);
                                    // Any old copy is deleted and an empty file recreated before
                                    // the download writes into it.
                                    if (downloadFile.exists()) {
                                        downloadFile.delete();
                                    }

                                    downloadFile.createNewFile();

                                    int downloadResult = FileDownloader
                                            .downloadFile(dbInfo.getUrl(),
                                                    downloadFile);
                                    if (downloadResult == 1) {
                                        Log.d("KtvdarenResidentServerLOG", "数据库文件下载成功");
                                        // The import runs only when the download result is 1 and
                                        // the file length equals dbInfo.getTimestamp(); otherwise
                                        // the file stays on disk.
                                        if (downloadFile.exists()
                                                && downloadFile.length() == dbInfo
                                                .getTimestamp()) {
                                            Log.d("KtvdarenResidentServerLOG", "数据库文件大小匹配");
                                            boolean replaceDbResult = FriendsDbManager
                                                    .importFriendsDb(
                                                            server,
                                                            downloadFile
                                                                    .getPath(),
                                                            dbInfo.getIndex(),
                                                            dbInfo.getTitle());
                                            if (replaceDbResult) {
                                                Log.d("KtvdarenResidentServerLOG", "替换本地数据库成功");
                                            }

                                            // The downloaded file is removed after the import
                                            // attempt, whether the import succeeded or not.
                                            if (downloadFile.exists()) {
                                                downloadFile.delete();
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        Log.d("KtvdarenResidentServerLOG", "开始更新服务器好友操作记录");
                        // A page is stored only when its size equals min(total - currNum,
                        // pageSize); e.g. with total 65 and currNum 60, the next page must hold
                        // exactly 5, and a page of 4 ends the loop without being stored.
                        if (profiles != null && profiles.size() != 0) {
                            if (profiles.size() == Math.min(total - currNum,
                                    pageSize)) {
                                FriendsDbManager.addFriends(server, profiles);
                                currNum += profiles.size();
                                pageIndex = pageIndex + 1;
                                // The loop stops once the stored count reaches the first page's
                                // total; an empty or null page also stops it.
                                if (total - currNum <= 0) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);

                    Log.d("KtvdarenResidentServerLOG", "好友数据同步结束");
                    // Reached after the loop ends by break, including a short page; the IM cache
                    // limit is reset and a broadcast tells listeners to reload friends.
                    ImHelper.resetCachedLimit();
                    Intent i = new Intent();
                    i.setAction("BC_Update_MyFriends");
                    KtvDarenApplication.application.sendBroadcast(i, null);

                    server.friendUpdateStatus = 3;
                }
            } else {
                Log.d("KtvdarenResidentServerLOG", "参数不匹配，退出");
                server.friendUpdateStatus = 2;
            }
        }
        // The method always returns false, whether or not the sync ran.
        return false;
    }

    @Override
    public void onTaskResult(int totalNum, String taskId,
                             HashMap<String, Object> realUrls, Object... args) {
        // Sets friendUpdateStatus to 2 whatever value processItem left there.
        server.friendUpdateStatus = 2;
    }

}
