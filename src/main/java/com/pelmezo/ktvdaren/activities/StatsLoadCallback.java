/*
 * Receives the user news count reply. onResponse parses it with UserNewsCountHandler2, stores the
 * result as currentTarget, adds its count to unreadCount and refreshes the unread badge. onParse
 * is empty, so all the work happens in onResponse. The callback is posted after success, after a
 * parse error and on timeout.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdarenlib.XMLHandler.UserNewsCountHandler2;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class StatsLoadCallback extends AbstractCallback
{
	final NewKongJianTabAty owner;
	final Runnable callback;

	StatsLoadCallback(NewKongJianTabAty owner, Runnable callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(byte[] bytes, Object... params)
	{
		try
		{
			XmlParser<UserNewsCountHandler2> parser = new XmlParser<UserNewsCountHandler2>();
			UserNewsCountHandler2 countHandler = parser.parse(
			        new UserNewsCountHandler2(), bytes);
			// A null count object changes no state and posts no callback.
			if (countHandler.getUserNewsCount() != null)
			{
				owner.currentTarget = countHandler.getUserNewsCount();
				// getCategoryId supplies the count here, and each reply adds to the running total.
				// For example, an unreadCount of 3 plus a count of 2 gives 5.
				owner.idleCounter = owner.currentTarget.getCategoryId();
				owner.unreadCount = owner.unreadCount
				        + owner.idleCounter;
				Logger2.debug(
				        "NewKongJianTabAtyTag",
				        "返回统计数据 count = "
				                + owner.currentTarget.getCategoryId()
				                + "   time = "
				                + owner.currentTarget
				                        .getCategoryName()
				                + "mSpAttentionCount="
				                + owner.savedCount
				                + "mShowCount"
				                + owner.unreadCount);
				owner.updateUnreadBadge();

				if (callback != null)
				{
					new Handler().post(callback);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (callback != null)
			{
				new Handler(Looper.getMainLooper())
				        .post(callback);
			}
		}
	}

	@Override
	public void onParse(byte[] bytes, Object... params)
	{
	}

	@Override
	public void onTimeout(Object... params)
	{
		Logger2.debug("NewKongJianTabAtyTag", "网络超时");
		if (callback != null)
		{
			new Handler(Looper.getMainLooper()).post(callback);
		}
	}
}
