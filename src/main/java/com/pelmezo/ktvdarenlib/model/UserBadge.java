/*
 * Plain record whose public fields the XML handler writes directly. count is a String, so it is
 * kept as read and not parsed, and id and rarity stay 0 until assigned.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * A badge (medal or charm) of a user, as UserBadgeXmlHandler reads it: id, name, description, the
 * picture's URL (imageUrl, and photo for the charm list), how it is won (condition), who it is for
 * (owner), when it was given (awardTime), the count and the rarity.
 */
public class UserBadge {
	public int id;
	public String name;
	public String description;
	public String imageUrl;
	public String photo;
	public String condition;
	public String owner;
	public String awardTime;
	public String count;
	public int rarity;
}
