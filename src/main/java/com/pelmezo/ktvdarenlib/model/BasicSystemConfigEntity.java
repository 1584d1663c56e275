/*
 * Holds system-wide configuration values as plain fields with accessors: push settings, upload
 * modes, picture size strings, room connection mode, ranking and music counts, and room and user
 * id data. Most setters just store the value; setRtmproomids also rebuilds rtmpRoomIDs from its
 * raw string through Filter2. The constants at the top name the values used for photoupway,
 * roomuseway and recording uploads. The two crop strings at the end give fixed size
 * specifications, and photoupway and roomuseway start from explicit defaults.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.List;

public class BasicSystemConfigEntity implements IUnconfusable
{

    /**
     * roomuseway values: 0 is named DNS and 1 schedule server; roomuseway starts at 0, so the DNS
     * value applies until setRoomuseway is called.
     */
    public static final int RTMP_SERVER_MODE_DNS = 0;
    public static final int RTMP_SERVER_MODE_SCHEDULE_SERVER = 1;
    /**
     * Photo upload values 1 and 2; photoupway starts at 2 (PHOTO_UPLOAD_MODE_UPYUN) and keeps it
     * until setPhotoupway is called.
     */
    public static final int PHOTO_UPLOAD_MODE_LOCAL_SERVER = 1;
    public static final int PHOTO_UPLOAD_MODE_UPYUN = 2;
    /**
     * Recording upload values 1 to 3; musicupway has no initializer, so it reads 0, none of these
     * three values, until it is set.
     */
    public static final int RECORDING_UPLOAD_MODE_LOCAL_SERVER = 1;
    public static final int RECORDING_UPLOAD_MODE_UPYUN = 2;
    public static final int RECORDING_UPLOAD_MODE_AUTO = 3;

    private int ispush;
    private int circlepush;
    private String timingpush;
    private int timingpushmargin;
    private int musicupway;
    private int photoupway = PHOTO_UPLOAD_MODE_UPYUN;
    private String picsize_zheng;
    private String picsize_chang;
    private int roomuseway = RTMP_SERVER_MODE_DNS;

    private int ktvisshow;
    private int adsiscut;
    private int adscirclemodel;
    private int musicsticklimit;
    private int bznewranking;
    private String noshowmarkets;
    private int picturecount;

    /**
     * uplink and downlink are kept as raw strings; nothing in this class parses them.
     */
    private String uplink;
    private String downlink;
    private boolean isyanzheng;
    /**
     * roomids and userids are raw strings; unlike setRtmproomids, setRoomids and setUserids leave
     * roomIDList and userIDList untouched, so those lists change only through their own setters.
     */
    private String roomids;
    private String userids;

    private int hotmusic;
    private int newestmusic;
    private int familyrecommendmusic;
    private int bztopranking;
    private int recommendsinger;

    private int zhoumusicranking;

    private int zhouuserranking;

    private int musictimelimit;

    private String rtmproomids;

    /**
     * All three lists are null until set, and the getters return the stored reference, so callers
     * share the same list object.
     */
    private List<String> roomIDList;
    private List<String> userIDList;
    private List<String> rtmpRoomIDs;

    public int getMusictimelimit() {
        return musictimelimit;
    }

    public void setMusictimelimit(int musictimelimit) {
        this.musictimelimit = musictimelimit;
    }

    public int getZhoumusicranking() {
        return zhoumusicranking;
    }

    public void setZhoumusicranking(int zhoumusicranking) {
        this.zhoumusicranking = zhoumusicranking;
    }

    public int getZhouuserranking() {
        return zhouuserranking;
    }

    public void setZhouuserranking(int zhouuserranking) {
        this.zhouuserranking = zhouuserranking;
    }

    public int getRecommendsinger() {
        return recommendsinger;
    }

    public void setRecommendsinger(int recommendsinger) {
        this.recommendsinger = recommendsinger;
    }

    public int getHotmusic() {
        return hotmusic;
    }

    public void setHotmusic(int hotmusic) {
        this.hotmusic = hotmusic;
    }

    public int getNewestmusic() {
        return newestmusic;
    }

    public void setNewestmusic(int newestmusic) {
        this.newestmusic = newestmusic;
    }

    public int getFamilyrecommendmusic() {
        return familyrecommendmusic;
    }

    public void setFamilyrecommendmusic(int familyrecommendmusic) {
        this.familyrecommendmusic = familyrecommendmusic;
    }

    public int getBznewranking() {
        return bznewranking;
    }

    public void setBznewranking(int bznewranking) {
        this.bznewranking = bznewranking;
    }

    public int getKtvisshow() {
        return ktvisshow;
    }

    public void setKtvisshow(int ktvisshow) {
        this.ktvisshow = ktvisshow;
    }

    public int getAdsiscut() {
        return adsiscut;
    }

    public void setAdsiscut(int adsiscut) {
        this.adsiscut = adsiscut;
    }

    public int getAdscirclemodel() {
        return adscirclemodel;
    }

    public void setAdscirclemodel(int adscirclemodel) {
        this.adscirclemodel = adscirclemodel;
    }

    public int getMusicsticklimit() {
        return musicsticklimit;
    }

    public void setMusicsticklimit(int musicsticklimit) {
        this.musicsticklimit = musicsticklimit;
    }

    /**
     * Despite the is prefix, this returns the int field as stored, not a boolean.
     */
    public int isIspush() {
        return ispush;
    }

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }

    public String getTimingpush() {
        return timingpush;
    }

    public void setTimingpush(String timingpush) {
        this.timingpush = timingpush;
    }

    public int getTimingpushmargin() {
        return timingpushmargin;
    }

    public void setTimingpushmargin(int timingpushmargin) {
        this.timingpushmargin = timingpushmargin;
    }

    public int getCirclepush() {
        return circlepush;
    }

    public void setCirclepush(int circlepush) {
        this.circlepush = circlepush;
    }

    public int getMusicupway() {
        return musicupway;
    }

    public void setMusicupway(int musicupway) {
        this.musicupway = musicupway;
    }

    public int getPhotoupway() {
        return photoupway;
    }

    public void setPhotoupway(int photoupway) {
        this.photoupway = photoupway;
    }

    public String getPicsize_zheng() {
        return picsize_zheng;
    }

    public void setPicsize_zheng(String picsize_zheng) {
        this.picsize_zheng = picsize_zheng;
    }

    public String getPicsize_chang() {
        return picsize_chang;
    }

    public void setPicsize_chang(String picsize_chang) {
        this.picsize_chang = picsize_chang;
    }

    public int getRoomuseway() {
        return roomuseway;
    }

    public void setRoomuseway(int roomuseway) {
        this.roomuseway = roomuseway;
    }

    public boolean isEnablelog() {
        return enablelog;
    }

    public void setEnablelog(boolean enablelog) {
        this.enablelog = enablelog;
    }

    public String getRoomids() {
        return roomids;
    }

    public void setRoomids(String roomids) {
        this.roomids = roomids;
    }

    public String getUserids() {
        return userids;
    }

    public void setUserids(String userids) {
        this.userids = userids;
    }

    public boolean isIsyanzheng() {
        return isyanzheng;
    }

    public void setIsyanzheng(boolean isyanzheng) {
        this.isyanzheng = isyanzheng;
    }

    public String getUplink() {
        return uplink;
    }

    public void setUplink(String uplink) {
        this.uplink = uplink;
    }

    public String getDownlink() {
        return downlink;
    }

    public void setDownlink(String downlink) {
        this.downlink = downlink;
    }

    public String getRtmproomids() {
        return rtmproomids;
    }

    /**
     * Also rebuilds rtmpRoomIDs from the raw string, replacing any list set earlier; roomIDList is
     * left unchanged.
     */
    public void setRtmproomids(String rtmproomids) {
        this.rtmproomids = rtmproomids;
        this.rtmpRoomIDs = Filter2.splitToList(rtmproomids);
    }

    /**
     * enablelog is declared below the accessors that use it; field order does not matter to Java
     * here, and it starts as false.
     */
    private boolean enablelog;

    public List<String> getRoomIDList() {
        return roomIDList;
    }

    public void setRoomIDList(List<String> roomIDList) {
        this.roomIDList = roomIDList;
    }

    public List<String> getUserIDList() {
        return userIDList;
    }

    public void setUserIDList(List<String> userIDList) {
        this.userIDList = userIDList;
    }

    public void setBztopranking(int bztopranking) {
        this.bztopranking = bztopranking;
    }

    public int getBztopranking() {
        return bztopranking;
    }

    public void setPicturecount(int picturecount) {
        this.picturecount = picturecount;
    }

    public int getPicturecount() {
        return picturecount;
    }

    public void setNoshowmarkets(String noshowmarkets) {
        this.noshowmarkets = noshowmarkets;
    }

    public String getNoshowmarkets() {
        return noshowmarkets;
    }

    public List<String> getRtmpRoomIDs() {
        return rtmpRoomIDs;
    }

    /**
     * Setting the list directly does not update the rtmproomids string, so the two can hold
     * different ids.
     */
    public void setRtmpRoomIDs(List<String> rtmpRoomIDs) {
        this.rtmpRoomIDs = rtmpRoomIDs;
    }

    /**
     * Comma-separated entries, each a size written W*H followed by '|' and a suffix; the first
     * 640*640 entry has an empty suffix.
     */
    public static final String PICTURE_CROP_STANDARD_640 = "640*640|,320*320|_320,200*200|_200,150*150|_150,100*100|_100";
    /**
     * A single entry in the same form: 640*1138 with suffix _1280.
     */
    public static final String PICTURE_CROP_STANDARD_1138 = "640*1138|_1280";
}
