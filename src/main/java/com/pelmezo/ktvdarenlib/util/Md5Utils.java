/*
 * Computes the MD5 digest of a string, encoded in the given charset, and returns it as lowercase
 * hex.
 */
package com.pelmezo.ktvdarenlib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String md5Hex(String str,String charset) {
		String md5Result = "";
		try {
			byte[] byteContents = str.getBytes(charset);
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(byteContents);
			byte[] bytes = messageDigest.digest();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
				// gives "ff" rather than a sign-extended value.
				int bt = bytes[i] & 0xFF;
				String hexBt = Integer.toHexString(bt);
				// Single-digit values get a leading zero, so 10 becomes "0a" and each byte adds
				// two characters.
				if (hexBt.length() == 1) {
					stringBuffer.append("0").append(hexBt);
				} else {
					stringBuffer.append(hexBt);
				}
			}
			md5Result = stringBuffer.toString();
		} catch (NoSuchAlgorithmException algorithmException) {
			algorithmException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the empty string on any exception, such as an unknown charset.
		return md5Result;
	}

}
