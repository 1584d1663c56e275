/*
 * Binds one RoomInfo XML element to fields through the Simple XML framework. Each element name is
 * the field's own name, since no @Element gives one, so renaming a field changes which XML element
 * it reads. Getters and setters only copy values in and out, and Serializable lets a whole record
 * be passed as Java-serialized data.
 */
package com.pelmezo.ktvdarenlib.model.live;

import com.pelmezo.ktvdarenlib.model.IUnconfusable;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip XML content that has no matching field instead of failing.
 */
@Root(name = "RoomInfo", strict = false)
public class LiveHomeEntity implements IUnconfusable, Serializable {

    /**
     * Elements without required = false, such as this one, must be present or deserializing the
     * record fails.
     */
    @Element
    private int UserId;
    @Element
    private String EncryptCreater;
    @Element
    private String CreateTime;
    @Element(required = false)
    private String UserNick;
    @Element
    private int MaixuType;
    /**
     * When this optional element is absent, the initializer's 0 stays in place.
     */
    @Element(required = false)
    private int SpeechInterval = 0;
    @Element(required = false)
    private String RoomPic;
    @Element(required = false)
    private String RoomBoard;
    /**
     * An absent password element leaves this as an empty string rather than null.
     */
    @Element(required = false)
    private String RoomPwd = "";
    @Element
    private int VisitCount;
    @Element
    private int PeopleTotal;
    @Element(required = false)
    private String Intro;
    /**
     * RoomId is required in the XML, though setRoomid can still replace it later.
     */
    @Element
    private String RoomId;
    @Element(required = false)
    private String RoomName;
    @Element(required = false)
    private int Rid;

    public int getUserid() {
        return UserId;
    }

    public String getUsernick() {
        return UserNick;
    }

    public int getMaixutype() {
        return MaixuType;
    }

    public int getSpeechinterval() {
        return SpeechInterval;
    }

    public String getRoompic() {
        return RoomPic;
    }

    public String getRoomboard() {
        return RoomBoard;
    }

    public String getRoompwd() {
        return RoomPwd;
    }

    public void setRoomid(String value) {
        this.RoomId = value;
    }

    public void setUserid(int value) {
        this.UserId = value;
    }

    public void setUsernick(String value) {
        this.UserNick = value;
    }

    public void setMaixutype(int value) {
        this.MaixuType = value;
    }

    public void setSpeechinterval(int value) {
        this.SpeechInterval = value;
    }

    public void setRoompic(String value) {
        this.RoomPic = value;
    }

    public void setRoomboard(String value) {
        this.RoomBoard = value;
    }

    public void setRoompwd(String value) {
        this.RoomPwd = value;
    }

    public int getVisitCount() {
        return VisitCount;
    }

    public void setVisitCount(int visitCount) {
        this.VisitCount = visitCount;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        this.CreateTime = createTime;
    }

    public String getRoomname() {
        return RoomName;
    }

    public void setRoomname(String value) {
        RoomName = value;
    }

    public int getPeopletotal() {
        return PeopleTotal;
    }

    public void setPeopletotal(int value) {
        this.PeopleTotal = value;
    }

    public String getRoomid() {
        return RoomId;
    }

    public String getEncryptCreater() {
        return EncryptCreater;
    }

    public void setEncryptCreater(String encryptCreater) {
        EncryptCreater = encryptCreater;
    }

    public void setRid(int rid) {
        Rid = rid;
    }

    public int getRid() {
        return Rid;
    }
}
