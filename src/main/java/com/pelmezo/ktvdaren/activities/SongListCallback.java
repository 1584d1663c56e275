/*
 * Parses an XML list of songs into the shared NetworkState.roomList and logs each entry. All the
 * work happens in onParse, and onResponse does nothing. Parse errors and timeouts show a short
 * toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.XMLHandler.UserSongsHandler;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class SongListCallback extends AbstractTask
{
	  final MainActivity activity;
	  
	  SongListCallback(MainActivity activity)
	  {
	    this.activity = activity;
	  }
	  
	  @Override
	  public void onResponse(byte[] data)
	  {
	  }
	  
	  @Override
	  @SuppressLint({"ParserError"})
	  public void onParse(byte[] data)
	  {
	    try
	    {
	      UserSongsHandler handler = (UserSongsHandler)new XmlParser().parse(new UserSongsHandler(), 
	        data);
	      // roomList is then replaced by the handler's list, so anything still holding the
	      // previous list object sees it emptied, not updated.
	      if (NetworkState.roomList == null)
	      {
	        NetworkState.roomList = new ArrayList();
	      }
	      else
	      {
	        NetworkState.roomList.clear();
	      }
	      NetworkState.roomList = handler.getSongList();
	      // Any exception in this block, including a null song list from the handler, is caught
	      // and shown as a network error toast.
	      for (int i = 0;; i++)
	      {
	        if (i >= NetworkState.roomList.size())
	        {
	          break;
	        }
	        Logger2.debug("ShakeSongActivity", "-->数据：" + 
	        		NetworkState.roomList.get(i).getSongName() + "  " + 
	        		NetworkState.roomList.get(i).getSingerName() + "  " + 
	        		NetworkState.roomList.get(i).getSerialNo());
	        
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      ToastUtils.showShort(this.activity, "网络错误，加载数据失败！");
	    }
	  }
	  
	  @Override
	  public void onTimeout()
	  {
	    ToastUtils.showShort(this.activity, "网络连接超时，加载数据失败！");
	  }
}
