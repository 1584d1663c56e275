/*
 * Mutable photo description holding sizes, counters, two URLs and an array of extra URLs read by
 * index. clone returns a field-by-field copy, so a clone shares the urls array, and any later
 * change to its elements shows in both objects.
 */
package com.pelmezo.ktvdarenlib.model;

public class PhotoInfo implements Cloneable{
	
	/**
	 * This cannot fail, because the class implements Cloneable; the catch only satisfies the
	 * checked exception, and callers still need to cast the result.
	 */
	@Override
	public Object clone(){  
        Object o = null;  
        try{
        	o = super.clone();  
        }catch(CloneNotSupportedException e){  
        	e.printStackTrace();  
        }  
        return o;  
    }
	private String title;
	private String description;
	private String thumbUrl;
	private String originUrl;
	private int width;
	private int height;
	private int size;
	private int likes;
	private int comments;
	private int views;
	/**
	 * Starts as four null slots; setUrls replaces the whole array and may set it to null.
	 */
	private String[] urls = new String[4];
	private String uploader;
	private String date;
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getOriginUrl() {
		return originUrl;
	}
	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public int getComments() {
		return comments;
	}
	public void setComments(int comments) {
		this.comments = comments;
	}
	public void setViews(int views) {
		this.views = views;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setUrls(String[] urls) {
		this.urls = urls;
	}
	/**
	 * Returns null when the array is null or the index falls outside it, so getUrl(4) on the
	 * default array gives null rather than throwing.
	 */
	public String getUrl(int index) {
		return urls != null && index >= 0 && (urls == null || index < urls.length) ? 
				urls[index] : null;
	}
	public void setUploader(String uploader) {
		this.uploader = uploader;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
}
