/*
 * FollowThread2 posts this to the main thread. It closes the activity's loading dialog if it is
 * showing, then always drops the reference.
 */
package com.pelmezo.ktvdaren.activities;

class DismissProgressRunnable3 implements Runnable
{
	final FollowThread2 owner;

	DismissProgressRunnable3(FollowThread2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (owner.listener.owner.dialogHelper != null
				&& owner.listener.owner.dialogHelper
						.isShowing())
		{
			owner.listener.owner.dialogHelper.dismiss();
		}
		owner.listener.owner.dialogHelper = null;
	}
}
