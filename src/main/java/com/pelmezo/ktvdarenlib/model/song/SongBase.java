/*
 * Common base for ranked and statistics song entries, pairing a Song with a note and an order
 * value. The song accessors are final, so subclasses cannot change them.
 */
package com.pelmezo.ktvdarenlib.model.song;

public abstract class SongBase {
    private Song song;
    private String note;
    private int order;

    public final Song getSong() {
        return song;
    }

    public final void setSong(Song song) {
        this.song = song;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
