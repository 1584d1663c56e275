/*
 * Plain album record with an id, a name, a description, a cover image and a selected flag, each
 * with a setter and a getter. Fields stay at 0, null or false until set, and nothing checks or
 * derives them.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class AlbumItem {
	private int albumId;
	private String albumName;
	private String albumDesc;
	private ImageSource cover;
	private boolean selected;
	
	public AlbumItem() {
		
	}
	
	public void setAlbumId( int albumId ) {
		this.albumId = albumId;
	}
	public int getAlbumId() {
		return albumId;
	}
	
	public void setAlbumName( String  albumName ) {
		this.albumName = albumName;
	}
	public String getAlbumName() {
		return albumName;
	}
	
	public void setAlbumDesc( String desc ) {
		this.albumDesc = desc;
	}
	public String getAlbumDesc() {
		return albumDesc;
	}
	
	public void setCover( ImageSource cover ) {
		this.cover = cover;
	}
	public ImageSource getCover() {
		return cover;
	}
	
	/**
	 * The flag is only stored; nothing in this class changes it.
	 */
	public void setSelected( boolean selected ) {
		this.selected = selected;	
	}
	public boolean isSelected() {
		return selected;
	}
}
