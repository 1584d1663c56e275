/*
 * Background network task for the publish screen that builds the recommended-user list. In phase 0
 * it fetches the current user's blacklist and a recommendation list for bzId. The raw
 * recommendation bytes are compared with a cached copy and parsed only when they changed. The
 * parsed list is filtered by the activity's helpers. A non-empty result is reported through
 * sendIntResult; an empty or missing one clears defaultFlag. onResult broadcasts an app-specific
 * action.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.RecommendFriend;
import com.pelmezo.ktvdarenlib.network.ApiTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import com.pelmezo.ktvdarenlib.network.NetworkTask;

class RecmdFriendsTask
		extends
			NetworkTask<ApiTask>
{
	/**
	 * Only phase 0 does any work; it always returns false.
	 */
	@Override
	public boolean processItem(ArrayList<ApiTask> items, int index, int phase,
			HashMap<String, Object> map, Object... objects)
			throws Exception
	{
		if (phase == 0) {
			// Only records 1–20 of the blacklist and 1–40 of the recommendations are requested, so
			// entries beyond those windows are neither filtered nor offered.
			byte[] blackListBytes = fetchBlackListBytes(1, 20);
			List blackList = activity.parseFriendList(blackListBytes);
			List<RecommendFriend> recmdFriends = loadRecmdFriends(1, 40);
			// Null comes from a failed fetch, from bytes identical to the cache, or from
			// parseUserList itself; like an empty list, it clears defaultFlag.
			if (recmdFriends != null && recmdFriends.size() != 0) {
				activity.removeDuplicates(recmdFriends);
				activity.removeSelf(recmdFriends);
				activity.removeFriends(recmdFriends, blackList);
				// The blacklist is not used after filtering, so it is emptied here.
				blackList.clear();

				activity.removeUnavailable(recmdFriends);
				// Filtering can empty a non-empty list, for example three entries that all get
				// removed, which also clears defaultFlag.
				if (recmdFriends.size() == 0) {
					activity.defaultFlag = false;
				}
				else {
					this.sendIntResult(0, 1);
					Log.d("FriendsRecmdDialogAty", "sendBroadcast");
				}
			}
			else {
				activity.defaultFlag = false;
			}
		}

		return false;
	}

	/**
	 * Returns a parsed list only when the server bytes differ from cached record 0 of
	 * recmdFriends.xml, and then the new bytes replace that record. A failed fetch returns null
	 * before the cache is touched. Otherwise isLoaded is set, whether or not the data changed.
	 */
	private List<RecommendFriend> loadRecmdFriends(int RecordStart, int RecordCount)
	{
		byte[] jsonData = this.fetchRecmdFriendsBytes(RecordStart, RecordCount);
		if (jsonData == null) return null;
		boolean dataChanged = true;

		ArrayList<byte[]> cacheData = CacheImageUtil.readCachedRecords(
		    StoragePaths.offlineDataDir, "recmdFriends.xml");
		// A missing or empty cache counts as changed, so the first successful fetch is always
		// written and parsed.
		if (cacheData != null && cacheData.size() != 0) {
			// 二进制数据比较
			if (Arrays.equals(jsonData, cacheData.get(0))) {
				dataChanged = false;
			}
			else {
				CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "recmdFriends.xml",
				    jsonData, 0);
			}
			cacheData.clear();
		}
		else {
			CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "recmdFriends.xml",
			    jsonData, 0);
			dataChanged = true;
		}

		activity.isLoaded = true;

		if (!dataChanged) return null;

		return activity.parseUserList(jsonData);
	}

	/**
	 * Builds a GET URL carrying BzId and the record window; URL or I/O errors are printed and give
	 * null.
	 */
	private byte[] fetchRecmdFriendsBytes(int RecordStart, int RecordCount)
	{
		byte[] bytes = null;
		String params = "BzId=" + this.bzId + "&RecordStart=" + RecordStart + "&RecordCount="
				+ RecordCount;
		String getUrl = ServerUrls.serviceV2Url
				+ "UserMusicService.aspx?op=getnewusermusicbybzno&" + params;
		try {
			bytes = this.get(getUrl);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Queries with the current account's uid. The response is stored as record 0 of blackList.xml
	 * before it is returned; on an exception nothing is written and null is returned.
	 */
	private byte[] fetchBlackListBytes(int RecordStart, int RecordCount)
	{
		byte[] bytes = null;
		String params = "UserID=" + AccountManager.getInstance().getCurrentUid(this.activity)
				+ "&RecordStart=" + RecordStart + "&RecordCount=" + RecordCount;
		String url = ServerUrls.serviceV2Url + "AttentionService.aspx?op=searchblacklist&"
				+ params;
		try {
			bytes = this.get(url);
			CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "blackList.xml", bytes, 0);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	@Override
	public void onTaskResult(int errorCode, String result, HashMap<String, Object> map,
			Object... objects)
	{
	}

	/**
	 * The action is the package name plus a fixed suffix, so receivers in this app can filter for
	 * it; isLoaded is set here as well.
	 */
	@Override
	public void onResult(int errorCode, Object data, HashMap<String, Object> map,
			Object[] objects)
	{
		Intent intent = new Intent(activity.getPackageName() + "_RECMD_FRIENDS_DATA_RECEIVED");
		activity.sendBroadcast(intent);
		activity.isLoaded = true;
	}

	RecmdFriendsTask(RecordingPublishActivity activity, Object[] objects, int bzId)
	{
		super(objects);
		this.activity = activity;
		this.bzId = bzId;
	}

	final RecordingPublishActivity activity;
	final int bzId;
}
