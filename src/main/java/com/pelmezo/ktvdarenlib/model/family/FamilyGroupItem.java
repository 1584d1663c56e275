/*
 * Plain holder for an icon, a name, a description and a code, with no parceling or other logic.
 * FamilyProfile keeps a list of these as its members.
 */
package com.pelmezo.ktvdarenlib.model.family;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class FamilyGroupItem {
    private ImageSource icon;
    private String name;
    private String description;
    private String code;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIcon(ImageSource icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ImageSource getIcon() {
        return icon;
    }
}
