package com.pelmezo.ktvdaren.adapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

// Answers getPostingDelay: a short delay when the text got shorter, none otherwise
class DelayInvocationHandler implements InvocationHandler {
    /**
     * Any other method, or a call without exactly one argument, returns null.
     */
    DelayInvocationHandler(ZuopinListAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public Object invoke(Object proxy, Method method, Object args[])
        throws Throwable
    {
        Object result = null;
        if("getPostingDelay".equals(method.getName()) && args.length == 1) {
            CharSequence cs = (CharSequence)args[0];
            // Empty or null text answers Long 0, like the other branch.
            if(cs == null || cs.length() == 0) {
                result = Long.valueOf(0L);
            } else {
                long delay;
                // Shrinking text, as from deletions, waits 200 ms; growing or equal text posts at
                // once. lastLength tracks only non-empty text.
                if(cs.length() < lastLength)
                    delay = 200L;
                else
                    delay = 0L;
                lastLength = cs.length();
                result = Long.valueOf(delay);
            }
        }
        return result;
    }
    
    final ZuopinListAdapter owner;
    int lastLength;
}
