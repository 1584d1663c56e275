/*
 * Mutable user profile that gathers identity strings, personal details and several nested objects:
 * stats, VIP, album, contact, privacy and feed profile. Each accessor reads or writes one field
 * without copying or validating it, so nested objects are shared with the caller. city has a
 * getter but no setter, so only the five-argument constructor sets it.
 */
package com.pelmezo.ktvdarenlib.model;

public class UserProfileInfo {
	private int userId;
	private String nickname;
	private String avatarUrl;
	private String signature;
	private String city;
	private String school;
	private String company;
	private int age;
	private int gender;
	private UserStats stats;
	private VipInfo vip;
	private AlbumInfo photoAlbum;
	/**
	 * contact, privacy and profile are typed MediaDetail, Product and FeedItem; their accessors
	 * pass those objects through unchanged.
	 */
	private MediaDetail contact;
	private Product privacy;
	private FeedItem profile;
	
	/**
	 * Sets the five identity fields only. Everything else stays at its default: null for objects
	 * and 0 for age and gender.
	 */
	public UserProfileInfo(int userId, String nickname, String avatarUrl, String signature, String city){
		this.userId = userId;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.signature = signature;
		this.city = city;
	}
	
	/**
	 * Leaves every field at its default, including city, which no setter can fill afterwards.
	 */
	public UserProfileInfo(){
		
	}
	
	public FeedItem getProfile(){
		return profile;
	}
	
	public void setProfile(FeedItem profile){
		this.profile = profile;
	}
	
	public int getUserId(){
		return userId;
	}
	public void setUserId(int userId){
		this.userId = userId;
	}
	
	public String getNickname(){
		return nickname;
	}
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	
	public String getAvatarUrl(){
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl){
		this.avatarUrl = avatarUrl;
	}
	
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getCity() {
		return city;
	}

	public void setSchool(String school){
		this.school = school;
	}
	
	public String getSchool(){
		return school;
	}
	
	public void setCompany(String company){
		this.company = company;
	}
	
	public String getCompany(){
		return company;
	}
	
	public void setAge(int age){
		this.age = age;
	}
	
	public int getAge(){
		return age;
	}
	
	public void setGender(int gender){
		this.gender = gender;
	}
	
	public int getGender(){
		return gender;
	}
	
	public void setPhotoAlbum(AlbumInfo photoAlbum) {
		this.photoAlbum = photoAlbum;
	}

	public AlbumInfo getPhotoAlbum() {
		return photoAlbum;
	}

	public void setStats(UserStats stats) {
		this.stats = stats;
	}
	
	public UserStats getStats() {
		return stats;
	}

	public void setContact(MediaDetail contact) {
		this.contact = contact;
	}

	public MediaDetail getContact() {
		return contact;
	}

	public void setPrivacy(Product privacy) {
		this.privacy = privacy;
	}

	public Product getPrivacy() {
		return privacy;
	}
	
	public void setVip(VipInfo vip){
		this.vip = vip;
	}
	
	public VipInfo getVip(){
		return this.vip;
	}
}
