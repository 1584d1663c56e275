/*
 * Holds one recommended user's id and carries it through a Parcel; CREATOR is the static field
 * Android reads to rebuild the object.
 */
package com.pelmezo.ktvdarenlib.model.family;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user recommended to a family (tagrecuser): the user's number. Parcelable; the number is the one
 * value written, as FamilyRecommendUserEntityCreator reads it.
 */
public class FamilyRecommendUserEntity implements Parcelable {

    public static final Creator<FamilyRecommendUserEntity> CREATOR = new FamilyRecommendUserEntityCreator();

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as a null string and read back as null.
        dest.writeString(userId);
    }
}
