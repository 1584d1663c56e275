/*
 * Passes its byte array unchanged to the e.au constructor, and overrides b() to return e.a_2.a's
 * result.
 */
package com.google.android.gms.common;

final class cn extends e.au {

	cn(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected byte[] b() {
		return e.a_2.a("");
	}

}
