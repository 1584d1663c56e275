/*
 * Holds a banner's title, subtitle, image and link and passes them through a Parcel. writeToParcel
 * writes two strings, a serialized ImageSource and a string. FamilyBannerEntityCreator, exposed as
 * CREATOR, reads the same four values back in that order.
 */
package com.pelmezo.ktvdarenlib.model.family;

import android.os.Parcel;
import android.os.Parcelable;
import com.pelmezo.ktvdarenlib.image.ImageSource;

public class FamilyBannerEntity implements Parcelable {

    public static final Creator<FamilyBannerEntity> CREATOR = new FamilyBannerEntityCreator();
    private String title;
    private String subtitle;
    private ImageSource image;
    private String linkUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ImageSource getImage() {
        return image;
    }

    public void setImage(ImageSource image) {
        this.image = image;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in readBanner. Changing one without the other shifts
     * every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeSerializable(image);
        dest.writeString(linkUrl);
    }
}
