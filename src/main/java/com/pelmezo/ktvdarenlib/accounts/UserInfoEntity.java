/*
 * Holds one account as kept on the device: identity, password forms, profile counters, session
 * data, third-party bindings and per-user database versions. AccountManager stores a list of these
 * as JSON in shared preferences and builds them from legacy Room records during migration. In
 * updateAccount it fills a found or new one with setLoginInfo, addOrReplaceOAuth and
 * setUserProfile before saving. isSessionInfoValid decides between NORMAL and EXPIRED in
 * AccountManager.getState, while hasBountTo and the database-name methods read the bindings and
 * the user id.
 */
package com.pelmezo.ktvdarenlib.accounts;

import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.IUnconfusable;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.Room;
import com.pelmezo.ktvdarenlib.model.SharePlatform;
import com.pelmezo.ktvdarenlib.model.live.RoomStatus;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.Md5Utils;
import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AccountManager saves and reloads lists of this type with fastjson, which maps JSON keys through
 * the getters and setters, so renaming an accessor can stop saved values from loading.
 */
public class UserInfoEntity implements IUnconfusable {
    private int userid; // 用户id
    private String encryptuserid; // 加密后的用户id
    /** 用户名 */
    private String username;
    /** 用户昵称 */
    private String usernick;
    /** 用户登录密码的MD5加密结果 */
    private String pwd;
    /** 用户密码 */
    private String nomd5pwd;
    private int exp;
    private int music;
    /** 收到的花朵数 */
    private int flower;
    /** 关注的用户数 */
    private int attention;
    /** 粉丝数 */
    private int fans;
    /** 勋章数 */
    private int badge;
    /** 用户性别 */
    private int gender;
    /** 称号 */
    private String titlename;
    /** 用户头像 */
    private String userhead;
    /** 背景图片 */
    private String themepic;
    /** 个性签名 */
    private String signature;
    /** 密保问题 */
    private String secret_ques;
    /** 扩展的第三方帐号信息 */
    private List<OAuthInfoEntity> oauth;
    /** 会话刷新时间（秒） */
    private long session_refresh_date;
    /**
     * Added to session_refresh_date in isSessionInfoValid, so it is compared in the same unit,
     * seconds.
     */
    private long sessionexpire;
    private String skey;
    private String session;
    /**
     * Set by the ChorusDetail constructor when version, state or count is exactly 1;
     * has_secret_ques is also reset by setLoginInfo.
     */
    private boolean is_init_pwd;   // 是否是初始密码
    private boolean has_secret_ques; // 有没有密保
    private boolean be_registered;

    // 圈子信息
    private String familyname;
    private String familyno;

    // 房间信息
    private RoomStatus liveroom;

    /**
     * Per-user database bookkeeping, filled by the Room constructor from level, notice, capacity
     * and online count and otherwise only read or written through the accessors.
     */
    private int db_version_myfriends;
    private String db_update_time_myfriends;
    private int db_version_myfavorite;
    private int db_op_id_myfavorite;

    /**
     * Used by AccountManager.updateAccount for an account not yet stored; numbers start at 0 and
     * references at null until login or profile data is applied.
     */
    public UserInfoEntity() {
        super();
    }

    /**
     * Copies a profile field by field through the ChorusDetail getters shown; int flags become
     * true only for 1, and a missing thumbnail or photo becomes an empty string rather than null.
     */
    public UserInfoEntity(ChorusDetail userProfile) {
        super();

        userid = userProfile.getUserId();
        encryptuserid = userProfile.getName();
        session = userProfile.getTag();
        username = userProfile.getNick();
        usernick = userProfile.getLyricPath();
        gender = userProfile.getDuration();
        pwd = userProfile.getArtist();
        nomd5pwd = userProfile.getRemark();
        titlename = userProfile.getAlbum();
        fans = userProfile.getStatus();
        exp = userProfile.getHits();
        attention = userProfile.getPriority();
        flower = userProfile.getSortOrder();
        music = userProfile.getVotes();
        badge = userProfile.getSequence();

        userhead = userProfile.getThumbnail() == null ? "" : userProfile.getThumbnail().toString();
        themepic = userProfile.getPhoto() == null ? "" : userProfile.getPhoto().toString();

        signature = userProfile.getDescription();

        is_init_pwd = userProfile.getVersion() == 1;
        has_secret_ques = userProfile.getState() == 1;
        be_registered = userProfile.getCount() == 1;
    }

    /**
     * Converts a legacy record during AccountManager.migrateLegacyAccounts; the room id becomes
     * the user id.
     */
    public UserInfoEntity(Room room) {
        super();

        userid = room.getRoomId();
        encryptuserid = room.getName();
        username = room.getTitle();

        // 1,如果 是可见的
        if (room.isVisible()) {
            // 则password已经是 明文MD5
            pwd = room.getPassword();
        } else {
            // 2,如果不可见，则需要Md5化
            nomd5pwd = room.getPassword();
            // A hidden record's password is kept as given in nomd5pwd and pwd is derived from it
            // with Md5Utils.md5Hex; a null password leaves both null.
            if (nomd5pwd != null) {
                pwd = Md5Utils.md5Hex(nomd5pwd, "UTF-8");
            }
        }

        db_version_myfriends = room.getLevel();
        db_update_time_myfriends = room.getNotice();

        db_version_myfavorite = room.getCapacity();
        db_op_id_myfavorite = room.getOnlineCount();

        usernick = room.getOwner();
        userhead = room.getOwnerAvatar();

        familyname = room.getUrl();
        familyno = room.getTag();

        liveroom = room.getStatus();
    }

    public long getSessionexpire() {
        return sessionexpire;
    }

    public void setSessionexpire(long sessionexpire) {
        this.sessionexpire = sessionexpire;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    /**
     * Stores the given list itself, so later addOrReplaceOAuth calls also change the caller's
     * list.
     */
    public void setOauth(List<OAuthInfoEntity> oauthinfo) {
        oauth = oauthinfo;
    }

    /**
     * Keeps at most one entry per oauthtype: every existing entry of the new entry's type is
     * removed, then the new one is appended. Example: [type 1, type 2] plus a new type 1 entry
     * gives [type 2, new type 1].
     */
    public void addOrReplaceOAuth(OAuthInfoEntity addEntity) {
        if (oauth == null) {
            oauth = new ArrayList<OAuthInfoEntity>();
            oauth.add(addEntity);
        } else {
            // 是否已经存在
            Iterator<OAuthInfoEntity> it = oauth.iterator();
            while (it.hasNext()) {
                OAuthInfoEntity entity = it.next();
                if (entity.oauthtype == addEntity.oauthtype) {
                    it.remove();
                }
            }
            oauth.add(addEntity);
        }
    }

    /**
     * Returns the live list, or null when nothing has been bound.
     */
    public List<OAuthInfoEntity> getOauth() {
        return oauth;
    }


    /**
     * In seconds; AccountManager.refreshSession sets the current time divided by 1000 and
     * expireSession sets 0.
     */
    public void setSessionRefreshDate(long session_refresh_date) {
        this.session_refresh_date = session_refresh_date;
    }

    public long getSessionRefreshDate() {
        return session_refresh_date;
    }

    public String getDbUpdateTimeMyfriends() {
        return db_update_time_myfriends;
    }

    public void setDbUpdateTimeMyfriends(String db_update_time_myfriends) {
        this.db_update_time_myfriends = db_update_time_myfriends;
    }

    public int getDbVersionMyfriends() {
        return db_version_myfriends;
    }

    public void setDbVersionMyfriends(int db_version_myfriends) {
        this.db_version_myfriends = db_version_myfriends;
    }

    public int getDbVersionMyfavorite() {
        return db_version_myfavorite;
    }

    public void setDbVersionMyfavorite(int db_version_myfavorite) {
        this.db_version_myfavorite = db_version_myfavorite;
    }

    public int getDbOpIdMyfavorite() {
        return db_op_id_myfavorite;
    }

    public void setDbOpIdMyfavorite(int db_op_id_myfavorite) {
        this.db_op_id_myfavorite = db_op_id_myfavorite;
    }

    public String getFamilyName() {
        return familyname;
    }

    public void setFamilyName(String familyname) {
        this.familyname = familyname;
    }

    public String getFamilyNo() {
        return familyno;
    }

    public void setFamilyNo(String familyno) {
        this.familyno = familyno;
    }

    public RoomStatus getLiveroom() {
        return liveroom;
    }

    public void setLiveroom(RoomStatus liveroom) {
        this.liveroom = liveroom;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getEncryptuserid() {
        return encryptuserid;
    }

    public void setEncryptuserid(String encryptuserid) {
        this.encryptuserid = encryptuserid;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsernick() {
        return usernick;
    }

    /**
     * Trims the text, then unescapes HTML entities twice so doubly escaped text is fully restored,
     * e.g. "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" and then "<b>". The constructors, setLoginInfo
     * and setUserProfile assign the field directly and skip this step.
     */
    public void setUsernick(String usernick) {
        if (usernick != null) {
            this.usernick = usernick.trim();
            this.usernick = StringEscapeUtils.unescapeHtml4(this.usernick);
            this.usernick = StringEscapeUtils.unescapeHtml4(this.usernick);
        }else{
            this.usernick = usernick;
        }

    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNomd5pwd() {
        return nomd5pwd;
    }

    public void setNomd5pwd(String nomd5pwd) {
        this.nomd5pwd = nomd5pwd;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public int getFlower() {
        return flower;
    }

    public void setFlower(int flower) {
        this.flower = flower;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public String getUserhead() {
        return userhead;
    }

    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }

    public String getThemepic() {
        return themepic;
    }

    public void setThemepic(String themepic) {
        this.themepic = themepic;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSecretQue() {
        return secret_ques;
    }

    public void setSecretQues(String secretQue) {
        this.secret_ques = secretQue;
    }

    public boolean getIsInitialPwd() {
        return is_init_pwd;
    }

    public void setIsInitialPwd(boolean is_init_pwd) {
        this.is_init_pwd = is_init_pwd;
    }

    public boolean getHasSecretQues() {
        return has_secret_ques;
    }

    public void setHasSecretQues(boolean has_secret_ques) {
        this.has_secret_ques = has_secret_ques;
    }

    public boolean getIsUserRegister() {
        return be_registered;
    }

    public void setIsUserRegister(boolean isUserRegister) {
        this.be_registered = isUserRegister;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGender(String gender) {
        setGender(genderText2Int(gender));
    }

    /**
     * Returns 1 only when the trimmed text equals the one-character literal below; null, empty or
     * any other text gives 0.
     */
    private static int genderText2Int(String gender) {

        boolean t = (gender != null && gender.trim().equals("\u7537"));
        return t ? 1 : 0;
    }

    public void setSecret_ques(String secret_ques) {
        this.secret_ques = secret_ques;
    }

    /**
     * Overwrites the identity and session fields from a login result and leaves passwords,
     * counters and bindings alone. loginData must not be null, since the log line reads it first.
     */
    public void setLoginInfo(LoginResultEntity loginData) {
        Logger2.log("USERINFOENTITY", "setLoginInfo, uid = " + this.userid + ", targetuid = "
                + loginData.userid);

        encryptuserid = loginData.encryptuserid;
        userid = loginData.userid;
        username = loginData.username;
        usernick = loginData.usernick;
        userhead = loginData.userhead;

        session = loginData.session;
        sessionexpire = loginData.sessionexpire;
        skey = loginData.skey;
        session_refresh_date = loginData.refresh_date;

        // Only the exact string "0" clears the flag; null or any other value sets it true.
        this.has_secret_ques = !"0".equals(loginData.IsHaveMiBao);
    }

    /**
     * Refreshes the same profile fields as the ChorusDetail constructor but leaves session, skey,
     * expiry, passwords and the three flags untouched. This lets updateAccount apply a profile
     * after a login result without losing the session.
     */
    public void setUserProfile(ChorusDetail userProfile) {
        userid = userProfile.getUserId();
        encryptuserid = userProfile.getName();
        username = userProfile.getNick();
        usernick = userProfile.getLyricPath();
        gender = userProfile.getDuration();
        titlename = userProfile.getAlbum();
        fans = userProfile.getStatus();
        exp = userProfile.getHits();
        attention = userProfile.getPriority();
        flower = userProfile.getSortOrder();
        music = userProfile.getVotes();
        badge = userProfile.getSequence();

        userhead = userProfile.getThumbnail() == null ? "" : userProfile.getThumbnail().toString();
        themepic = userProfile.getPhoto() == null ? "" : userProfile.getPhoto().toString();

        signature = userProfile.getDescription();
    }

    /**
     * Valid only when session and skey are non-empty and more than a day (86400 seconds) of
     * lifetime remains. Example: a refresh date of 1000 and an expiry of 100000 stay valid while
     * the current time in seconds is below 14600.
     */
    public boolean isSessionInfoValid() {
        return !TextUtils.isEmpty(session)
                && !TextUtils.isEmpty(skey)
                && session_refresh_date + sessionexpire > System.currentTimeMillis() / 1000 + 24
                * 3600;
    }

    public boolean hasOAuthBound() {
        return oauth != null && oauth.size() > 0;
    }

    /**
     * True when any binding's oauthtype equals the platform id; a null or empty list gives false.
     */
    public boolean hasBountTo(SharePlatform platform) {
        boolean result = false;
        if (oauth != null && oauth.size() > 0) {
            Iterator<OAuthInfoEntity> iter = oauth.iterator();
            while (iter.hasNext()) {
                OAuthInfoEntity oInfo = iter.next();
                if (oInfo.oauthtype == platform.getId()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Per-user file names embed the numeric user id, e.g. uid 123 gives "ktvdarenDB_myIM123.db".
     */
    public String getIMDbName() {
        return "ktvdarenDB_myIM" + userid + ".db";
    }

    public String getMyFriendsDbName() {
        return "ktvdarenDB_myFriends" + userid + ".db";
    }

    public String getMyFavorateDbName() {
        return "ktvdarenDB_musiccollected" + userid + ".db";
    }
}
