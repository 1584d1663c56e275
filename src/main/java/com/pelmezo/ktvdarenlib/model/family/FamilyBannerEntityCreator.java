/*
 * Recreates FamilyBannerEntity instances from a Parcel. createFromParcel calls readBanner, which
 * fills a new entity through its setters, and newArray returns an array of nulls of the given
 * size.
 */
package com.pelmezo.ktvdarenlib.model.family;

import android.os.Parcel;
import android.os.Parcelable;
import com.pelmezo.ktvdarenlib.image.ImageSource;

final class FamilyBannerEntityCreator implements Parcelable.Creator<FamilyBannerEntity> {
    @Override
    public FamilyBannerEntity createFromParcel(Parcel source) {
        return readBanner(source);
    }

    @Override
    public FamilyBannerEntity[] newArray(int size) {
        return newBannerArray(size);
    }

    public FamilyBannerEntity[] newBannerArray(int size) {
        return new FamilyBannerEntity[size];
    }

    public FamilyBannerEntity readBanner(Parcel source) {
        FamilyBannerEntity entity = new FamilyBannerEntity();
        entity.setTitle(source.readString());
        entity.setSubtitle(source.readString());
        // The cast expects the third item to be the serialized ImageSource that writeToParcel put
        // there.
        entity.setImage((ImageSource) source.readSerializable());
        entity.setLinkUrl(source.readString());
        return entity;
    }
}
