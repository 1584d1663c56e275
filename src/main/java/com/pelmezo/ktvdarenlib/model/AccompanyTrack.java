/*
 * Describes one accompaniment track and fills it from an AccompanyMusicEntity. The constructor
 * picks the first of four singer slots that has a name, strips a fixed host prefix from the path,
 * and copies the track, user, version and lyric values. Setting a path also derives a base file
 * name. Lyric types are stored as indexes into a two-entry name table, and bracketed tag strings
 * can be scanned for a type and version. Caption and singer name feed the Pinyin keys, and only
 * the play and like counters use the instance lock.
 */
package com.pelmezo.ktvdarenlib.model;

import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.XMLHandler.AccompanyMusicEntity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

import java.io.Serializable;

public class AccompanyTrack implements Serializable {
    private int singerId;
    private int bzId;
    private String caption;
    private String singerName;
    private String path;
    private int zTrack;
    private int yTrack;
    private int flags;
    private String addUser;
    private int playCount;
    private int likeCount;
    private int version;
    private int lyricVersion;
    /**
     * Index into LYRIC_TYPES; both constructors start it at 0 ("tsl"), and parseLyricTags sets it
     * to -1 when no usable tag is found.
     */
    private int lyricType;
    private String lyricFile;
    private String tslFile;
    private ImageSource resource;
    /**
     * Stored exactly as given through setSortKey; nothing in this class derives it from the
     * caption, unlike getCaptionSortKey.
     */
    private String sortKey;
    /**
     * Written only inside setPath and has no setter, so it reflects the last non-null path and
     * stays null until one is set.
     */
    private String fileName;

    /**
     * The array position is the lyric type code (0 is "tsl", 1 is "lrc"), so reordering the
     * entries changes the meaning of stored lyricType values.
     */
    private static final String[] LYRIC_TYPES = new String[]{"tsl", "lrc"};

    public AccompanyTrack() {
        lyricType = 0;
    }

    public AccompanyTrack(AccompanyMusicEntity entity) {
        lyricType = 0;
        setBzId(entity.getBzId());
        setCaption(entity.getBzCaption());
        // Singer slots are tried in order 1 to 4, and the first with a non-empty name supplies the
        // id, name and header together. With no named slot the id stays 0, the name stays null
        // (getSingerName reads it back as "") and ImageSource.parse receives null.
        int singerId = 0;
        String singerName = null;
        String thumbPath = null;
        if (!TextUtils.isEmpty(entity.getBzSingerName1())) {
            singerId = entity.getBzSinger1();
            singerName = entity.getBzSingerName1();
            thumbPath = entity.getSingerHeader1();
        } else if (!TextUtils.isEmpty(entity.getBzSingerName2())) {
            singerId = entity.getBzSinger2();
            singerName = entity.getBzSingerName2();
            thumbPath = entity.getSingerHeader2();
        } else if (!TextUtils.isEmpty(entity.getBzSingerName3())) {
            singerId = entity.getBzSinger3();
            singerName = entity.getBzSingerName3();
            thumbPath = entity.getSingerHeader3();
        } else if (!TextUtils.isEmpty(entity.getBzSingerName4())) {
            singerId = entity.getBzSinger4();
            singerName = entity.getBzSingerName4();
            thumbPath = entity.getSingerHeader4();
        }
        setSingerId(singerId);
        setSingerName(singerName);
        // The path is set only when the entity has one, so otherwise fileName stays null. replace
        // removes every occurrence of the host prefix: the prefix followed by "pop/song.mp3"
        // becomes "pop/song.mp3", which gives fileName "song".
        if (!TextUtils.isEmpty(entity.getBzPath())) {
            String oldPath = entity.getBzPath();
            String newPath = oldPath.replace("http://bzmusic.songsite.example/BzMusic/", "");
            setPath(newPath);
        }
        setResource(ImageSource.parse(thumbPath));
        setZTrack(entity.getBzZTrack());
        setYTrack(entity.getBzYTrack());
        setAddUser(entity.getBzAddUser());
        setLyricVersion(MiscUtils.toInt(entity.getLyricversion()));
        setLyricType(entity.getLyrictype());
        setVersion(entity.getBzversion());
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLyricVersion() {
        return lyricVersion;
    }

    public void setLyricVersion(int lyricVersion) {
        this.lyricVersion = lyricVersion;
    }

    public int getLyricType() {
        return lyricType;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    /**
     * Maps the stored index back to its name; -1 or any other index outside the table yields ""
     * rather than throwing.
     */
    public String getLyricTypeName() {
        return lyricType >= 0 && lyricType < LYRIC_TYPES.length ? LYRIC_TYPES[lyricType] :"";
    }

    /**
     * Exact, case-sensitive match: "lrc" gives 1, while "LRC", null or an unknown name give -1.
     */
    public static int indexOfLyricType(String type) {
        if (type != null) {
            int len = LYRIC_TYPES.length;
            for (int i = 0; i < len; i++) {
                if (LYRIC_TYPES[i].equals(type)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns its results in element 0 of the two arrays, so the caller must pass arrays of length
     * at least 1; both start at -1 and stay there if nothing matches. The string is split on "]"
     * and the pieces are scanned from last to first, so the last valid tag wins: "[tsl:3][lrc:5]"
     * yields type 1 and version 5. A piece is skipped if it has no colon, a blank or unknown name,
     * or a version Integer.valueOf rejects, such as "lrc: 5" with its untrimmed space.
     */
    public static void parseFirstLyricTag(String tag, int[] lyricType, int[] lyricVersion) {
        if (tag == null || "".equals(tag)) {
            lyricType[0] = -1;
            lyricVersion[0] = -1;
            return;
        }
        lyricType[0] = -1;
        lyricVersion[0] = -1;
        String[] tags = tag.split("]");
        int st;
        String tagName;
        int version;
        for (int i = tags.length - 1; i >= 0; i--) {
            tag = tags[i].trim();
            if (tag == null || "".equals(tag)) {
                continue;
            }
            if (tag.startsWith("[")) {
                tag = tag.substring(1);
            }
            if (tag.endsWith("]")) {
                tag = tag.substring(0, tag.length() - 1);
            }
            st = tag.indexOf(":");
            if (st < 0) {
                continue;
            }
            tagName = tag.substring(0, st).trim();
            if (tagName == null || "".equals(tagName)) {
                continue;
            }
            int type = AccompanyTrack.indexOfLyricType(tagName);
            if (type == -1) {
                continue;
            }
            try {
                version = Integer.valueOf(tag.substring(st + 1));
                lyricType[0] = type;
                lyricVersion[0] = version;
                return;
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Same scan as parseFirstLyricTag, but it writes this object's lyricType and lyricVersion.
     * Both are reset to -1 first, so a string without a usable tag clears the previous values.
     */
    public void parseLyricTags(String tag) {
        if (tag == null || "".equals(tag)) {
            lyricType = -1;
            lyricVersion = -1;
            return;
        }
        lyricType = -1;
        lyricVersion = -1;
        String[] tags = tag.split("]");
        int st;
        String tagName;
        int version;
        for (int i = tags.length - 1; i >= 0; i--) {
            tag = tags[i].trim();
            if (tag == null || "".equals(tag)) {
                continue;
            }
            if (tag.startsWith("[")) {
                tag = tag.substring(1);
            }
            if (tag.endsWith("]")) {
                tag = tag.substring(0, tag.length() - 1);
            }
            st = tag.indexOf(":");
            if (st < 0) {
                continue;
            }
            tagName = tag.substring(0, st).trim();
            if (tagName == null || "".equals(tagName)) {
                continue;
            }
            int type = AccompanyTrack.indexOfLyricType(tagName);
            if (type == -1) {
                continue;
            }
            try {
                version = Integer.valueOf(tag.substring(st + 1));
                lyricType = type;
                lyricVersion = version;
                return;
            } catch (Exception e) {
                continue;
            }
        }
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public int getBzId() {
        return bzId;
    }

    public void setBzId(int bzId) {
        this.bzId = bzId;
    }

    /**
     * Never returns null: a null caption reads as "", which the key methods below treat as blank.
     */
    public String getCaption() {
        return caption == null ? "" : caption;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSingerName() {
        return singerName == null ? "" : singerName;
    }

    /**
     * Worked cases: "pop/song.mp3" gives i 4, j 8 and "song". "v1.2/song.mp3" finds its first dot
     * before the slash, and a path with no dot has none at all, so both give null. A null path
     * clears path but leaves the previous fileName in place.
     */
    public void setPath(String path) {
        this.path = path;
        if (this.path != null) {
            // base name: after the last '/' up to the first '.'
            int i = this.path.lastIndexOf('/');
            if (i < 0)
                i = 0;
            else
                i += 1;
            int j = this.path.indexOf('.');
            if (i < j) {
                this.fileName = this.path.substring(i, j);
            } else {
                this.fileName = null;
            }
        }
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public int getZTrack() {
        return zTrack;
    }

    public void setZTrack(int zTrack) {
        this.zTrack = zTrack;
    }

    public int getYTrack() {
        return yTrack;
    }

    public void setYTrack(int yTrack) {
        this.yTrack = yTrack;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getAddUser() {
        return addUser;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    /**
     * The play and like counters are the only fields guarded by the instance lock, so their reads
     * and writes from different threads see each other; the other fields have no such guard.
     */
    public synchronized int getPlayCount() {
        return playCount;
    }

    public synchronized void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public synchronized int getLikeCount() {
        return likeCount;
    }

    public synchronized void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getLyricFile() {
        return lyricFile;
    }

    public void setLyricFile(String lyricFile) {
        this.lyricFile = lyricFile;
    }

    public String getTslFile() {
        return tslFile;
    }

    public void setTslFile(String tslFile) {
        this.tslFile = tslFile;
    }

    public ImageSource getResource() {
        return resource;
    }

    public void setResource(ImageSource resource) {
        this.resource = resource;
    }

    /**
     * Full Pinyin of the trimmed caption, upper-cased in the default locale; a blank caption
     * returns null rather than an empty key.
     */
    public String getCaptionSortKey() {
        String caption = getCaption();
        if (caption == null) {
            return null;
        } else {
            caption = caption.trim();
            if (caption.equals("")) {
                return null;
            } else {
                return PinyinUtil.toPinyin(caption).toUpperCase();
            }
        }
    }

    /**
     * Like getCaptionSortKey, but uses PinyinUtil.toPinyinAbbr, so the key is the abbreviated form
     * rather than the full spelling.
     */
    public String getCaptionKey() {
        String caption = getCaption();
        if (caption == null) {
            return null;
        } else {
            caption = caption.trim();
            if (caption.equals("")) {
                return null;
            } else {
                return PinyinUtil.toPinyinAbbr(caption).toUpperCase();
            }
        }
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Abbreviated Pinyin of the trimmed singer name, upper-cased; null when the name is unset or
     * blank, since getSingerName turns null into "".
     */
    public String getSingerKey() {
        String singerName = getSingerName();
        if (singerName == null) {
            return null;
        } else {
            singerName = singerName.trim();
            if (singerName.equals("")) {
                return null;
            } else {
                return PinyinUtil.toPinyinAbbr(singerName).toUpperCase();
            }
        }
    }
}
