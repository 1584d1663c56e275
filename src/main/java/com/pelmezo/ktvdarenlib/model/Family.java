/*
 * Holds one family of an event's family list as a serializable bean. The list code fills every
 * field through the setters; only the id and name have getters.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A family of an event's family list (FamilyListParser): id, name, note, picture and sort order.
 */
public class Family implements Serializable {

	/**
	 * Fixed at 1 so that serialized families stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, so ids are compared as strings, not as numbers.
	 */
	private String familyId;
	private String familyName;
	private String familyNote;
	private ImageSource familyPic;
	/**
	 * The family's sort order; it stays 0 unless set.
	 */
	private int familySort;

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setFamilyNote(String familyNote) {
		this.familyNote = familyNote;
	}

	public void setFamilyPic(ImageSource familyPic) {
		this.familyPic = familyPic;
	}

	public void setFamilySort(int familySort) {
		this.familySort = familySort;
	}

}
