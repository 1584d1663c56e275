/*
 * Receives results of recommend (type 1) and cancel-recommend (type 2) requests: each reads
 * musicid and a CodeName result from a Bundle, updates the item's status in the activity on code
 * 0, and toasts an outcome message. processItem accepts every item and onTaskResult does nothing,
 * so onResult carries all the handling.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.os.Bundle;

import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

class SongRecommendCallback extends NetworkTask<ApiTask>
{
	final FamilyAlbumActivity activity;

	SongRecommendCallback(FamilyAlbumActivity context, Object... args)
	{
		super(args);
		activity = context;
	}

	@Override
	public boolean processItem(ArrayList<ApiTask> allItems, int index, int type,
			HashMap<String, Object> extInfo, Object... obj) throws Exception
	{
		return true;
	}

	@Override
	public void onTaskResult(int type, String msg, HashMap<String, Object> resultExt, Object... obj)
	{
	}

	@Override
	public void onResult(int type, Object result, HashMap<String, Object> resultExt, Object... obj)
	{
		super.onResult(type, result, resultExt, obj);

		int code;
		switch (type)
		{
		case 1:
			if (result != null && result instanceof Bundle)
			{
				Bundle bundle = (Bundle) result;
				int musicid = bundle.getInt("musicid");

				CodeName res = (CodeName) bundle.getSerializable("result");
				// A missing result counts as code -1 and shows the request-parameter error.
				code = res != null ? res.getCode() : -1;
				switch (code)
				{
				case 0:
					// A successful recommend sets the item's status to 1; the cancel branch sets
					// 0.
					activity.updateItemStatus(musicid, 1);
					ToastUtils.showShort(activity, "歌曲推荐成功，数据刷新需要几分钟，请稍后查看！");
					break;
				case 1:
					ToastUtils.showShort(activity, "请求错误，歌曲推荐失败！");
					break;
				case -1:
					ToastUtils.showShort(activity, "请求参数错误，歌曲推荐失败！");
					break;
				case 2:
					ToastUtils.showShort(activity, "超过每周最大推荐次数，推荐失败！");
					break;
				default:
					break;
				}
			}
			// The progress dialog is dismissed whether or not a Bundle arrived; a type other than
			// 1 or 2 leaves it showing.
			if (activity.progressDialog != null)
				activity.progressDialog.forceDismiss();

			break;

		case 2:
			if (result != null && result instanceof Bundle)
			{
				Bundle bundle = (Bundle) result;
				int musicid = bundle.getInt("musicid");

				CodeName res = (CodeName) bundle.getSerializable("result");
				code = res != null ? res.getCode() : -1;
				// Cancel has no code 2 case, so that code falls to default with no toast.
				switch (code)
				{
				case 0:
					activity.updateItemStatus(musicid, 0);
					ToastUtils.showShort(activity,
							"歌曲推荐取消成功，数据刷新需要几分钟，请稍后查看！");
					break;
				case 1:
					ToastUtils.showShort(activity, "请求错误，歌曲推荐取消失败！");
					break;
				case -1:
					ToastUtils.showShort(activity, "请求参数错误，取消歌曲推荐失败！");
					break;
				default:
					break;
				}
			}
			if (activity.progressDialog != null)
				activity.progressDialog.forceDismiss();

			break;
		}

	}

}
