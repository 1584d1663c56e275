/*
 * Holds one record as plain mutable fields (detail text, type, status and level), read and written
 * through getters and setters that do no checks. The ints start at 0 and info at null until set.
 */
package com.pelmezo.ktvdarenlib.util;

/**
 * Record Item for record info.
 */
public class RecordItem {

    /**
     * 记录详细
     */
    private String info;

    /**
     * 记录类型
     */
    private int type;

    /**
     * 记录状态
     */
    private int status;

    /**
     * 等级
     */
    private int level;

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
