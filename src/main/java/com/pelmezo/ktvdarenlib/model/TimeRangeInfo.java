/*
 * Mutable time-range record with two pairs of long fields. Only startTime and endTime can be read
 * back; status, beginTime and finishTime have setters alone, so values written to them are not
 * visible through this class.
 */
package com.pelmezo.ktvdarenlib.model;

public class TimeRangeInfo {
    private int status;
    private long beginTime;
    private long finishTime;
    private long startTime;

    private long endTime;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
