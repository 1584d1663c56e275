/*
 * Plain mutable holder pairing an int type with a PhotoInfo and a UserPhotoAlbumEntity. Nothing
 * links the three fields, so callers decide which of the two objects is set for a given type.
 */
package com.pelmezo.ktvdarenlib.model;

public class AlbumHolder{

	private int type;
	private PhotoInfo photoInfo;
	private UserPhotoAlbumEntity album;
	
	public int getType(){
		return type;
	}
	
	public void setType(int type){
		this.type = type;
	}
	public PhotoInfo getPhotoInfo(){
		return photoInfo;
	}
	
	public void setPhotoInfo(PhotoInfo photoInfo){
		this.photoInfo = photoInfo;
	}
	
	public UserPhotoAlbumEntity getAlbum(){
		return album;
	}
	
	public void setAlbum(UserPhotoAlbumEntity album){
		this.album = album;
	}
}
