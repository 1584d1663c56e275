/*
 * Records a grid position (column, row, slot) and the SongDetail shown there, as plain mutable
 * fields with no range checks.
 */
package com.pelmezo.ktvdarenlib.model;

public class Placement {
    private int column;
    private int row;
    private int slot;
    private SongDetail detail;

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public SongDetail getDetail() {
        return detail;
    }

    public void setDetail(SongDetail detail) {
        this.detail = detail;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
