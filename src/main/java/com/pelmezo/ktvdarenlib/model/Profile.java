/*
 * Serializable holder for a profile's title, subtitle, description, logo, email, website, image
 * and level, with plain getters and setters.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;

public class Profile implements Serializable {
    private String title;
    private String subtitle;
    private String description;
    private String logo;
    private String email;
    private String website;
    /**
     * Unlike logo, which is a plain string, the image is an ImageSource. Because this field is not
     * transient, serializing a Profile with a non-null image fails unless ImageSource is itself
     * serializable.
     */
    private ImageSource image;
    private int level;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public ImageSource getImage() {
        return image;
    }

    public void setImage(ImageSource image) {
        this.image = image;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
