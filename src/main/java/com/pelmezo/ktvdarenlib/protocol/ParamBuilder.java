/*
 * Builds the query text for the gift-use and gift-give calls by joining fixed parameter names with
 * the given values.
 */
package com.pelmezo.ktvdarenlib.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Query strings of the gift calls of the V2 KPointorgiftService, in the form ServiceRequest
 * takes them ("userid=1&giftid=2"). Free text is URL-encoded as UTF-8.
 */
public final class ParamBuilder {

	private ParamBuilder() {
	}

	/** Using one of the user's gifts. */
	public static String buildUsageParams(int userId, int giftId) {
		return "userid=" + userId + "&giftid=" + giftId;
	}

	/** Giving count gifts to another user, whose id is given encrypted, with a message. */
	public static String buildGiveParams(int userId, int giftId, String toUserIdCrypted, int count, int type,
			String message) {
		// Only the encrypted target id and the message are encoded, since they are free text; e.g.
		// the message "hi there" becomes "hi+there".
		return "userid=" + userId + "&giftid=" + giftId + "&touserid=" + encode(toUserIdCrypted) + "&giftcount="
				+ count + "&type=" + type + "&message=" + encode(message);
	}

	private static String encode(String text) {
		// null becomes an empty value, so "&message=" still appears in the query.
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
