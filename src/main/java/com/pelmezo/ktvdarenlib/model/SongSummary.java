/*
 * Song summary row with a code, title, singer, play count, score and rank. The no-argument
 * constructor fills in empty strings and zeros, while the full constructor stores its arguments as
 * given.
 */
package com.pelmezo.ktvdarenlib.model;

public class SongSummary {
    private int songCode;
  	private String title;
  	private String singer;
  	private int playCount;
  	private int score;
  	private int rank;
  	
  	/**
  	 * Strings start as empty strings, not null, so callers can read title and singer of a
  	 * default-built object without a null check.
  	 */
  	public SongSummary() {
  		this.songCode = 0;
              this.title ="";
              this.singer = "";
  		this.playCount = 0;
  		this.score = 0;
  		this.rank = 0;
  	}
  	/**
  	 * Takes the arguments in field order: code, title, singer, play count, score, rank. Null
  	 * strings are kept as null.
  	 */
  	public SongSummary(  int songCode, 
            String title, 
            String singer, 
            int playCount,
			int score,
            int rank ) {
		this.songCode = songCode;
        this.title = title;
        this.singer = singer;
        this.playCount = playCount;
        this.score = score;
        this.rank = rank;
    }
    
    public int getSongCode() {
        return songCode;
    }
    public void setSongCode(int songCode) {
        this.songCode = songCode;
    }
    
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getSinger() {
        return singer;
    }
    public void setSinger(String singer) {
        this.singer = singer;
    }
    
    public int getPlayCount() {
        return playCount;
    }
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
    
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
    
    public int getRank() {
        return rank;
    }
  	public void setRank(int rank) {
  		this.rank = rank;
  	}
  	
}
