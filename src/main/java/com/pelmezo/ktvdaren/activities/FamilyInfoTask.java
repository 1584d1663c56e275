/*
 * Loads a family summary for a user in the background and shows it in the activity's familyView.
 * loadFamilyInfo makes up to two requests through activity helpers. The first fetches statistics
 * for the user id. The second, made only when the encrypted active count is non-empty, fetches the
 * family head, whose cover URL becomes the avatar. showFamilyInfo passes the result to setItem
 * even when it is null, then refreshes feedAdapter.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.family.FamilyProfile;
import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;

class FamilyInfoTask extends AsyncTask<Integer, Void, FamilyProfile> {

	final NewKongJianTabAty activity;
	FamilyInfoTask(NewKongJianTabAty activity_) {
		activity = activity_;
	}
	protected FamilyProfile doInBackground(Integer... args_) {
		return loadFamilyInfo(args_);
	}

	protected void onPostExecute(FamilyProfile item) {
		showFamilyInfo(item);
	}


	protected FamilyProfile loadFamilyInfo(Integer ... args) {
		FamilyProfile profile = null;
		FamilyStatistics fml = null;
		
		// The task must be executed with the user id as its first argument.
		final int uid = args[0];
		String rUrl = "http://s.karaoke.example/familyuser";
		String[][] reqParams = {
				{ "p", "1" },
				{"size", "10"},
				{"type", "2"},
				{"uid", "" + uid},
		};
		FamilyStatistics stats = activity.parseFamilyEntity(rUrl, reqParams);
		if(stats != null) {
			int num = stats.getActiveCount();
			// The active count is what gets encrypted; the same value is sent as famid and stored
			// as the profile name.
			String fmlid = UserService.encryptValue(num);
			if(!TextUtils.isEmpty(fmlid)) {
				rUrl = ServerUrls.serviceV2Url + "FamilyService.aspx";
				String[][] headParams = {
					{"op", "getfamilyhead"},
					{"famid", fmlid}
				};
				fml = activity.parseFamilyList(rUrl, headParams);
			}
			// A profile is built whenever statistics arrived, even if the head lookup was skipped
			// or failed; it then has no avatar.
			profile = new FamilyProfile();
			profile.setName(fmlid);
			profile.setMemberCount(num);
			if(fml != null) {
				ImageSource imgSrc = ImageSource.parse(fml.getCoverUrl());
				profile.setAvatar(imgSrc);
			}
			profile.setNotice(stats.getName());
		}
		// This is null when the statistics request returned null.
		return profile;
	}

	protected void showFamilyInfo(FamilyProfile profile) {
		activity.familyView.setItem(profile);
		activity.feedAdapter.notifyDataSetChanged();
	}
	
}
