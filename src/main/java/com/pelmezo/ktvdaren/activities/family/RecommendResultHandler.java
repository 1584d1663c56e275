/*
 * Handles the results of recommending a member (task 1) and of cancelling a recommendation (task
 * 2). Each result comes as a Bundle holding the user number under userno and a CodeName under
 * result, and a missing CodeName counts as status -1. Status 0 updates the activity's recommended
 * set and refreshes the members adapter, while other known statuses show a matching toast. For
 * both tasks the progress dialog is force-dismissed afterwards, even when tid is not a Bundle.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.os.Bundle;

import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

class RecommendResultHandler extends NetworkTask<ApiTask> {
	final FamilyMembersActivity activity;
	
	
	RecommendResultHandler(FamilyMembersActivity a, Object... thiz) {
		super(thiz);
		activity = a;
	}
	
	@Override
	public boolean processItem(ArrayList<ApiTask> tasks, int idx,
			int subIdx, HashMap<String, Object> params, Object... thiz)
			throws Exception {
		return true;
	}
	
	@Override
	public void onResult(int taskIdId, Object tid, HashMap<String, Object> objs,
			Object... thiz) {
					    	
	    super.onResult(taskIdId, tid, objs, thiz);
	    
	    switch (taskIdId) {
		    case 1:
		    	if (tid != null && tid instanceof Bundle) {
		    		final Bundle bundle = (Bundle)tid;
		    		final String userId = bundle.getString("userno");
		    		final CodeName result = (CodeName)bundle.getSerializable("result");
		    		
		    		// Example: code 3 on task 1 shows the weekly limit toast and leaves the
		    		// recommended set unchanged.
		    		int status = (result == null) ? -1 : result.getCode();
	    			switch (status) {
						case -1:
			                ToastUtils.showShort(activity, "请求参数错误，用户推荐失败！");
							break;
							
						case 0:
	                        // The set is updated before notifyDataSetChanged, so rows rebound
	                        // through isRecommended see the new state.
	                        activity.addRecommendUser(userId);
	                        ToastUtils.showShort(activity, "用户推荐成功，数据刷新需要几分钟，请稍后查看！");
	                        if (activity.membersAdapter != null) {
	                            activity.membersAdapter.notifyDataSetChanged();
	                        }
							
							break;
							
						case 1:
			                ToastUtils.showShort(activity, "请求错误，用户推荐失败！");
							break;
							
						case 2:
			                ToastUtils.showShort(activity, "亲，该用户已经推荐过了！");
							break;
							
						case 3:
			                ToastUtils.showShort(activity, "超过每周最大推荐次数，推荐失败！");
							break;
							
						case 4:
			                ToastUtils.showShort(activity, "超过最大用户推荐个数，请先取消已有推荐再重新尝试！");
							break;

						default:
							break;
					}
		    	}
		    	
                // This sits outside the Bundle check, so every task 1 result closes the dialog.
                if (activity.progressDialog != null) {
                    activity.progressDialog.forceDismiss();
                }
		    	
		    	break;
		    	
		    case 2:
		    	if (tid != null && tid instanceof Bundle) {
		    		final Bundle bundle = (Bundle)tid;
		    		final String userId = bundle.getString("userno");
		    		final CodeName result = (CodeName)bundle.getSerializable("result");
		    		
		    		int status = (result == null) ? -1 : result.getCode();
	    			// Cancel results handle only codes -1, 0 and 1; any other code shows nothing.
	    			switch (status) {
						case -1:
							ToastUtils.showShort(activity, "请求参数错误，取消用户推荐失败！");
							break;
							
						case 0:
	                        activity.removeRecommendUser(userId);
	                        ToastUtils.showShort(activity, "用户推荐取消成功，数据刷新需要几分钟，请稍后查看！");
	                        if (activity.membersAdapter != null) {
	                            activity.membersAdapter.notifyDataSetChanged();
	                        }
							break;
							
						case 1:
							ToastUtils.showShort(activity, "请求错误，用户推荐取消失败！");
							break;

						default:
							break;
					}
		    	}
		    	
                if (activity.progressDialog != null) {
                    activity.progressDialog.forceDismiss();
                }

	    		
				break;

		    default:
		    	break;
	    }
	}

	@Override
	public void onTaskResult(int taskIdId, String tid,
			HashMap<String, Object> objs, Object... thiz) {
		// do nothing
	}

}
