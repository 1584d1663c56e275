/*
 * Rebuilds FamilyRecommendUserEntity objects from a Parcel by reading a single string as the user
 * id, so the writer must put that one string first. newArray returns a null-filled array of the
 * given size.
 */
package com.pelmezo.ktvdarenlib.model.family;

import android.os.Parcel;
import android.os.Parcelable;

final class FamilyRecommendUserEntityCreator implements Parcelable.Creator<FamilyRecommendUserEntity> {
    @Override
    public FamilyRecommendUserEntity createFromParcel(Parcel source) {
        return readRecommendUser(source);
    }

    @Override
    public FamilyRecommendUserEntity[] newArray(int size) {
        return newRecommendUserArray(size);
    }

    public FamilyRecommendUserEntity[] newRecommendUserArray(int size) {
        return new FamilyRecommendUserEntity[size];
    }

    public FamilyRecommendUserEntity readRecommendUser(Parcel source) {
        FamilyRecommendUserEntity entity = new FamilyRecommendUserEntity();
        entity.setUserId(source.readString());
        return entity;
    }
}
