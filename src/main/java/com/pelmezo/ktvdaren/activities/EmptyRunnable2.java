/*
 * A Runnable whose run does nothing; FriendsSearchNetCallback posts it when parsing fails.
 */
package com.pelmezo.ktvdaren.activities;

class EmptyRunnable2 implements Runnable
{
	final FriendsSearchNetCallback task;

	EmptyRunnable2(final FriendsSearchNetCallback task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{

	}
}
