/*
 * Holds one user photo album so it can be copied with clone and passed between Android components
 * as a Parcelable. Callers fill it through its setters. writeToParcel flattens the fields in a
 * fixed order, and the static CREATOR rebuilds an instance from such a parcel.
 */
package com.pelmezo.ktvdarenlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmezo.ktvdarenlib.image.ImageSource;

/**
 * 用户相册实体，包含相册信息
 */
public class UserPhotoAlbumEntity implements Parcelable, Cloneable {
	private int albumId;
	private int photoCount;
	private String albumName;
	private ImageSource coverPath;
	private ImageSource thumbPath;
	private String description;
	private ImageSource originPath;
	private int sortOrder;
	private String createTime;
	
	
	public UserPhotoAlbumEntity(){
		super();
	}

	@Override
	public Object clone() {
		Object object = null;
		try {
			object = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return object;
	}

	public void setPhotoCount(int photoCount){
		this.photoCount = photoCount;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int s) {
		sortOrder = s;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String s) {
		this.albumName = s;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int id) {
		this.albumId = id;
	}

	public ImageSource getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(ImageSource c) {
		this.coverPath = c;
	}

	public ImageSource getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(ImageSource t) {
		this.thumbPath = t;
	}

	public void setDescription(String des) {
		this.description = des;
	}

	public void setOriginPath(ImageSource path) {
		this.originPath = path;
	}

	public void setCreateTime(String crTime) {
		this.createTime = crTime;
	}

	@Override
	public int describeContents() {
		// Returns 0, meaning the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Writes three ints, then the name, the cover and thumb images, the description, the
		// origin image and the create time. A Parcel stores no field names, so reading must
		// consume the values in exactly this order.
		out.writeInt(albumId);
		out.writeInt(photoCount);
		out.writeInt(sortOrder);
		out.writeString(albumName);
		out.writeSerializable(coverPath);
		out.writeSerializable(thumbPath);
		out.writeString(description);
		out.writeSerializable(originPath);
		out.writeString(createTime);
	}

	/**
	 * Android looks up this static field by name to recreate instances.
	 */
	public static final Parcelable.Creator<UserPhotoAlbumEntity> CREATOR = new UserPhotoAlbumEntityCreator();

}
