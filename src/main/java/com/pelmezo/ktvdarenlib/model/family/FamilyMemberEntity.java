/*
 * Plain holder for a rank, an avatar URL, a name, a title and a remark, filled one field at a time
 * through setters. It implements neither Parcelable nor Serializable.
 */
package com.pelmezo.ktvdarenlib.model.family;

public class FamilyMemberEntity {
    private int rank;
    private String avatarUrl;
    private String name;
    private String title;
    private String remark;

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
