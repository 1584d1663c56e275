/*
 * Profile record with an id, nick name, signature, region, level, follower and follow counts,
 * other counters, a motto and a photo. Most values can only be set here. getPhoto completes a
 * photo without a folder with the userId-based folder on first read and keeps that result.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class UserProfile2 {
    private int userId;
    private String nickName;
    private String signature;
    private String region;
    private int level;
    private int fans;
    private int follows;
    private int songs;
    private int flowers;
    private int visits;
    private int scoreTotal;
    private String motto;
    private ImageSource photo;
    
    public UserProfile2() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId( int u ) {
        this.userId = u;
    }
    
    public String getNickName() {
        return nickName;
    }

    public void setNickName( String s ) {
        this.nickName = s;
    }
    
    public String getSignature() {
        return signature;
    }

    public void setSignature( String s ) {
        this.signature = s;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    public void setFans(int fans) {
        this.fans = fans;
    }
    
    public void setFollows(int follows) {
        this.follows = follows;
    }
    
    public void setSongs(int songs) {
        this.songs = songs;
    }
    
    public void setFlowers(int flowers) {
        this.flowers = flowers;
    }
    
    public void setVisits(int visits) {
    	this.visits = visits;
    }
    
    public void setScoreTotal(int score) {
        this.scoreTotal = score;
    }
    
    /**
     * The resolved image replaces the stored one, so later reads return it unchanged even if
     * userId changes. A null photo stays null.
     */
    public ImageSource getPhoto() {
        if (photo == null) {
            return null;
        }
        // Unresolved photos are looked up in the user's photo folder.
        if (!photo.hasFolder()) {
            photo = ImageSource.create("http://www.songshare.example/userdata/" + userId + "/photo", photo.getFileName());
        }
        return photo;
    }
    
    public void setMotto(String motto) {
    	this.motto = motto;
    }
    
    /**
     * Replacing the photo discards any earlier resolution. An image without a folder is resolved
     * again on the next getPhoto.
     */
    public void setPhoto(ImageSource photo) {
        this.photo = photo;
    }
}
