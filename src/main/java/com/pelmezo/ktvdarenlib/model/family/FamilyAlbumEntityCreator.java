/*
 * Rebuilds FamilyAlbumEntity objects from a Parcel for the Android framework, which calls
 * createFromParcel for single objects and newArray for typed arrays. Both delegate to public
 * helpers. readAlbum creates an empty entity and fills it with one setter call per value,
 * consuming the parcel in the exact order FamilyAlbumEntity.writeToParcel wrote it.
 */
package com.pelmezo.ktvdarenlib.model.family;

import android.os.Parcel;
import android.os.Parcelable;
import com.pelmezo.ktvdarenlib.image.ImageSource;

final class FamilyAlbumEntityCreator implements Parcelable.Creator<FamilyAlbumEntity> {
    @Override
    public FamilyAlbumEntity createFromParcel(Parcel source) {
        return readAlbum(source);
    }

    @Override
    public FamilyAlbumEntity[] newArray(int size) {
        return newAlbumArray(size);
    }

    /**
     * Returns an array of the requested size in which every slot starts as null.
     */
    public FamilyAlbumEntity[] newAlbumArray(int size) {
        return new FamilyAlbumEntity[size];
    }

    public FamilyAlbumEntity readAlbum(Parcel source) {
        FamilyAlbumEntity entity = new FamilyAlbumEntity();
        entity.setAlbumNo(source.readInt());
        entity.setTitle(source.readString());
        entity.setCoverUrl(source.readString());
        entity.setPhotoCount(source.readInt());
        entity.setDescription(source.readString());
        entity.setLikeCount(source.readInt());
        entity.setShareCount(source.readInt());
        entity.setCommentCount(source.readInt());
        entity.setCreatorName(source.readString());
        // Each cast expects the next parcel item to be an ImageSource. If reading drifts out of
        // step with the writer, this step can throw instead of returning an entity.
        entity.setCoverImage((ImageSource) source.readSerializable());
        entity.setThumbnail((ImageSource) source.readSerializable());
        entity.setLargeImage((ImageSource) source.readSerializable());
        entity.setUploadCount(source.readInt());
        entity.setPageSize(source.readInt());
        entity.setTag(source.readString());
        entity.setBannerImage((ImageSource) source.readSerializable());
        entity.setShareImage((ImageSource) source.readSerializable());
        entity.setPublished(source.readInt() != 0);
        entity.setStatus(source.readInt());
        entity.setSortOrder(source.readInt());
        entity.setDetailImage((ImageSource) source.readSerializable());
        entity.setRank(source.readInt());

        return entity;
    }
}
