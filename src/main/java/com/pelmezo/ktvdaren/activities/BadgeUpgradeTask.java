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

/**
 * Background check for a new badge level; may report a K-dot upgrade tip or request the email
 * verification dialog.
 */
class BadgeUpgradeTask extends CompatAsyncTask
{
	private int upgradeVersion;
	final MainActivity activity;
	final int userId;
	
	BadgeUpgradeTask(MainActivity paramMainActivity, int paramInt) 
	{
		activity = paramMainActivity;
		userId = paramInt;
	}
	
	@Override
	protected Object doInBackground(Object... paramVarArgs)
	{
	    Object localObject1 = null;
	    // i holds the last recorded badge level, taken from the width field of the Resolution
	    // reply; it stays 0 if the request fails.
	    int i = 0;
	    try
	    {
	      String str1 = HttpHelper.requestText(ApiRequests.getUserKdotRecord(userId));
	      REntity localREntity3 = com.alibaba.fastjson.JSON.parseObject(
	    			str1, new BadgeListener(this));
	      
	      if ((localREntity3.getResult() == 0) && (localREntity3.getData() != null))
	      {
	        i = ((Resolution)localREntity3.getData()).getWidth();
	        int k = ((Resolution)localREntity3.getData()).getHeight();
	      }
	      else
	      {
	        i = 0;
	      }
	    }
	    catch (Exception localException1)
	    {
	      localException1.printStackTrace();
	    }
	    // Fetches up to 100 badges starting at record 1; m below is the count returned.
	    byte[] arrayOfByte = HttpHelper.get(ServerUrls.serviceV2Url + "BadgeService.aspx", new String[][] {
	    	{ "op", "searchuserphotobadge" }, 
	    	{ "UserID", Integer.toString(userId) }, 
	    	{ "RecordStart", "1" }, 
	    	{ "RecordCount", "100" } });
	    if (arrayOfByte != null)
	    {
	      XmlParser localXmlParser = new XmlParser();
	      BadgeInfoHandler habdler = new BadgeInfoHandler();
	      localXmlParser.parse(habdler, arrayOfByte);
	      List list = habdler.getBadges();
	      if (list != null)
	      {
	        int m = list.size();
	        if (m != 0)
	        {
	          // Sorted ascending by badge id, so the last element holds the highest id.
	          Collections.sort(list, new ScoreComparator(this));
	          int value = ((BadgeInfo)list.get(m - 1)).getBadgeId();
	          // Only a badge higher than the recorded one triggers a claim request.
	          if (value > i)
	          {
	            long curTime = RequestSigner.getServerTimeSeconds(KtvDarenApplication.application);
	            // Server time is in seconds; multiplying by 1000 gives the millisecond Date.
	            String dateFormat = new SimpleDateFormat("yyyyMMdd:HHmmss").format(new Date(curTime * 1000L));
	            Log.d("MainActivity", "curTime = " + curTime + "  date = " + dateFormat);
	            
	            OptionItem pickServerNode = RequestSigner.pickServerNode(KtvDarenApplication.application);
	            if (pickServerNode != null) 
	            {
	              int str3 = pickServerNode.getType();
	              String str4 = pickServerNode.getTitle();
	              Log.d("MainActivity", "type = " + str3 + "  key = " + str4);
	              
	              // Signed payload, e.g. uid=5&bid=12&count=3; the values must match those passed
	              // to getKdot.
	              String str5 = "uid=" + userId + "&bid=" + value + "&count=" + m;
	              String str6 = RequestSigner.computeSignature(str5, curTime, str4);
	              
	              try
	              {
	                String str7 = HttpHelper.requestText(ApiRequests.getKdot(str3, str6, curTime, userId, value, m));
	                REntity localREntity2 = com.alibaba.fastjson.JSON.parseObject(str7, new BadgeCountListener(this));
	                if ((localREntity2.getResult() == 0) && (localREntity2.getData() != null))
	                {
	                  // A positive value is kept for the tip shown in onPostExecute.
	                  if (((Integer)localREntity2.getData()).intValue() > 0) {
	                    upgradeVersion = ((Integer)localREntity2.getData()).intValue();
	                  }
	                }
	                else if (localREntity2.getResult() == 3) {
	                  localObject1 = Integer.valueOf(3);
	                }
	              }
	              catch (Exception localException2)
	              {
	                localException2.printStackTrace();
	              }
	            }
	          }
	        }
	      }
	    }
	   
	  
	  
	    // Null unless result 3 was seen; upgradeVersion is passed through the field instead.
	    return localObject1;
	}
	  
	@Override
	protected void onPostExecute(Object paramObject)
	{
	    if ((paramObject != null) && 
		        (((Integer)paramObject).intValue() == 3))
	    {
	      long l1 = EmailVerifyDialogHelper.getDialogTime(activity, userId);
	      long l2 = System.currentTimeMillis();
	      Logger2.log("MainActivity", "" + (l2 - l1));
	      // show the dialog at most once every three days
	      if ((l1 == 0L) || (l2 - l1 > 259200000L))
	      {
	        EmailVerifyDialogHelper.showEmailVerifyDialog(activity);
	        EmailVerifyDialogHelper.setDialogTime(activity, userId, l2);
	      }
	    }
	    if (upgradeVersion > 0) {
	      KcoinToast.show(activity, KcoinToast.ToastType.UPGRADE, upgradeVersion);
	    }
	  
	  
	}

}
