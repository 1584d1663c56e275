/*
 * Holds one album record and moves it between Android components through a Parcel. writeToParcel
 * puts the fields into the parcel in a fixed order, and FamilyAlbumEntityCreator, reached through
 * CREATOR, reads them back in that same order into a new instance through the setters. Parcel
 * values carry no field names, so both sides must list the same types in the same sequence.
 * Adding, removing or reordering a field means changing writeToParcel and readAlbum together.
 */
package com.pelmezo.ktvdarenlib.model.family;

import android.os.Parcel;
import android.os.Parcelable;
import com.pelmezo.ktvdarenlib.image.ImageSource;

public class FamilyAlbumEntity implements Parcelable {

    private int albumNo;
    private String title;
    private String coverUrl;
    private int photoCount;
    private String description;
    private int likeCount;
    private int shareCount;
    private int commentCount;
    private String creatorName;
    /**
     * The ImageSource fields are written with writeSerializable, which the compiler accepts only
     * because ImageSource is Serializable. Each one is sent as a serialized object graph rather
     * than as a plain string or int.
     */
    private ImageSource coverImage;
    private ImageSource thumbnail;
    private ImageSource largeImage;
    private int uploadCount;
    private int pageSize;
    private String tag;
    private ImageSource bannerImage;
    private ImageSource shareImage;
    private boolean published;
    private int status;
    private int sortOrder;
    private ImageSource detailImage;
    private int rank;

    /**
     * Android rebuilds Parcelable objects through a public static field named CREATOR, so this
     * name and its modifiers must stay. The actual reading is delegated to the package-private
     * creator class.
     */
    public static final Creator<FamilyAlbumEntity> CREATOR = new FamilyAlbumEntityCreator();

    public void setAlbumNo(int albumNo) {
        this.albumNo = albumNo;
    }

    public int getAlbumNo() {
        return albumNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCoverImage(ImageSource coverImage) {
        this.coverImage = coverImage;
    }

    public ImageSource getCoverImage() {
        return coverImage;
    }

    public void setThumbnail(ImageSource thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ImageSource getThumbnail() {
        return thumbnail;
    }

    public void setLargeImage(ImageSource largeImage) {
        this.largeImage = largeImage;
    }

    public ImageSource getLargeImage() {
        return largeImage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isPublished() {
        return published;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setBannerImage(ImageSource bannerImage) {
        this.bannerImage = bannerImage;
    }

    public ImageSource getBannerImage() {
        return bannerImage;
    }

    public void setShareImage(ImageSource shareImage) {
        this.shareImage = shareImage;
    }

    public void setDetailImage(ImageSource detailImage) {
        this.detailImage = detailImage;
    }

    public ImageSource getDetailImage() {
        return detailImage;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only special content this bitmask
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. Every call writes the same 22 values in the order readAlbum
     * consumes them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints are interleaved here. Swapping two neighbouring ints would still read
        // back without error but would put each value into the other field, so an ordering mistake
        // fails silently.
        dest.writeInt(albumNo);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(photoCount);
        dest.writeString(description);
        dest.writeInt(likeCount);
        dest.writeInt(shareCount);
        dest.writeInt(commentCount);
        dest.writeString(creatorName);
        dest.writeSerializable(coverImage);
        dest.writeSerializable(thumbnail);
        dest.writeSerializable(largeImage);
        dest.writeInt(uploadCount);
        dest.writeInt(pageSize);
        dest.writeString(tag);
        dest.writeSerializable(bannerImage);
        dest.writeSerializable(shareImage);
        // published is sent as an int, 1 for true and 0 for false. readAlbum maps any nonzero int
        // back to true, so true is written as 1 and read back as 1 != 0, which is true.
        dest.writeInt(published ? 1 : 0);
        dest.writeInt(status);
        dest.writeInt(sortOrder);
        dest.writeSerializable(detailImage);
        dest.writeInt(rank);
    }
}
