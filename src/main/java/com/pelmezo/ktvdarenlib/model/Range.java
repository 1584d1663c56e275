/*
 * Holds a start and an end value as two independent ints; nothing keeps start at or below end.
 */
package com.pelmezo.ktvdarenlib.model;

public class Range {
    private int start;

    private int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
