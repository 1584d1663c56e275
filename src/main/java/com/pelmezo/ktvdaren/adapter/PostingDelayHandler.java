/*
 * Answers the Filter delayer's getPostingDelay calls for AccompanyFilterAdapter, remembering the
 * last constraint length between calls to choose a delay in milliseconds.
 */
package com.pelmezo.ktvdaren.adapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class PostingDelayHandler implements InvocationHandler {

	/**
	 * Length of the last non-empty constraint seen.
	 */
	int lastLength;
	final AccompanyFilterAdapter adapter;

	PostingDelayHandler(AccompanyFilterAdapter owner) {
		this.adapter = owner;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (!"getPostingDelay".equals(method.getName())) {
			return null;
		}
		
		if (args.length != 1) {
			return null;
		}
		
		CharSequence value = (CharSequence) args[0];
		if (null == value || value.length() == 0) {
			// Empty constraints post at once and leave lastLength unchanged.
			return 0L;
		}
		
		// Delay posting when the constraint got shorter than the last one
		if (value.length() < lastLength) {
			lastLength = value.length();
			// Example: after "abc", the constraint "ab" waits 200 ms, while "abcd" posts at once.
			return 200L;
		} else {
			lastLength = value.length();
			return 0L;
		}
	}

}
