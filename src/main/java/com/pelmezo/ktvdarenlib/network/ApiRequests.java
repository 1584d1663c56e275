/*
 * Static factory methods that each describe one backend call as a RequestSpec; none of them sends
 * anything. Each method starts a RequestSpec.RequestBuilder with a base URL and a path segment.
 * The base is one of the ServerUrls v3, secure v3 or v2 bases, or a fixed host literal. The method
 * then names an endpoint and adds named parameters. The v3 and wx calls attach a fastjson type
 * token through setParser, which tells the reply decoder what to build. The .aspx calls pick their
 * operation through an "op" parameter and attach no parser. No state is kept between calls, though
 * a few methods read device data from android.os.Build or the context in
 * AppContextHolder.appContext.
 */
package com.pelmezo.ktvdarenlib.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.PhoneInfoHelper;

import java.util.Locale;

public class ApiRequests {

    /* <歌曲详情> */
    public static RequestSpec requestMusicDetail(int bzno, int i, int s, int t, String idstr) {
        // The caller's idstr becomes the endpoint segment after musics/ instead of a fixed name,
        // so whatever string is passed ends up in the path; bzno, i, s and t go as parameters and
        // SongNewTopInfoListTypeToken decodes the reply.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "musics/", idstr)
                .addParam("bzno", bzno)
                .addParam("i", i)
                .addParam("s", s)
                .addParam("t", t)
                .setParser(new SongNewTopInfoListTypeToken())
                .build();
    }
    /* <签到相关> */
    /**
     * 活动签到
     */
    public static RequestSpec checkin(int userid) {
        // The user id is sent under the key "userid", while several other v3 user calls in this
        // class use "uid"; IntegerResultTypeToken decodes the reply.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "users/", "checkin")
                .addParam("userid", userid)
                .setParser(new IntegerResultTypeToken())
                .build();
    }

    /**
     * 获取签到状态
     */
    public static RequestSpec getCheckinStats(int uid) {
        // The argument is named uid but is sent under the key "userid"; CheckInStatsTypeToken
        // decodes the reply.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "users/", "checkinstats")
                .addParam("userid", uid)
                .setParser(new CheckInStatsTypeToken())
                .build();
    }


    /* <抽奖相关> */
    /**
     * 获取任务列表
     */
    public static RequestSpec getTaskList(int userid, int tasktype) {
        // Both ints are sent as given; TaskListType decodes an REntity wrapping a List of
        // TaskInfoEntity.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "task/", "tasklist")
                .addParam("userid", userid)
                .addParam("tasktype", tasktype)
                .setParser(new TaskListType())
                .build();
    }

    /**
     * 获取任务状态
     */
    public static RequestSpec getTaskStats(int uid, int taskid) {
        // Sends the user id as "userid" alongside "taskid"; TaskStatsType decodes an REntity
        // wrapping TaskStatsEntity.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "task/", "taskstats")
                .addParam("userid", uid)
                .addParam("taskid", taskid)
                .setParser(new TaskStatsType())
                .build();
    }

    /**
     * 当前任务列表是否已抽过
     */
    public static RequestSpec hasDrawn(int userid) {
        // The endpoint name is "ishas_draw"; TaskDrawStatusType decodes the reply as
        // REntity<String>, so the caller has to interpret the string itself.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "task/", "ishas_draw")
                .addParam("userid", userid)
                .setParser(new TaskDrawStatusType())
                .build();
    }

    /**
     * 抽奖
     */
    public static RequestSpec drawLottery(int userid) {
        // Only the user id is sent; LotteryResultType decodes an REntity wrapping
        // LotteryResultEntity.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "task/", "draw")
                .addParam("userid", userid)
                .setParser(new LotteryResultType())
                .build();
    }

    /* <获取k币信息> */

    /**
     * 获取k币信息
     */
    public static RequestSpec getUserPoint(int userid) {
        // Uses the three-argument builder constructor, without the leading int that the calls
        // above pass, and sends the id as "uid"; KPointType decodes the reply.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "gifts/", "getuserpoint")
                .addParam("uid", userid)
                .setParser(new KPointType())
                .build();
    }

    /* <获取我的收到的礼物> */

    /**
     * 获取我的收到的礼物
     */
    public static RequestSpec getGiftCount(String uid) {
        // Here uid is a String and is passed through unchanged, unlike the int ids elsewhere;
        // IntegralDetailListType decodes a list of IntegralReciveDetailInfoEntity.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "gifts/", "getgiftcount")
                .addParam("uid", uid)
                .setParser(new IntegralDetailListType())
                .build();
    }

    /**
     * <获取礼物收发记录 >
     */
    public static RequestSpec getUserKdotRecord(int userid) {
        // KdotRecordType decodes the reply as REntity<Resolution>.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "gifts/", "getuserkdotrecord")
                .addParam("uid", userid)
                .setParser(new KdotRecordType())
                .build();
    }

    /**
     * The endpoint segment already carries a query string. ki, mcode and tcode are formatted into
     * that string, while uid, bid and the value of tid (under the key "count") go through
     * addParam. Example: kid 12, mcode "ab" and tcode 99 give "getkdot?ki=12&mcode=ab&tcode=99".
     * Because Locale.CHINA is passed explicitly, the device's default locale does not affect how
     * %d renders the numbers.
     */
    public static RequestSpec getKdot(int kid, String mcode, long tcode, int uid, int bid, int tid) {
        String url = String.format(Locale.CHINA,
                "getkdot?ki=%d&mcode=%s&tcode=%d",
                kid, mcode, tcode
        );
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3Url, "gifts/", url)
                .addParam("uid", uid)
                .addParam("bid", bid)
                .addParam("count", tid)
                .setParser(new IntegerResultType())
                .build();
    }

    /**
     * 用户编辑个人信息
     */

    public static RequestSpec updateUserInfo(int userId, String username, int item, String itemValue,
                                             String randomCode, String isHideBirthday) {
        // Goes to UserService.aspx with op "newupdatauserinfo"; item and itemValue travel as
        // ItemType and ItemValue, and RandomCode and isHideBirthdayYear are sent as the given
        // strings, with no parser attached.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "UserService.aspx")
                .addParam("op", "newupdatauserinfo")
                .addParam("Userid", userId)
                .addParam("ItemType", item)
                .addParam("UserName", username)
                .addParam("ItemValue", itemValue)
                .addParam("RandomCode", randomCode)
                .addParam("isHideBirthdayYear", isHideBirthday)
                .build();
    }

    /**
     * 获取系统配置信息
     */
    public static RequestSpec getSystemConfig() {
        // Takes no parameters; SystemConfigType decodes the reply straight into
        // SystemConfigEntityV2, without the REntity wrapper that most parsers here use.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "config/", "getsystemconfig")
                .setParser(new SystemConfigType())
                .build();
    }

    /**
     * 获取用户配置
     */
    public static RequestSpec getUserConfig(int userid) {
        // Sends only the user id as "uid"; PushSettingType decodes an REntity wrapping
        // PushSettingEntity.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "users/", "getconfig")
                .addParam("uid", userid)
                .setParser(new PushSettingType())
                .build();
    }

    /**
     * 添加用户配置
     */
    public static RequestSpec addUserConfig(int userid, int pushWay, String pushStartTime, String pushEndTime) {
        // pushWay, pushStartTime and pushEndTime map to p_way, p_btime and p_etime; the two time
        // strings are sent as given, with no format check in this method.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3Url, "users/", "addconfig")
                .addParam("uid", userid)
                .addParam("p_way", pushWay)
                .addParam("p_btime", pushStartTime)
                .addParam("p_etime", pushEndTime)
                .setParser(new StringEntityLoaderA())
                .build();
    }

    /**
     * 获取房间配置信息
     */
    public static RequestSpec getRoomConfig(String roomid) {
        // Uses a fixed host literal instead of a ServerUrls base, so changing ServerUrls does not
        // move this call; the room id is sent as "rid".
        return new RequestSpec.RequestBuilder("http://xc.service.songapp.example/", "", "RoomService.aspx")
                .addParam("op", "getconfigbyroomid")
                .addParam("rid", roomid)
                .build();
    }

    /**
     * 获取设备最后一次校准的时间延迟值
     */
    public static RequestSpec getTimeDelay(String deviceModel) {
        // A null or empty Build.MODEL becomes "UNKNOWN", so DeviceType is never empty.
        String deviceType = (Build.MODEL == null || "".equals(Build.MODEL)) ? "UNKNOWN" : Build.MODEL;
        // Spaces and hyphens become underscores, so "Pixel 4-XL" is sent as "Pixel_4_XL";
        // getDeviceTimeDelay and insertSingleTimeDelay apply the same normalisation and therefore
        // send the same DeviceType for a given device.
        deviceType = deviceType.replace(' ', '_').replace('-', '_');
        // The same "UNKNOWN" fallback is applied to the OS release string.
        String mobileVersion = (Build.VERSION.RELEASE == null || "".equals(Build.VERSION.RELEASE)) ? "UNKNOWN"
                : Build.VERSION.RELEASE;
        // Sends the normalised model, the OS release, the SDK level and the caller's deviceModel;
        // getDeviceTimeDelay differs only in Type and in sending an empty DeviceModel.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV2Url, "", "BzMusicService.aspx")
                .addParam("op", "gettimedelay")
                .addParam("DeviceType", deviceType)
                .addParam("MobileVersion", mobileVersion)
                .addParam("AndroidSDK", Build.VERSION.SDK_INT)
                .addParam("DeviceModel", deviceModel)
                .addParam("Type", 1) // 表示要获取设备校准时间,0:表示要获取全局校准时间
                .build();
    }

    /**
     * 获取全局校准信息
     */
    public static RequestSpec getDeviceTimeDelay() {
        // Same preparation as getTimeDelay; if the normalisation changes in one method, change it
        // in the other too.
        String deviceType = (Build.MODEL == null || "".equals(Build.MODEL)) ? "UNKNOWN" : Build.MODEL;
        deviceType = deviceType.replace(' ', '_').replace('-', '_');
        String mobileVersion = (Build.VERSION.RELEASE == null || "".equals(Build.VERSION.RELEASE)) ? "UNKNOWN"
                : Build.VERSION.RELEASE;
        // DeviceModel is sent as an empty string here, and Type is 0 instead of 1.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV2Url, "", "BzMusicService.aspx")
                .addParam("op", "gettimedelay")
                .addParam("DeviceType", deviceType)
                .addParam("MobileVersion", mobileVersion)
                .addParam("AndroidSDK", Build.VERSION.SDK_INT)
                .addParam("DeviceModel", "")
                .addParam("Type", 0) // 表示要获取全局校准时间,1:表示要获取设备校准时间,0:表示要获取全局校准时间
                .build();
    }

    /**
     * 在服务端为当前设备添加一条校准记录
     */
    public static RequestSpec insertSingleTimeDelay(int timeDelay, String uid, String deviceModel) {
        // Same model normalisation as the two getters above.
        String deviceType = (Build.MODEL == null || "".equals(Build.MODEL)) ? "UNKNOWN" : Build.MODEL;
        deviceType = deviceType.replace(' ', '_').replace('-', '_');
        // Unlike the two getters, the release string is used here without the "UNKNOWN" fallback.
        String mobileVersion = Build.VERSION.RELEASE;
        // The uid argument is sent under the key "FilePath", and timeDelay is sent as an int.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV2Url, "", "BzMusicService.aspx")
                .addParam("op", "insertsingletimedelay")
                .addParam("DeviceType", deviceType)
                .addParam("MobileVersion", mobileVersion)
                .addParam("AndroidSDK", Build.VERSION.SDK_INT)
                .addParam("TimeDelay", timeDelay)
                .addParam("FilePath", uid)
                .addParam("DeviceModel", deviceModel)
                .build();
    }

    /* <注册相关start> */

    /**
     * 获取验证字符串（用于验证）
     */
    public static RequestSpec getValidateStr() {
        // Fixed host literal rather than a ServerUrls base; only the op parameter is sent.
        return new RequestSpec.RequestBuilder("http://v3.service.songapp.example/", "", "AgreementService.aspx")
                .addParam("op", "getvalidatestr")
                .build();
    }

    /**
     * 用户注册
     */
    public static RequestSpec registerUser(String email, String pwd, String tail) {
        // Uses the secure v3 base; email, pwd and tail are added exactly as passed, with no
        // hashing in this method, and StringEntityLoaderB decodes the reply.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3SecureUrl, "users/", "reg")
                .addParam("email", email)
                .addParam("pwd", pwd)
                .addParam("tail", tail)
                .setParser(new StringEntityLoaderB())
                .build();
    }

    /**
     * 用户绑定邮箱
     */
    public static RequestSpec bindMail(int userid, String email, String tail) {
        // The tail argument is sent under "uname", whereas registerUser sends its tail under
        // "tail".
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3SecureUrl, "users/", "bindmail")
                .addParam("userid", userid)
                .addParam("email", email)
                .addParam("uname", tail)
                .setParser(new StringEntityLoaderC())
                .build();
    }

    /**
     * 发送邮箱验证信息
     */
    public static RequestSpec sendMail(int uid, String email, String tail, int type) {
        // Uses the three-argument constructor on the secure base; uid, type, email and tail (as
        // "uname") are sent, and StringEntityLoaderD decodes the reply.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3SecureUrl, "users/", "sendmail")
                .addParam("uid", uid)
                .addParam("type", type)
                .addParam("email", email)
                .addParam("uname", tail)
                .setParser(new StringEntityLoaderD())
                .build();
    }

    /**
     * 获取账号绑定信息
     */
    public static RequestSpec getBindStatus(int uid) {
        // Secure base with only the user id; AccountSecureEntityLoader decodes the binding info.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3SecureUrl, "users/", "bindstatus")
                .addParam("userid", uid)
                .setParser(new AccountSecureEntityLoader())
                .build();
    }

    /**
     * 第三方登录
     */
    public static RequestSpec authThirdParty(int t, String openid, String token, String uname) {
        // t is turned into a string by concatenation before adding, so 2 goes out as "2"; uname is
        // sent under "tail".
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3SecureUrl, "users/", "auth")
                .addParam("t", t + "")
                .addParam("openid", openid)
                .addParam("token", token)
                .addParam("tail", uname)
                .setParser(new StringEntityLoaderE())
                .build();
    }

    /**
     * 简单用户登录接口! 可以用户也可以邮箱和手机号登陆
     */
    public static RequestSpec simpleLogin(String username, String passwd) {
        // username and passwd are sent as given to s_login on the secure base;
        // LoginResultTypeToken decodes the reply.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3SecureUrl, "users/", "s_login")
                .addParam("username", username)
                .addParam("passwd", passwd)
                .setParser(new LoginResultTypeToken())
                .build();
    }

    /**
     * 第三方绑定
     */
    public static RequestSpec bindOpenId(int userno, int tye, String openId, String u_state) {
        // Uses the plain v3 base, not the secure one used by the account calls above; userno is
        // concatenated into a string, and tye goes as an int under "t".
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3Url, "users/", "bind")
                .addParam("userno", userno+"")
                .addParam("openid", openId)
                .addParam("t", tye)
                .addParam("u_state", u_state)
                .setParser(new StringResultTypeToken())
                .build();
    }

    /**
     * 检测绑定接口
     */

    public static RequestSpec checkBind(int uid){
        // The id is turned into a string and sent under "userno"; OAuthInfoListTypeToken decodes
        // the reply.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "users/", "c_bind")
                .addParam("userno", uid+"")
                .setParser(new OAuthInfoListTypeToken())
                .build();
    }


    /* <注册相关end> */

    /* <留言板相关 start> */

    /**
     * 插入一条留言板详情
     */
    public static RequestSpec insertBbsDetail(int sectionid, int mbbsid, int uid, String content) {
        // op insert_bbs_detail; the mbbsid argument is sent as "bbsid" and sectionid as
        // "sectionid".
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "bbsService.aspx")
                .addParam("op", "insert_bbs_detail")
                .addParam("sectionid", sectionid)
                .addParam("bbsid", mbbsid)
                .addParam("uid", uid)
                .addParam("content", content)
                .build();
    }

    /**
     * 在指定的留言板详情下插入一条回复信息
     */
    public static RequestSpec insertBbsRemark(int mmbbsid, int uid, String content) {
        // mmbbsid is sent as "detail_id" and content as "remark_content".
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "bbsService.aspx")
                .addParam("op", "insert_bbs_remark")
                .addParam("detail_id", mmbbsid)
                .addParam("uid", uid)
                .addParam("remark_content", content)
                .build();
    }

    /**
     * 在指定的留言板id下发送一条信息
     */
    public static RequestSpec insertBbs(int mbbbsid, int uid, String content, String msg) {
        // The content argument goes to "title" and msg goes to "content", so mind the order at
        // call sites.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "bbsService.aspx")
                .addParam("op", "insert_bbs")
                .addParam("sectionid", mbbbsid)
                .addParam("uid", uid)
                .addParam("title", content)
                .addParam("content", msg)
                .build();
    }

    /* <留言板相关 end> */


    /* <家族相关功能 start> */

    /**
     * 将歌曲从发现信息中转移到家族信息
     */
    public static RequestSpec insertFamilyMusic(String mFamId, int mMusicUserId, int mMusicId, String addUserId, String musicurl) {
        // The family id and adder id are strings and the music ids are ints; musicurl is passed as
        // given.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "FamilyService.aspx")
                .addParam("op", "insertfamilymusic")
                .addParam("famid", mFamId)
                .addParam("musicuserid", mMusicUserId)
                .addParam("musicid", mMusicId)
                .addParam("adduserid", addUserId)
                .addParam("musicurl", musicurl)
                .build();
    }

    /**
     * 将图片从发现信息移动到家族相册
     */
    public static RequestSpec moveFamilyPicture(String mFamId, int albumid, String userid, String pictureid) {
        // The pictureid argument is sent under the key "str".
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "FamilyService.aspx")
                .addParam("op", "movepictofamily")
                .addParam("famid", mFamId)
                .addParam("albumid", albumid)
                .addParam("userid", userid)
                .addParam("str", pictureid)
                .build();
    }

    /**
     * 添加家族图标
     */
    public static RequestSpec insertFamilyBanner(String mFamId, String url, int mUserId) {
        // url is sent as "banner" and the int user id as "cuser".
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "FamilyService.aspx")
                .addParam("op", "insertfamilybanner")
                .addParam("famid", mFamId)
                .addParam("banner", url)
                .addParam("cuser", mUserId)
                .build();
    }

    /**
     * 添加家族头像
     */
    public static RequestSpec insertFamilyHead(String mFamId, String url, String mUserNo) {
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "FamilyService.aspx")
                .addParam("op", "insertfamilyhead")
                .addParam("famid", mFamId)
                .addParam("userid", url)
                .addParam("titleimg", mUserNo)
                .build();
    }

    /**
     * Sends op insertfamilyboard with the family id, the second argument under "userno" and
     * content under "board".
     */
    public static RequestSpec insertFamilyBoard(String mFamId, String url, String content) {
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "FamilyService.aspx")
                .addParam("op", "insertfamilyboard")
                .addParam("famid", mFamId)
                .addParam("userno", url)
                .addParam("board", content)
                .build();
    }

    /**
     * 设置房间留言板
     */
    public static RequestSpec updateRoomBoard(String rid, int uid, String roomboard) {
        // Although it concerns a room, this goes to FamilyService.aspx; the room id is sent as
        // "room".
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "FamilyService.aspx")
                .addParam("op", "updateroomboard")
                .addParam("room", rid)
                .addParam("uid", uid)
                .addParam("roomboard", roomboard)
                .build();
    }

    /* <家族相关功能 end> */

    /* <用户相关start> */

    /**
     * 验证密保
     */
    public static RequestSpec judgePwdQuestion(int uid, String pwdAnswer) {
        // uid is sent as UserID and the answer as PwdAnswer.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "UserService.aspx")
                .addParam("op", "judgepwdquestion")
                .addParam("UserID", uid)
                .addParam("PwdAnswer", pwdAnswer)
                .build();
    }

    /**
     * 更新密保问题
     */
    public static RequestSpec updatePwdQuestion(int userId, String pwdQuestion, String pwdAnswer) {
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "UserService.aspx")
                .addParam("op", "updatepwdquestion")
                .addParam("UserID", userId)
                .addParam("PwdQuestion", pwdQuestion)
                .addParam("PwdAnswer", pwdAnswer)
                .build();
    }

    /**
     * 修改密码
     */
    public static RequestSpec alterUserPassword(int userId, String oldPasswd, String newPasswd, String pwdQuestion,
                                                String pwdAnswer) {
        // The old and new passwords are sent together with the security question and answer in a
        // single call.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "UserService.aspx")
                .addParam("op", "newalteruserpassword")
                .addParam("UserID", userId)
                .addParam("OldPwd", oldPasswd)
                .addParam("NewPwd", newPasswd)
                .addParam("PwdQuestion", pwdQuestion)
                .addParam("PwdAnswer", pwdAnswer)
                .build();
    }

    /**
     * 用户找回密码
     */
    public static RequestSpec smsFindPassword(int type, String randomCode, String userName, String phoneNumber, String
            mail, String pwdQuestion, String pwdAnswer, String upLoadtail) {
        // type is forwarded as an int under "Type", and the other seven arguments go as given
        // strings under their own keys.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "UserService.aspx")
                .addParam("op", "smsfindpassword")
                .addParam("Type", type)
                .addParam("RandomCode", randomCode)
                .addParam("UserName", userName)
                .addParam("Mobile", phoneNumber)
                .addParam("Mail", mail)
                .addParam("PwdQuestion", pwdQuestion)
                .addParam("PwdAnswer", pwdAnswer)
                .addParam("UpLoadTail", upLoadtail)
                .build();
    }

    /**
     * 歌曲评论
     */
    public static RequestSpec insertSongComments(String usersongid, String curUserId, String mDeviceOriginUserId, String
            editUserId, String comment_content, int mMusicRemarkType) {

        // The receiver defaults to the original device user.
        String receiveUserId = mDeviceOriginUserId;
        // TextUtils.isEmpty treats null and "" alike, so only a non-empty editUserId replaces the
        // receiver.
        if (!TextUtils.isEmpty(editUserId)) {
            receiveUserId = editUserId;
        }

        // MusicRemarkType uses the same test. With editUserId "" the request sends ReceiveUserID =
        // mDeviceOriginUserId and MusicRemarkType 0. With editUserId "42" it sends ReceiveUserID
        // "42" and MusicRemarkType 1. mMusicRemarkType itself goes as PingLunType.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "RemarkService.aspx")
                .addParam("op", "newinsertsongcomments")
                .addParam("UserSongID", usersongid)
                .addParam("CurUserID", curUserId)
                .addParam("ReceiveUserID", receiveUserId)
                .addParam("Comments", comment_content)
                .addParam("DevOrigin", "Android")
                .addParam("PingLunType", mMusicRemarkType)
                .addParam("MusicRemarkType", TextUtils.isEmpty(editUserId) ? 0 : 1)
                .build();
    }

    /**
     * 回复作品的留言
     */
    public static RequestSpec insertSystemRemark(String sruid, String newsID, String comment) {
        // SrTail is fixed to "Android"; sruid goes as UserID.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV2Url, "", "NewsService.aspx")
                .addParam("op", "insertaddsystemremark")
                .addParam("UserID", sruid)
                .addParam("NewsID", newsID)
                .addParam("RemarkContent", comment)
                .addParam("SrTail", "Android")
                .build();
    }

    /**
     * 举报用户接口
     */
    public static RequestSpec insertReportInfo(int addUserId, int reportUserId, String reportReason){
        // Both user ids are sent as ints and the reason as a string.
        return new RequestSpec.RequestBuilder(1,ServerUrls.serviceV2Url,"","UserReportService.aspx")
                .addParam("op","insertreportinfo")
                .addParam("AddUserID", addUserId)
                .addParam("ReportUSerID", reportUserId)
                .addParam("ReportReason", reportReason)
                .build();
    }

    /**
     * 分享歌曲
     */
    public static RequestSpec updateNewsShareCount(int uid, int usermusicid, int type, String title, int isRecommend) {
        // Reads the app's own versionCode through PackageManager using
        // AppContextHolder.appContext, which must already be set when this is called.
        PackageManager packageManager = AppContextHolder.appContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 request only the basic package info, which includes versionCode.
            packageInfo = packageManager.getPackageInfo(AppContextHolder.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = packageInfo.versionCode;

        final String MARKET_CHANNEL = "MARKET_CHANNEL";
        // The channel comes from the manifest meta-data key MARKET_CHANNEL via
        // MiscUtils.getMetaData.
        String strChannel = MiscUtils.getMetaData(AppContextHolder.appContext, MARKET_CHANNEL);
        // Missing or empty meta-data gives 0 and "15" gives 15; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        int channel = TextUtils.isEmpty(strChannel) ? 0 : Integer.valueOf(strChannel);

        // The client description from PhoneInfoHelper is sent under the key "clentinfo".
        String clientInfo = PhoneInfoHelper.getPhoneInfoWithWifi(AppContextHolder.appContext, false);
        // Three-argument constructor; title is sent as ShareClass and isRecommend as ShareCount.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV2Url, "", "NewsService.aspx")
                .addParam("op", "updatenewssharecount22")
                .addParam("ShareUserID", uid)
                .addParam("ShareNewsID", usermusicid)
                .addParam("ShareType", type)
                .addParam("ShareClass", title)
                .addParam("ShareCount", isRecommend)
                .addParam("channel", channel)
                .addParam("clientversion", version)
                .addParam("clentinfo", clientInfo)
                .build();
    }

    /* <用户相关end> */

    /* <我的作品 start> */

    /**
     * 删除我的作品
     */
    public static RequestSpec deleteMusic(int uid, int mid) {
        // type is always 2 here; StringResultTypeToken2 decodes the reply.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "usermusic/", "delmusic")
                .addParam("uid", uid)
                .addParam("mid", mid)
                .addParam("type", 2)
                .setParser(new StringResultTypeToken2())
                .build();
    }

    /* </我的作品 end> */

    /* <众配 start> */
    /**
     * 提交一个众配作品
     */
    public static RequestSpec addChorus(int curuid, int bzid, String bzno, String filename, String path, String title, boolean isp, boolean yt,
            String origin, String ids, float hrm, long size, long time, String jd, String wd, String province, String city, String country, int careaid) {
        // isp and yt go out as 1 for true and 0 for false. hrm is turned into a string by
        // concatenation, so 0.8f is sent as "0.8". origin, ids and careaid pass through unchanged.
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3Url, "chorus/", "add")
                .addParam("curuid", curuid) //当前用户ID
                .addParam("bzid", bzid) //伴奏ID
                .addParam("bzno", bzno) //歌曲CODE
                .addParam("name", filename) //文件名
                .addParam("path", path) //文件路径
                .addParam("title", title) //歌曲名
                .addParam("isp", isp ? 1 : 0) //是否公开
                .addParam("yt", yt ? 1 : 0) //需要分享
                .addParam("origin", origin)
                .addParam("ids", ids)
                .addParam("hrm", hrm + "") //伴奏音频音量
                .addParam("size", size) //作品大小
                .addParam("time", time) //作品时长
                .addParam("jd", jd) //GPS坐标经度
                .addParam("wd", wd) //GPS坐标纬度
                .addParam("province", province) //省
                .addParam("city", city) //市
                .addParam("country", country) //县区
                .addParam("careaid", careaid)
                .setParser(new StringResultTypeToken3())
                .build();
    }

    /**
     * 获取热门列表
     */
    public static RequestSpec getHotChorus(int pindex, int psize) {
        // pindex is sent as "index" and psize as "size"; each list call in this group has its own
        // parser class, from ChorusRequestListTypeToken through ChorusRequestListTypeToken6.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "chorus/", "gethot")
                .addParam("index", pindex)
                .addParam("size", psize)
                .setParser(new ChorusRequestListTypeToken())
                .build();
    }

    /**
     * 获取最新众配列表
     */
    public static RequestSpec getNewChorus(int pindex, int psize) {
        // Same shape as getHotChorus; only the endpoint and parser differ.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "chorus/", "getnew")
                .addParam("index", pindex)
                .addParam("size", psize)
                .setParser(new ChorusRequestListTypeToken2())
                .build();
    }

    /**
     * 获取当前用户推荐众配列表
     */
    public static RequestSpec getVisitedChorus(int curuid, int pindex, int psize) {
        // curuid is sent as "curuser" alongside the paging values.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "chorus/", "getvisited")
                .addParam("curuser", curuid)
                .addParam("index", pindex)
                .addParam("size", psize)
                .setParser(new ChorusRequestListTypeToken3())
                .build();
    }

    /**
     *  搜索公开众配
     */
    public static RequestSpec searchPublicChorus(int pindex, int psize, String keyword) {
        // The keyword is passed as given, together with the paging values.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "chorus/", "searchpublic")
                .addParam("index", pindex)
                .addParam("size", psize)
                .addParam("keyword", keyword)
                .setParser(new ChorusRequestListTypeToken4())
                .build();
    }

    /**
     *  搜索推荐众配
     */
    public static RequestSpec searchVisitedChorus(int curuid, int pindex, int psize, String keyword) {
        // Combines the search keyword with "curuser" and paging.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "chorus/", "searchvisited")
                .addParam("curuser", curuid)
                .addParam("index", pindex)
                .addParam("size", psize)
                .addParam("keyword", keyword)
                .setParser(new ChorusRequestListTypeToken5())
                .build();
    }

    /**
     * 我的众配列表
     */
    public static RequestSpec getMyChorus(int curuid, int pindex, int psize, int uid) {
        // curuid goes as "curuser" and uid as "uid", so two separate ids are sent.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "chorus/", "getmychorus")
                .addParam("curuser", curuid)
                .addParam("index", pindex)
                .addParam("size", psize)
                .addParam("uid", uid)
                .setParser(new ChorusRequestListTypeToken6())
                .build();
    }
    /* <众配 end> */



    /* <伴奏 start> */
    /**
     * 检测是否有新伴奏
     */
    public static RequestSpec checkMusic(String bzno) {
        // Sends only bzno; AccompanyVersionListTypeToken decodes the reply.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url,"musics/","check")
                .addParam("bzno", bzno)
                .setParser(new AccompanyVersionListTypeToken())
                .build();
    }


    /**
     * 伴奏点击
     */
    public static RequestSpec clickMusic(String bzNo, int type) {
        // The type argument is sent under the key "uid"; Origion is fixed to "Android".
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url,"musics/","bzclick")
                .addParam("bzno", bzNo) //歌曲CODE
                .addParam("uid", type)
                .addParam("Origion", "Android")
                .setParser(new StringResultTypeToken4())
                .build();
    }
    /* <伴奏 end> */

    /* <送礼物> */
    public static RequestSpec getGifts(int index, int size, int t) {
        // t is forwarded unchanged; GoodsListTypeToken decodes the reply.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "gifts/", "get_gifts")
                .addParam("index", index)//搜索索引号
                .addParam("size", size)//每次搜索条数
                .addParam("t", t)
                .setParser(new GoodsListTypeToken())
                .build();
    }

    /**
     * Fixes t at 2, so getGiftsDefault(0, 20) builds the same request as getGifts(0, 20, 2).
     */
    public static RequestSpec getGiftsDefault(int index, int size) {
        return getGifts(index, size, 2);
    }

    /**
     * Shared builder for getRecDetail and getRecDetailWithMusic; recuid is sent as "giftid", and
     * musicid is added only when recmid is non-zero, so a recmid of 0 cannot be sent.
     */
    private static RequestSpec buildRecDetail(int uid, int recuid, int recmid, int index, int size) {
        RequestSpec.RequestBuilder builder = new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "gifts/", "get_recdetail");
        builder.addParam("userid", uid)
                .addParam("giftid", recuid)
                .addParam("index", index)
                .addParam("size", size)
                .setParser(new ReceivedPresentRecordListTypeToken());
        if (recmid != 0) {
            builder.addParam("musicid", recmid);
        }
        return builder.build();
    }

    /**
     * Passes 0 as recmid, which leaves musicid out.
     */
    public static RequestSpec getRecDetail(int uid, int recuid, int index, int size) {
        return buildRecDetail(uid, recuid, 0, index, size);
    }

    /**
     * A recmid of 0 here yields exactly the request getRecDetail builds.
     */
    public static RequestSpec getRecDetailWithMusic(int uid, int recuid, int recmid, int index, int size) {
        return buildRecDetail(uid, recuid, recmid, index, size);
    }

    /**
     * Same optional-musicid pattern for get_reclist, decoded with PresentListTypeToken.
     */
    private static RequestSpec buildRecList(int uid, int recmid, int index, int size) {
        RequestSpec.RequestBuilder builder = new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "gifts/", "get_reclist");
        builder.addParam("userid", uid)
                .addParam("index", index)
                .addParam("size", size)
                .setParser(new PresentListTypeToken());
        if (recmid != 0) {
            builder.addParam("musicid", recmid);
        }
        return builder.build();
    }


    /**
     * 获取我收到的礼物列表
     */
    public static RequestSpec getRecList(int uid, int index, int size) {
        return buildRecList(uid, 0, index, size);
    }

    /**
     * 获取指定歌曲收到的礼物列表
     *
     * @param recmid 歌曲Id
     */
    public static RequestSpec getRecListWithMusic(int uid, int recmid, int index, int size) {
        // A recmid of 0 here gives the same request as getRecList.
        return buildRecList(uid, recmid, index, size);
    }

    /**
     * recmid is always sent, even when 0, unlike buildRecList; buyGiftWithoutMusic omits it.
     * StringResultTypeToken5 decodes the reply.
     */
    public static RequestSpec buyGift(int uid, int giftid, int count, int recuid, int recmid, String hesay) {
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3SecureUrl, "gifts/", "buy")
                .addParam("uid", uid)
                .addParam("giftsid", giftid)
                .addParam("giftscount", count)
                .addParam("recuid", recuid)
                .addParam("recmid", recmid)
                .addParam("hesay", hesay)
                .setParser(new StringResultTypeToken5())
                .build();
    }

    /**
     * Same secure gifts/buy endpoint without recmid, decoded with StringResultTypeToken6.
     */
    public static RequestSpec buyGiftWithoutMusic(int uid, int giftid, int count, int recuid, String hesay) {
        return new RequestSpec.RequestBuilder(1, ServerUrls.serviceV3SecureUrl, "gifts/", "buy")
                .addParam("uid", uid)
                .addParam("giftsid", giftid)
                .addParam("giftscount", count)
                .addParam("recuid", recuid)
                .addParam("hesay", hesay)
                .setParser(new StringResultTypeToken6())
                .build();
    }

    /** <热门礼物榜> */
    public static RequestSpec getMusicRank(int uid, int index, int size) {
        // The uid argument is sent under "areaid"; HotMusicListTypeToken decodes the reply.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "gifts/", "get_musicrank")
                .addParam("areaid", uid)//area
                .addParam("index", index)
                .addParam("size", size)//每次搜索条数
                .setParser(new HotMusicListTypeToken())
                .build();
    }

    /** <获取礼物信息> */
    public static RequestSpec getGiftInfo(int uid) {
        // The uid argument is sent under "giftid"; GoodsTypeToken decodes the reply.
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV3Url, "gifts/", "get_giftinfo")
                .addParam("giftid", uid)
                .setParser(new GoodsTypeToken())
                .build();
    }

    /**
     * Sends op getuploadfiletoupyun on the v2 base with UserId and Type, and attaches no parser.
     */
    public static RequestSpec getUploadFileToUpyun(int uid, int t) {
        return new RequestSpec.RequestBuilder(ServerUrls.serviceV2Url, "", "UserMusicService.aspx")
                .addParam("op", "getuploadfiletoupyun")
                .addParam("UserId", uid)
                .addParam("Type", t)
                .build();
    }

    /* <充值start> */

    /**
     * 获取商品目录
     */
    public static RequestSpec getProducts(int index, int size) {
        // Paged product list; PayProductListTypeToken decodes the reply.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3Url, "pay/", "product")
                .addParam("index", index)
                .addParam("size", size)
                .setParser(new PayProductListTypeToken())
                .build();
    }

    /**
     * 下单接口
     */
    public static RequestSpec createAlipayOrder(int uid, String productId, int quantity,int platform) {
        // Secure v3 base with a leading 0; productId is a string, quantity and platform are ints,
        // and StringResultTypeToken7 decodes the reply.
        return new RequestSpec.RequestBuilder(0, ServerUrls.serviceV3SecureUrl, "pay/", "alipay")
                .addParam("uid", uid)
                .addParam("productid", productId)
                .addParam("quantity", quantity)
                .addParam("platform", platform)//PlatformType
                .setParser(new StringResultTypeToken7())
                .build();
    }

    /* <充值end> */

    /* <微信接口> */

    /**
     * 微信获取礼物目录
     */
    public static RequestSpec getWxGifts() {
        // Fixed host with an empty endpoint segment, so the request addresses the gifts/ path
        // itself and sends no parameters.
        return new RequestSpec.RequestBuilder(0,"http://wx.songapp.example/","gifts/","")
                .setParser(new StringResultTypeToken8())
                .build();
    }

    /**
     * The p and size values are sent as given; TDBoxRecommendSongListTypeToken decodes the reply.
     */
    public static RequestSpec getWxHot(int p, int size) {
        return new RequestSpec.RequestBuilder(0,"http://wx.songapp.example/","hot/","")
                .addParam("p", (p))
                .addParam("size", size)
                .setParser(new TDBoxRecommendSongListTypeToken())
                .build();
    }


    /* <微信接口> */


}
