/*
 * Holds one user from the people search, in generically named fields. The class comment gives the
 * mapping for type, subtitle, owner, logo, sequence, score, tag and rank. The remaining fields
 * have setters only and are filled from other tags. Every field starts at null or 0 until its
 * setter runs.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A user of the people search (tagSearchPerson): the user number (type), nickname (subtitle), account
 * (owner), head picture (logo), the follow state (sequence: I follow, score: follows me), the blacklist flag
 * (tag) and the user kind (rank); the handler keeps the mapping of the other tags.
 */
public class ListingInfo implements Serializable {

	/**
	 * Fixed at 1 so that serialized users stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the user number, not a kind of listing.
	 */
	private int type;
	private String subtitle;
	private String owner;
	private ImageSource logo;
	private int sequence;
	/**
	 * The follow state "this user follows me". It is kept separate from sequence, so the two
	 * directions can differ.
	 */
	private int score;
	/**
	 * Holds the blacklist flag.
	 */
	private int tag;
	/**
	 * Holds the user kind, not a position in a ranking.
	 */
	private int rank;
	private String title;
	private String remark;
	private int priority;
	private int sortKey;
	private int startYear;
	private int endYear;
	private int genreId;
	private int language;
	private int statusCode;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public ImageSource getLogo() {
		return logo;
	}

	public void setLogo(ImageSource logo) {
		this.logo = logo;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

}
