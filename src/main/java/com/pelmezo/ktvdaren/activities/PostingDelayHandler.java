/*
 * Invocation handler for a proxy that answers only getPostingDelay with one argument, giving a
 * filter delay from how the search text length changed since the last call; every other call
 * returns null.
 */
package com.pelmezo.ktvdaren.activities;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class PostingDelayHandler implements InvocationHandler {

	final IMGroupMemberSearchActivity.SearchResultAdapter owner;
	
	/**
	 * Text length seen at the previous call, compared against the next one.
	 */
	int lastLength;
	
	PostingDelayHandler(IMGroupMemberSearchActivity.SearchResultAdapter pOwner) {
		super();
		owner = pOwner;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object result = null;
		if ("getPostingDelay".equals(method.getName()) && args.length == 1) {
			CharSequence constraint = (CharSequence)args[0];
			if (constraint == null || constraint.length() == 0) {
				result = 0L;
			} else {
				// Example: going from 5 characters to 3 gives 200 ms, going from 3 to 4 gives 0;
				// empty text gives 0 and leaves the stored length as it was.
				result = constraint.length() < lastLength ? 200L : 0L;
				lastLength = constraint.length();
			}
		}		
		
		return result;
	}
}
