/*
 * Holds one board notice, set field by field through its setters, and moves it between Android
 * components as a Parcel.
 */
package com.pelmezo.ktvdarenlib.model.family;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice of a family's board (tagfamilyboard): its id, the family, title, text and date. Parcelable;
 * the id, title, content and date are written in the order FamilyNoticeEntityCreator.readNotice reads.
 */
public class FamilyNoticeEntity implements Parcelable {

    /**
     * Android looks up this static field by the name CREATOR to rebuild the object from a Parcel,
     * so it must stay public and keep that name.
     */
    public static final Creator<FamilyNoticeEntity> CREATOR = new FamilyNoticeEntityCreator();

    private int id;
    private String familyId;
    private String title;
    private String content;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, not by name, so any change to which fields are
        // written here or in what order must be made in FamilyNoticeEntityCreator.readNotice too.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(date);
    }
}
