/*
 * Read-only holder for a record's name, level, tag, id and description.
 */
package com.pelmezo.ktvdaren.codec.model;

public class RecordInfo {
	private String name;
	private int    level;
	private String tag;
	private int    id;
	private String description;

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public String getTag() {
		return tag;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Records are equal when their ids match, and the other fields are ignored; a null or
	 * non-RecordInfo argument is never equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && (o instanceof RecordInfo)) {
			RecordInfo info = (RecordInfo) o;
			return this.id == info.id;
		}
		return false;
	}

}
