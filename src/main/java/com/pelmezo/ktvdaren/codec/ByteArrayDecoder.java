/*
 * Decodes the first four bytes of an array as a big-endian signed int.
 */
package com.pelmezo.ktvdaren.codec;

public final class ByteArrayDecoder {
	public static int readBigEndianInt(byte[] bytes) {
		int ret = 0;
		for (int i = 0; i < 4; i++) {
			ret += (bytes[i] & 0xFF) << ((3 - i) * 8);
		}
		return ret;
	}
}
