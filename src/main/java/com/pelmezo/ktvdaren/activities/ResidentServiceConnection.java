/*
 * Keeps the application's reference to the resident background service binder in step with the
 * binding: it is set on connect and cleared on disconnect. On connect, any account state other
 * than GUEST also asks the service for a friend update.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;

class ResidentServiceConnection implements ServiceConnection
{
	final MainActivity activity;
	
	ResidentServiceConnection(MainActivity activity) 
	{
		this.activity = activity;
	}
	  
	  @Override
	  public void onServiceDisconnected(ComponentName name)
	  {
	    Log.d("MainActivity", "后台驻留服务解除绑定");
	    ((KtvDarenApplication)this.activity.getApplication()).setResidentService(null);
	  }
	  
	  @Override
	  public void onServiceConnected(ComponentName name, IBinder service)
	  {
	    KtvdarenResidentServer.ServiceBinder serviceBinder;
	    Log.d("MainActivity", "后台驻留服务绑定");
	    ((KtvDarenApplication)this.activity.getApplication()).setResidentService(
	      (KtvdarenResidentServer.ServiceBinder)service);
	    if (AccountManager.getInstance().getState() != AccountManager.AccountState.GUEST)
	    {
	      // Reads the binder back from the application rather than using the local argument, and
	      // null-checks it before requesting the friend update.
	      serviceBinder = ((KtvDarenApplication)this.activity.getApplication()).getResidentService();
	      if (serviceBinder != null) {
	        serviceBinder.requestFriendUpdate();
	      }
	    }
	  }
}
