/*
 * Invocation handler that answers only getPostingDelay calls with one argument. It returns a Long
 * of 200 when the text is shorter than the last seen length and 0 otherwise, and returns null for
 * every other method.
 */
package com.pelmezo.ktvdaren.activities.family;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class DebounceHandler implements InvocationHandler {
    final FamilyMembersActivity.MembersAdapter adapter;
    int lastLength;

    DebounceHandler(FamilyMembersActivity.MembersAdapter a) {
        adapter = a;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("getPostingDelay".equals(method.getName()) && args.length == 1) {
            CharSequence s = (CharSequence)args[0];
            if (s == null || s.length() == 0) {
                // Empty input returns a zero Long and does not reset lastLength.
                return Long.valueOf(0L);
            }

            // Example: lastLength 5 and new length 3 give 200, while new length 6 gives 0; since
            // lastLength starts at 0, the first non-empty text gives 0.
            long value = s.length() < lastLength ? 200L : 0L;
            lastLength = s.length();

            return Long.valueOf(value);
        }
        return null;
    }
}
