/*
 * Song entry for playback with a cover, format numbers, title, artist, rank, status, score, order,
 * count and source. It also links to a feed item, a product, a media detail and a track. duplicate
 * gives a shallow copy, equality goes by songId alone, and the getters after the block comment
 * read the same fields under ad-oriented names.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class PlayItem {
	private int songId;
	private ImageSource cover;
	private int type;
	private int bitrate;
	private int channel;
	private String title;
	private String artist;
	private int rank;
	private int status;
	/**
	 * Stays -1 until a score is set.
	 */
	private int score = -1;
	private int order;
	private int count;
	private String source;
	private FeedItem owner;
	private Product detail;
	private MediaDetail extra;
	private Track section;

	/**
	 * Delegates to duplicate without calling Object.clone, so no CloneNotSupportedException is
	 * thrown even though the class doesn't implement Cloneable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
	
	public void setSongId(int id) {
		this.songId = id;
	}
	
	public ImageSource getCover() {
		return cover;
	}
	public void setCover(ImageSource s) {
		this.cover = s;
	}
	
	public void setType( int t ) {
		this.type = t;
	}
	
	public void setBitrate( int b ) {
		this.bitrate = b;
	}
	
	public void setChannel( int c ) {
		this.channel = c;
	}
	
	public void setTitle( String t ) {
		this.title = t;
	}
	public String getTitle() {
		return this.title;
	}
	
	public void setArtist( String a ) {
		this.artist = a;
	}
	
	public void setRank( int r ) {
		this.rank = r;
	}
	
	public void setStatus( int s ) {
		this.status = s;
	}
	
	public void setScore( int s ) {
		this.score = s;
	}
	
	public int getScore() {
		return this.score;
	}
	
	public void setOrder( int o ) {
		this.order = o;
	}
	
	public void setCount( int c ) {
		this.count = c;
	}
	public int getCount() {
		return this.count;
	}
	
	public void setSource( String s ) {
		this.source = s;
	}
	public String getSource() {
		return this.source;
	}
	
	public void setOwner( FeedItem feed ) {
		this.owner = feed;	
	}
	public FeedItem getOwner() {
		return this.owner;
	}
	
	public void setDetail( Product p ) {
		this.detail = p;
	}
	public Product getDetail() {
		return this.detail;
	}
	
	public void setExtra( MediaDetail e ) {
		this.extra = e;
	}
	public MediaDetail getExtra() {
		return extra;
	}
	
	/**
	 * Copies field values into a new item. Object fields such as cover, owner, detail and extra
	 * are shared, not copied. section is not copied at all, so the copy's section stays null.
	 */
	public PlayItem duplicate() {
		PlayItem newItem = new PlayItem();
		newItem.songId = songId;
		newItem.cover = cover;
		newItem.type = type;
		newItem.bitrate = bitrate;
		newItem.channel = channel;
		newItem.title = title;
		newItem.artist = artist;
		newItem.rank = rank;
		newItem.status = status;
		newItem.score = score;
		newItem.order = order;
		newItem.count = count;
		newItem.source = source;
		newItem.owner = owner;
		newItem.detail = detail;
		newItem.extra = extra;
		return newItem;
	}
	
	/**
	 * Two items are equal when their songIds match, whatever their other fields hold. A copy made
	 * by duplicate is therefore equal to its source.
	 */
	@Override
	public boolean equals( Object other ) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof PlayItem)) {
			return false;
		}
		return ((PlayItem) other).songId == songId;
	}
	
	public void setSection( Track t ) {
		this.section = t;	
	}
	public Track getSection() {
		return this.section;
	}

	/*
	 * An ad as the banner reads it (AdListHandler): the target URL is title, the user of a user ad
	 * count (id) and source (name), and the parts of the other kinds owner (event), extra (news),
	 * detail (store) and section (category).
	 */

	public String getUrl() {
		return title;
	}

	public int getUserId() {
		return count;
	}

	public String getUserName() {
		return source;
	}

	public FeedItem getFeedItem() {
		return owner;
	}

	public MediaDetail getMediaDetail() {
		return extra;
	}

	public Product getProduct() {
		return detail;
	}

	public Track getTrack() {
		return section;
	}
}
