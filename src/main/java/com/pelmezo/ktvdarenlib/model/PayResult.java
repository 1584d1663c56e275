/*
 * Parses a payment result string once, in the constructor, into three text fields that are never
 * changed afterwards. Each ';'-separated part is routed by its key to valueOf, which unwraps the
 * value from its braces. Keys that are not recognised are ignored, and a missing key leaves its
 * field null.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * The result string of a payment, made of "key={value}" parts joined by ';'
 * (resultStatus, memo, result); resultStatus 9000 means paid, 8000 means the payment is being confirmed.
 */
public class PayResult {

	public PayResult(String rawResult) {
		// Null or empty input leaves all three fields null.
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus is tested before result because "resultStatus..." also starts with
			// "result". In the other order, the status would be stored in result.
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			}
		}
	}

	/**
	 * The text between the braces of "key={value}".
	 */
	private static String valueOf(String part, String key) {
		// Example: for part "memo={ok}" and key "memo", the prefix is "memo={" and the text
		// returned is "ok".
		String prefix = key + "={";
		if (part.startsWith(prefix) && part.endsWith("}")) {
			return part.substring(prefix.length(), part.length() - 1);
		}
		return part.substring(key.length());
	}

	private String resultStatus;
	private String memo;
	private String result;

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

}
