/*
 * Rebuilds FamilyNoticeEntity objects from a Parcel. readNotice makes an empty entity and fills it
 * from one int and three strings, and newArray returns a null-filled array of the requested size.
 */
package com.pelmezo.ktvdarenlib.model.family;

import android.os.Parcel;
import android.os.Parcelable;

final class FamilyNoticeEntityCreator implements Parcelable.Creator<FamilyNoticeEntity> {
    @Override
    public FamilyNoticeEntity createFromParcel(Parcel source) {
        return readNotice(source);
    }

    @Override
    public FamilyNoticeEntity[] newArray(int size) {
        return newNoticeArray(size);
    }

    public FamilyNoticeEntity[] newNoticeArray(int size) {
        return new FamilyNoticeEntity[size];
    }

    public FamilyNoticeEntity readNotice(Parcel source) {
        FamilyNoticeEntity entity = new FamilyNoticeEntity();
        // The writer must put id, title, content and date into the parcel in exactly this order.
        entity.setId(source.readInt());
        entity.setTitle(source.readString());
        entity.setContent(source.readString());
        entity.setDate(source.readString());
        return entity;
    }
}
