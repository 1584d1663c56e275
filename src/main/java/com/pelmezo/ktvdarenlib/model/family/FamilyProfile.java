/*
 * Holds a family's name, avatar, intro, notice, level, member list and member count, with plain
 * setters and getters and no other logic.
 */
package com.pelmezo.ktvdarenlib.model.family;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.util.ArrayList;

public class FamilyProfile {

    private String name;
    private ImageSource avatar;
    private String intro;
    private String notice;
    private int level;
    /**
     * Starts as an empty list, so getMembers returns non-null until setMembers is given null.
     * setMembers keeps the caller's list itself and getMembers hands out that same list, so edits
     * made on either side change the profile.
     */
    private ArrayList<FamilyGroupItem> members = new ArrayList<>();
    /**
     * Set on its own and not derived from members.size(), so the two can disagree.
     */
    private int memberCount;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMembers(ArrayList<FamilyGroupItem> members) {
        this.members = members;
    }

    public ArrayList<FamilyGroupItem> getMembers() {
        return members;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ImageSource getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageSource avatar) {
        this.avatar = avatar;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
