/*
 * Serializable bag of song fields with plain accessors; the fields are declared after the methods.
 * The getters at the end read the same fields under a second set of meanings, so one object can
 * serve as a SongInfo-shaped record. Each such field then answers to two getters, and setting it
 * changes both.
 */
package com.pelmezo.ktvdarenlib.model;

import java.io.Serializable;

public class SongDetail implements Serializable {
    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverName() {
        return coverName;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public int getTrackNo() {
        return trackNo;
    }

    public void setTrackNo(int trackNo) {
        this.trackNo = trackNo;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setExplicit(int explicit) {
        this.explicit = explicit;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPhotoFolder(String photoFolder) {
        this.photoFolder = photoFolder;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getFolder() {
        return folder;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCaption() {
        return caption;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getExplicit() {
        return explicit;
    }

    public int getSort() {
        return sort;
    }

    public String getGenre() {
        return genre;
    }

    public String getPhotoFolder() {
        return photoFolder;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getTag() {
        return tag;
    }

    public int getRating() {
        return rating;
    }

    public int getLevel() {
        return level;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getNote() {
        return note;
    }

    public String getRemark() {
        return remark;
    }

    public int getCategory() {
        return category;
    }

    private int songId;
    private String name;
    private String coverPath;
    private String coverName;
    private int trackNo;
    private String genre;
    private String artist;
    private long timestamp;

    /** 评分 */
    private int rating;

    private int category;
    /**
     * SongDetailItem.isExplicit counts this as true only when it equals 1; any other value,
     * including 2, reads as false.
     */
    private int explicit;
    /**
     * Read by getDuration and getSongStatus here, and by SongDetailItem as both its duration and
     * its length.
     */
    private long duration;
    private int version;
    private int rank;

    /**
     * Appended after folder in SongDetailItem.getAudioSource, or after the fallback site path when
     * folder is blank.
     */
    private String fileName;
    private String caption;
    private String note;

    /**
     * 备注
     */
    private String remark;

    /**
     * Read by getSort and getCityId and tested by getChecked, so setting it changes three getters.
     */
    private int sort;

    /**
     * 文件夹
     */
    private String folder;

    /**
     * When null or blank, SongDetailItem.getPhoto falls back to a fixed site path built from
     * songId.
     */
    private String photoFolder;
    private String photoName;
    private String tag;
    private int level;
    private int bitrate;

    /*
     * A collected song as the favourites screen shares it. The favourites database fills the fields
     * under names that do not follow its columns (MusicCollectedDb.readCollected): the song's name
     * is artist, the owner's id songId and name name, the owner's head coverName, the song's file
     * folder and fileName, the cover's base path note, the duration timestamp, the file length
     * duration, the lyric format rating, the song type explicit, the collection id category and the
     * chorus partner sort (id), genre (name) and photoName (head).
     */

    public String getSongName() {
        return artist;
    }

    /**
     * getUserId and getSongId both return songId, so one object cannot carry a separate song id
     * and user id.
     */
    public int getUserId() {
        return songId;
    }

    public String getUserName() {
        return name;
    }

    public String getUserAvatar() {
        return coverName;
    }

    public String getPhotoBaseUrl() {
        return note;
    }

    public String getAudioBaseUrl() {
        return folder;
    }

    public String getAudioFileName() {
        return fileName;
    }

    /**
     * Returns timestamp as a long, while SongInfo's getter of the same name returns an int, so
     * copying across needs a narrowing cast; getSongStatus below has the same shape.
     */
    public long getSongDuration() {
        return timestamp;
    }

    public long getSongStatus() {
        return duration;
    }

    public int getSongLevel() {
        return rating;
    }

    /**
     * Returns explicit unchanged, whereas SongDetailItem.isExplicit reduces the same field to a
     * boolean.
     */
    public int getSongFlag() {
        return explicit;
    }

    /**
     * 1 for a chorus (a partner is set), else 0.
     */
    public int getChecked() {
        // Example: sort 42 gives 1, while sort 0 or -3 gives 0. SongInfo exposes its checked state
        // as a boolean, so the two are not interchangeable without conversion.
        return sort > 0 ? 1 : 0;
    }

    public int getCityId() {
        return sort;
    }

    public String getCityName() {
        return genre;
    }

    public String getCityUrl() {
        return photoName;
    }

    /**
     * Returns category, the same field that getCategory reads.
     */
    public int getPrivacyState() {
        return category;
    }
}
