/*
 * Reports the result of importing a song into a family album. The integer between the tagResult
 * tags selects a toast: 0 means success and reloads the album, 2 and 3 are specific refusals, and
 * any other value shows a generic failure.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class FamilyAlbumImportCallback extends ApiRequest {

		final FamilyAlbumActivity activity;

		FamilyAlbumImportCallback(FamilyAlbumActivity activity,
				RequestSpec request) {
			super(request);
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			try {
				int startIdx = response.indexOf("<tagResult>");
				int endIdx = response.lastIndexOf("</tagResult>");
				// 11 is the length of the opening tag, so the substring starts right after it. A
				// missing tag or non-numeric text throws and lands in the catch.
				String tagResult = response.substring(startIdx + 11, endIdx)
						.trim();
				int result = Integer.valueOf(tagResult);
				switch (result) {
				case 0:
					activity.showToast("导入歌曲成功");
					activity.albumAdapter.loadAlbumPage(null, 0);
					break;
				case 2:
					activity.showToast("专辑中的歌曲已达到上限");
					break;
				case 3:
					activity.showToast("此歌曲已经存在于此家族的专辑中");
					break;
				default:
					activity.showToast("导入歌曲失败");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showToast("导入歌曲失败");
			}
		}

		@Override
		public void onError(com.android.volley.VolleyError error) {

		}
	}
