/*
 * Receives the list of the user's uploaded song ids and has the activity drop local songs missing
 * from it. onParse turns the XML reply into an int array. onResponse applies it only if parsing
 * set the array and the activity's userName still equals the one captured at construction, so a
 * reply for an earlier account is dropped. Timeouts are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.UserMusicIdHandler;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class UploadedIdsHandler extends AbstractTask {

	final NewLuyinTabActivity activity;
	/**
	 * Stays null until onParse runs; a null value blocks onResponse.
	 */
	private int[] ids = null;
	private String checkedUrl;
	UploadedIdsHandler(NewLuyinTabActivity activity) {
		this.activity = activity;
		checkedUrl = activity.userName;
	}
	@Override
	public void onParse(byte[] responseData) {
		XmlParser<UserMusicIdHandler> p = new XmlParser<UserMusicIdHandler>();
		UserMusicIdHandler idHandler = p.parse(new UserMusicIdHandler(), responseData);
		String idList = idHandler.getUsermusicId();
		if(idList != null && !"".equals(idList)) {
	
			// comma-separated ids; entries that fail to parse become 0
			String[] arr = idList.split(",");
			// For example "12,x,7" gives [12, 0, 7]. A null or empty list gives an empty array,
			// which is still passed on.
			int n = arr.length;
			ids = new int[n];
			for(int i = 0; i < n; i++) {
				try {
					ids[i] = Integer.parseInt(arr[i]);
				} catch (Exception e) {
					ids[i] = 0;
				}
			}
		} else {
			ids = new int[0];
		}
	}

	@Override
	public void onTimeout() {
		
	}

	@Override
	public void onResponse(byte[] responseData) {
		if(ids != null && CacheImageUtil.equalsSafe(checkedUrl, activity.userName)) {
			activity.removeUnlistedSongs(ids);
		}
		
	}

}
