/*
 * Detailed user record with counters, text fields and a photo. getNickName and getSignature turn
 * null into an empty string, and getPhoto resolves a photo without a folder against the userId
 * folder once. The getters after the block comment read kind, userId and nickName for follow-list
 * rows.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class UserDetail {
    private int kind;
    private int userId;
    private int fans;
    private String nickName;
    private int songs;
    private int flowers;
    private int visits;
    private int scoreTotal;
    private String signature;
    private String motto;
    private ImageSource photo;
    private int age;
    
    public UserDetail() {
    }
    
    public int getKind() {
        return kind;
    }
    public void setKind( int k ) {
        this.kind = k;
    }
    
    public void setUserId(int id) {
    	this.userId = id;
    }
    
    public int getFans() {
        return fans;
    }
    public void setFans( int f ) {
        this.fans = f;
    }
    
    /**
     * An unset or null nick name comes back as "" instead of null.
     */
    public String getNickName() {
        return nickName == null ? "" : nickName; 
    }
    public void setNickName( String s ) {
        this.nickName = s;
    }
    
    public int getSongs() {
        return songs;
    }
    public void setSongs( int s ) {
        this.songs = s;
    }
    
    public int getFlowers() {
        return flowers;
    }
    public void setFlowers( int f ) {
        this.flowers = f;
    }
    
    public int getVisits() {
        return visits;
    }
    public void setVisits( int v ) {
        this.visits = v;
    }
    
    public int getScoreTotal() {
        return scoreTotal;
    }
    public void setScoreTotal( int v ) {
        this.scoreTotal = v;
    }
    
    public String getSignature() {
        return signature == null ? "" : signature; 
    }
    public void setSignature( String s ) {
        this.signature = s;
    }
    
    public void setMotto(String motto) {
    	this.motto = motto;
    }
    
    public void setAge( int a ) {
        this.age = a;
   }
   public int getAge() {
        return age;
   }

    /**
     * Returns null when there is no photo. The resolved image replaces the stored one, so userId
     * must be set before the first read for the folder to be right.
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
    
    public void setPhoto(ImageSource photo) {
        this.photo = photo;
    }

    /*
     * A row of the follow and fans lists (AttentionFansHandler): the follow relation's id is kind,
     * the user userId and the name nickName.
     */

    public int getAttentionId() {
        return kind;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Unlike getNickName, this returns nickName as stored, so it can be null.
     */
    public String getUserName() {
        return nickName;
    }
}
