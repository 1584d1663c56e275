/*
 * Submits a media lookup command for each song in NetworkState.roomList, keyed by its serial
 * number, to the shared DataLoader.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.command.DataLoader;
import com.pelmezo.ktvdaren.command.MediaLookupCommand;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.util.Logger2;

class SongSyncRunnable implements Runnable 
{
	final MainActivity activity;
	
	SongSyncRunnable(MainActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	  {
	    Logger2.debug("ShakeSongActivity", "用SerialNO--->MediaID");
	    // roomList must be non-null here; an empty list submits nothing.
	    if (NetworkState.roomList.size() != 0) {
	      // at most the first 30 songs are looked up
	      for (int i = 0; i < (NetworkState.roomList.size() > 30 ? 30 : NetworkState.roomList.size()); i++)
	      {
	        MediaLookupCommand command = new MediaLookupCommand(
	          "" + NetworkState.roomList.get(i).getSerialNo());
	        DataLoader.getInstance(activity.getApplication()).submitCommand(
	          command);
	        try
	        {
	          // A 40 ms pause follows each submission, so 30 songs take about 1.2 seconds on this
	          // thread.
	          Thread.sleep(40L);
	        }
	        catch (InterruptedException e)
	        {
	          e.printStackTrace();
	        }
	      }
	    }
	  }
}
