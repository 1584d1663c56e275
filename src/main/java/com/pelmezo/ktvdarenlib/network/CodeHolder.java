/*
 * Declares one accessor through which implementers expose an integer code.
 */
package com.pelmezo.ktvdarenlib.network;

public interface CodeHolder {
	int getCode();
}
