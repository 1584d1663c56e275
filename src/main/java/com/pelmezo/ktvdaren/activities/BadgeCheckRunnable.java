package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.EmailVerifyDialogHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;

/**
 * Dismisses any email verification dialog and, for a signed-in user, runs the badge check.
 */
class BadgeCheckRunnable implements Runnable 
{
	final MainActivity activity;
	
	BadgeCheckRunnable(MainActivity mainActivity) 
	{
		activity = mainActivity;
	}
	
	@Override
	public void run() 
	  {
	    EmailVerifyDialogHelper.dismissEmailVerifyDialog();
	    int i = AccountManager.getInstance().getCurrentUid(activity);
	    // A uid of 0 is treated as no signed-in user.
	    if (i != 0) {
	      activity.checkBadgeUpgrade(i);
	    }
	  }
}
