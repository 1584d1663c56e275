/*
 * Tells a caller, without arguments, when database work starts, finishes or fails.
 */
package com.pelmezo.ktvdarenlib.database;

public interface DbCallback {

	public void onStart();

	public void onFinish();

	public void onError();
}
