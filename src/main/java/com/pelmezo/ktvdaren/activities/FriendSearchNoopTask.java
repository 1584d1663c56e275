/*
 * Runnable whose run does nothing; FriendSearchCallback posts it to the main looper when parsing
 * throws.
 */
package com.pelmezo.ktvdaren.activities;

class FriendSearchNoopTask implements Runnable
{
    final FriendSearchCallback parent;

    FriendSearchNoopTask(FriendSearchCallback parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
    }
}
