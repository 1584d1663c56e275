/*
 * Constants only. Compare a user-type int against these names rather than against the literals 0
 * and 1.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * The kinds of user a personal space can show: a person (0) or a blacklisted user (1, the blacklist
 * flag of the user lists).
 */
public class UserInfo {
	public static final int USERTYPE_PERSON = 0;
	public static final int USERTYPE_BLACKLISTED = 1;
}
