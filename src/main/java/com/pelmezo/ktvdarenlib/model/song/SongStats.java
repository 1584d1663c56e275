/*
 * A song entry that adds a hit count and a rating to the shared SongBase fields.
 */
package com.pelmezo.ktvdarenlib.model.song;

public class SongStats extends SongBase {
    private int hits;
    private int rating;

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
