/*
 * Hands the friends picked in the search back to the calling activity as two parallel string
 * arrays, nicknames under "NameList" and circle ids under "IdList", then lets the superclass
 * finish its own handling.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;

import com.pelmezo.ktvdarenlib.model.ChatUser;

import java.util.ArrayList;

public class PingLunFriendsSearchActivity extends MyFriendsSearchActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onFriendsSubmitted(ArrayList<ChatUser> userList, boolean closePage) {
		// The result is set before the superclass runs, because a result set after the page
		// finishes does not reach the caller.
		Intent intent = new Intent();
		intent.putExtra("NameList", getNameList(userList));
		intent.putExtra("IdList", getIdList(userList));
		setResult(RESULT_OK, intent);
		super.onFriendsSubmitted(userList,closePage);
	}

	
	 /**
	  * A null list gives null. Filling runs backwards, but each index matches the list, so [A, B]
	  * becomes ["A", "B"].
	  */
	 public String[] getNameList(ArrayList<ChatUser> userList) {
		 String[] ret = null;
		 if (userList != null) {
			 ret = new String[userList.size()];
			 for (int i = userList.size() -1; i >= 0; i--) {
				 ChatUser item = userList.get(i);
				 ret[i] = item.getNickname();
			 }
		 }
		 
		 return ret;
	}
	

	 public String[] getIdList(ArrayList<ChatUser> userList) {
		 String[] ret = null;
		 if (userList != null) {
			 ret = new String[userList.size()];
			 for (int i = userList.size() -1; i >= 0; i--) {
				 ChatUser item = userList.get(i);
				 // Concatenation turns each circle id into text; 15 becomes "15".
				 ret[i] = "" + item.getCircleId();
			 }
		 }
		 
		 return ret;
	}

}
