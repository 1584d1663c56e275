/*
 * Parcelable.Creator that rebuilds an album by reading its values back in exactly the order they
 * were written. A Parcel carries no field names, so swapping two reads sends ints or strings to
 * the wrong setter, or makes readSerializable read bytes that were not written for it.
 */
package com.pelmezo.ktvdarenlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmezo.ktvdarenlib.image.ImageSource;

/**
 * Rebuilds UserPhotoAlbumEntity from a Parcel in the order writeToParcel uses: album id, photo count,
 * sort order, name, cover, thumbnail, description, original picture and creation time.
 */
final class UserPhotoAlbumEntityCreator implements Parcelable.Creator<UserPhotoAlbumEntity> {
	@Override
	public UserPhotoAlbumEntity createFromParcel(Parcel source) {
		UserPhotoAlbumEntity entity = new UserPhotoAlbumEntity();
		entity.setAlbumId(source.readInt());
		entity.setPhotoCount(source.readInt());
		entity.setSortOrder(source.readInt());
		entity.setAlbumName(source.readString());
		// The three pictures are read with readSerializable and cast, so each must have been
		// written with writeSerializable; a value of another type fails at the cast with
		// ClassCastException.
		entity.setCoverPath((ImageSource) source.readSerializable());
		entity.setThumbPath((ImageSource) source.readSerializable());
		entity.setDescription(source.readString());
		entity.setOriginPath((ImageSource) source.readSerializable());
		entity.setCreateTime(source.readString());
		return entity;
	}

	/**
	 * Returns an array of the given size whose slots are all null, as the Creator contract
	 * expects.
	 */
	@Override
	public UserPhotoAlbumEntity[] newArray(int size) {
		return new UserPhotoAlbumEntity[size];
	}
}
