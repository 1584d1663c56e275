package com.pelmezo.ktvdarenlib.model;

/**
 * A row of a name list that is indexed by its initial letter (friends, entries).
 */
public abstract class NamedBase {


	/**
	 * The letter the row is filed under in the index ("#" for names that do not start with a letter).
	 */
	public abstract String getInitial();

}
