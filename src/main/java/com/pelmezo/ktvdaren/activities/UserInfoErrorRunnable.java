/*
 * Shows a short toast saying the user information could not be fetched.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class UserInfoErrorRunnable implements Runnable 
{
  final MainActivity activity;
  
  UserInfoErrorRunnable(MainActivity activity)
  {
    this.activity = activity;
  }

	@Override
	public void run()
	{
		ToastUtils.showShort(this.activity, "未能取到用户信息");
	}
  
  
}
