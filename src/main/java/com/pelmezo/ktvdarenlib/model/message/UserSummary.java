/*
 * A user row shared by several member lists and pick lists. It keeps an id plus display data, is
 * filled from a ChatUser through setOwner, and answers the Owned interface with its id and avatar.
 * Several differently named accessors read or write the same three fields (id, enabled, selected),
 * so each list can use its own vocabulary. Equality depends on the id alone.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;

import java.io.Serializable;

public class UserSummary implements Owned, Serializable {
    private String id;
    private ImageSource avatar;
    private String signature;
    private String nickname;
    private String displayName;
    private String province;
    private String city;
    private String address;
    private boolean verified;
    private boolean enabled;
    private boolean selected;
    private String joinTime;
    private String upTime;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id counts, and a null id makes an entry unequal to everything, itself included.
        String id = this.id;
        return id != null && obj != null && obj instanceof UserSummary &&
                id.equals(((UserSummary) obj).id);
    }

    @Override
    public void setOwner(ChatUser owner) {
        // A null owner leaves every field unchanged. Otherwise the location fields are reused:
        // city gets the owner's signature, province the short pinyin and address the full pinyin.
        if (owner != null){
            displayName = owner.getNickname();
            avatar = owner.getAvatar();
            city = owner.getSignature();
            province = owner.getShortPinyin();
            address = owner.getFullPinyin();
        }
    }

    @Override
    public String getOwnerName() {
        return id;
    }

    @Override
    public ImageSource getOwnerAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public String getProvince(){
        return province;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    /*
     * The member lists name the fields in their own terms: in a group, enabled marks a leader
     * (admin) and selected the creator; in a pick list, selected marks a checked user. The id is
     * the user's number, or "add" and "reduce" for the grid's two buttons.
     */

    public boolean isLeader() {
        return enabled;
    }

    public boolean isAdmin() {
        return enabled;
    }

    public boolean isCreator() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public String getUserNo() {
        return id;
    }

    public String getItemType() {
        return id;
    }

    public void setCircleId(String circleId) {
        // Writes the same id field that getUserNo and getItemType return.
        this.id = circleId;
    }

    public void setUser(ChatUser user) {
        // Same as setOwner, so a null user changes nothing.
        setOwner(user);
    }
}
