/*
 * Looks up the current user's encrypted id on a background thread and caches it on the owning
 * FamiliesAty, so later runs skip the ImClient lookup. Back on the UI thread it asks that activity
 * to schedule a refresh.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.ImClient;

class FamiliesLoadTask extends AsyncTask<Void, Void, String>{
		
		final FamiliesAty activity ;
		
		FamiliesLoadTask(FamiliesAty activity){
			this.activity = activity;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return loadInBackground(params);
		}
		
		protected String loadInBackground(Void... params){
			if(activity.encryptUserId==null){
				activity.encryptUserId = ImClient.getInstance().getEncryptUserId(activity);
		}
			return activity.encryptUserId;
		}
		
		@Override
		protected void onPostExecute(String result){
			onDataLoaded(result);
		}
		
		protected void onDataLoaded(String result){
			// The loaded id is not used here, since the activity already holds it in
			// encryptUserId.
			activity.scheduleRefresh();
		}
		
	  }
