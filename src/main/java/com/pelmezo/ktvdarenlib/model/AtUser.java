/*
 * Pairs a display name with a user number; both are fixed at construction and can only be read.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * A user mentioned ("@name") in a comment: the name and the user number.
 */
public class AtUser {

	public AtUser(String name, int userId) {
		this.name = name;
		this.userId = userId;
	}

	private String name;
	private int userId;

	public String getName() {
		return name;
	}

	public int getUserId() {
		return userId;
	}

}
