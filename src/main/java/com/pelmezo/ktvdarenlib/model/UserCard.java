/*
 * User card with an id, a nick name, a signature, counters and two photos. getPhoto and
 * getBigPhoto each complete an image whose hasFolder() is false with the user's photo folder on
 * first read, and keep the result. The folder therefore comes from userId as it stood at that
 * read.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class UserCard {
    private int userId;
    private String nickName;
    private String signature;
    private int age;
    private int level;
    private int songs;
    private int flowers;
    private int visits;
    private int scoreTotal;
    private ImageSource photo;
    private ImageSource bigPhoto;
    
    public UserCard() {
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
    public void setLevel(int level) {
        this.level = level;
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
    
    public void setAge(int age) {
        this.age = age;
    }
    
    public int getScoreTotal() {
        return scoreTotal;
    }
    
    public void setScoreTotal( int score ) {
        this.scoreTotal = score;
    }
    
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

    public void setPhoto(ImageSource photo) {
        this.photo = photo;
    }

    /**
     * Same resolution as getPhoto, but done separately. Resolving one photo leaves the other
     * untouched until it is read, and both use the same userId folder.
     */
    public ImageSource getBigPhoto() {
        if (bigPhoto == null) {
            return null;
        }
        if (!bigPhoto.hasFolder()) {
            bigPhoto = ImageSource.create("http://www.songshare.example/userdata/" + userId + "/photo", bigPhoto.getFileName());
        }
        return bigPhoto;
    }

    /**
     * Setting an image without a folder here makes the next getBigPhoto resolve it again against
     * the current userId.
     */
    public void setBigPhoto(ImageSource photo) {
        this.bigPhoto = photo;
    }
}
