/*
 * Checks in the background whether a user holds a higher badge than the server last recorded, and
 * if so claims it with a signed request. doInBackground first reads the recorded level. It then
 * fetches the user's badge list as XML, sorts it by badge id and compares the highest id with that
 * level. A claim reply either sets upgradeVersion or makes the method return 3. onPostExecute
 * reads those two results to show an email verification dialog or an upgrade toast, and
 * upgradeVersion is the only field the two steps share.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.util.EmailVerifyDialogHelper;
import com.pelmezo.ktvdaren.util.KcoinToast;
import com.pelmezo.ktvdarenlib.XMLHandler.BadgeInfoHandler;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.BadgeInfo;
import com.pelmezo.ktvdarenlib.model.OptionItem;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.Resolution;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.network.RequestSigner;

class BadgeUpgradeTask extends CompatAsyncTask
{
	/**
	 * Positive number returned by a successful claim; it stays 0 otherwise, and onPostExecute
	 * shows the toast only when it is above 0.
	 */
	private int upgradeVersion;
	final MainActivity activity;
	final int userId;
	
	BadgeUpgradeTask(MainActivity mainActivity, int uid) 
	{
		activity = mainActivity;
		userId = uid;
	}
	
	@Override
	protected Object doInBackground(Object... params)
	{
	    // Stays null except when the claim reply's result is 3, which onPostExecute takes as the
	    // cue for the email verification dialog.
	    Object result = null;
	    // The last recorded badge level, taken from the width field of the Resolution
	    // reply; it stays 0 if the request fails.
	    int recordedLevel = 0;
	    try
	    {
	      String recordJson = HttpHelper.requestText(ApiRequests.getUserKdotRecord(userId));
	      REntity recordReply = com.alibaba.fastjson.JSON.parseObject(
	    			recordJson, new BadgeListener(this));
	      
	      if ((recordReply.getResult() == 0) && (recordReply.getData() != null))
	      {
	        recordedLevel = ((Resolution)recordReply.getData()).getWidth();
	        int k = ((Resolution)recordReply.getData()).getHeight();
	      }
	      else
	      {
	        recordedLevel = 0;
	      }
	    }
	    catch (Exception e)
	    {
	      // A failed record request is swallowed, so recordedLevel stays 0 and any badge with a
	      // positive id counts as new.
	      e.printStackTrace();
	    }
	    // Fetches up to 100 badges starting at record 1; count below is the number returned.
	    byte[] arrayOfByte = HttpHelper.get(ServerUrls.serviceV2Url + "BadgeService.aspx", new String[][] {
	    	{ "op", "searchuserphotobadge" }, 
	    	{ "UserID", Integer.toString(userId) }, 
	    	{ "RecordStart", "1" }, 
	    	{ "RecordCount", "100" } });
	    // A null body skips the whole claim path and result stays null.
	    if (arrayOfByte != null)
	    {
	      XmlParser parser = new XmlParser();
	      BadgeInfoHandler handler = new BadgeInfoHandler();
	      parser.parse(handler, arrayOfByte);
	      List list = handler.getBadges();
	      if (list != null)
	      {
	        int count = list.size();
	        if (count != 0)
	        {
	          // Sorting ascending by badge id puts the highest id last, so count - 1 picks it;
	          // e.g. ids 3, 7, 5 sort to 3, 5, 7 and topBadgeId is 7.
	          Collections.sort(list, new ScoreComparator(this));
	          int topBadgeId = ((BadgeInfo)list.get(count - 1)).getBadgeId();
	          // Claims only when the top badge id exceeds the recorded level, e.g. top 7 against
	          // recorded 5 claims, while 7 against 7 does not.
	          if (topBadgeId > recordedLevel)
	          {
	            // The same server time in seconds is the signature timestamp and, times 1000, the
	            // millisecond value formatted for the log.
	            long curTime = RequestSigner.getServerTimeSeconds(KtvDarenApplication.application);
	            String dateFormat = new SimpleDateFormat("yyyyMMdd:HHmmss").format(new Date(curTime * 1000L));
	            Log.d("MainActivity", "curTime = " + curTime + "  date = " + dateFormat);
	            
	            // Without a server node there is no key to sign with, so the claim is skipped.
	            OptionItem pickServerNode = RequestSigner.pickServerNode(KtvDarenApplication.application);
	            if (pickServerNode != null) 
	            {
	              int nodeType = pickServerNode.getType();
	              String nodeKey = pickServerNode.getTitle();
	              Log.d("MainActivity", "type = " + nodeType + "  key = " + nodeKey);
	              
	              // The signed payload carries the same uid, badge id and count that getKdot
	              // sends, e.g. uid=42&bid=7&count=3.
	              String payload = "uid=" + userId + "&bid=" + topBadgeId + "&count=" + count;
	              String signature = RequestSigner.computeSignature(payload, curTime, nodeKey);
	              
	              try
	              {
	                String claimJson = HttpHelper.requestText(ApiRequests.getKdot(nodeType, signature, curTime, userId, topBadgeId, count));
	                REntity claimReply = com.alibaba.fastjson.JSON.parseObject(claimJson, new BadgeCountListener(this));
	                // Result 0 with data is a successful claim; result 3 is passed back to
	                // onPostExecute, and any other code is ignored.
	                if ((claimReply.getResult() == 0) && (claimReply.getData() != null))
	                {
	                  // Zero or negative values leave upgradeVersion at 0, so no toast appears.
	                  if (((Integer)claimReply.getData()).intValue() > 0) {
	                    upgradeVersion = ((Integer)claimReply.getData()).intValue();
	                  }
	                }
	                else if (claimReply.getResult() == 3) {
	                  result = Integer.valueOf(3);
	                }
	              }
	              catch (Exception e)
	              {
	                e.printStackTrace();
	              }
	            }
	          }
	        }
	      }
	    }
	   
	  
	  
	    return result;
	}
	  
	@Override
	protected void onPostExecute(Object result)
	{
	    if ((result != null) && 
		        (((Integer)result).intValue() == 3))
	    {
	      // A stored time of 0 is treated as the dialog never having been shown for this user.
	      long lastShown = EmailVerifyDialogHelper.getDialogTime(activity, userId);
	      long now = System.currentTimeMillis();
	      Logger2.log("MainActivity", "" + (now - lastShown));
	      // show the dialog at most once every three days
	      if ((lastShown == 0L) || (now - lastShown > 259200000L))
	      {
	        EmailVerifyDialogHelper.showEmailVerifyDialog(activity);
	        // Storing now restarts the window; e.g. shown at time T, another result 3 before T +
	        // 259200000 ms shows nothing.
	        EmailVerifyDialogHelper.setDialogTime(activity, userId, now);
	      }
	    }
	    // Checked apart from result, so the toast appears whenever the claim returned a positive
	    // value.
	    if (upgradeVersion > 0) {
	      KcoinToast.show(activity, KcoinToast.ToastType.UPGRADE, upgradeVersion);
	    }
	  
	  
	}

}
