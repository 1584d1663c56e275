/*
 * A song entry that adds an integer score to the shared SongBase fields.
 */
package com.pelmezo.ktvdarenlib.model.song;

public class SongRank extends SongBase {
    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
