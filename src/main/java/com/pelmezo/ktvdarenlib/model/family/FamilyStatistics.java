/*
 * Holds a family's name, cover URL, several counters, a score, a summary and a sign. It implements
 * Serializable so it can be written with Java serialization or passed where a Serializable is
 * required, such as Parcel.writeSerializable. Fields are set one at a time, and none is computed
 * from another.
 */
package com.pelmezo.ktvdarenlib.model.family;

import java.io.Serializable;

/**
 * Java derives the serialization id from the class's members, since none is declared here. Adding,
 * removing or retyping a field changes that id, and serialized copies written before the change
 * then fail to read with InvalidClassException.
 */
public class FamilyStatistics implements Serializable{

    private String name;
    private String coverUrl;
    private int memberTotal;
    private int activeCount;
    private int pendingCount;
    private int onlineCount;
    private int topicCount;
    private int replyCount;
    private int score;
    private String summary;
    private String sign;
    private int newToday;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setMemberTotal(int memberTotal) {
        this.memberTotal = memberTotal;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setNewToday(int newToday) {
        this.newToday = newToday;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }
}
