/*
 * In ServiceRequest.TextTask the name passed to onError is the request address, and the cause is
 * an IOException.
 */
package com.pelmezo.ktvdarenlib.util;

/**
 * Receives the reply of a request as a value on the main thread: onComplete with the reply, or
 * onError with the address of the request and the cause when it failed.
 */
public interface RequestListener<T> {

	void onComplete(T response);

	void onError(String name, Throwable e);
}
