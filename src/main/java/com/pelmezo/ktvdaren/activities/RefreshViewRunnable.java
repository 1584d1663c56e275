/*
 * FollowThread2 posts this when the target is already followed; it only opens the chat.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshViewRunnable implements Runnable
{
	final FollowThread2 owner;

	RefreshViewRunnable(FollowThread2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.listener.owner.openChat();
	}
}
