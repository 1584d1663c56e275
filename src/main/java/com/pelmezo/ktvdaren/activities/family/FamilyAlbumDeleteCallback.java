/*
 * Handles the server reply to deleting a family album song. It parses the XML result with
 * ResultStrHandler, and on code 0 it flags the activity to notify the server, clears the checked
 * row and reloads the album page. Any other code, a parse exception or a timeout shows a toast
 * instead.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;

class FamilyAlbumDeleteCallback extends AbstractTask {

		CodeName deleteResult;
		final FamilyAlbumActivity activity;
		

		FamilyAlbumDeleteCallback(FamilyAlbumActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(byte[] data) {
			try {
				XmlParser<ResultStrHandler> parser = new XmlParser<ResultStrHandler>();
				ResultStrHandler handler = parser.parse(new ResultStrHandler(),
						data);
				if (deleteResult == null) {
					deleteResult = new CodeName();
				}
				// The parsed result replaces the object created just above, so that pre-created
				// CodeName is never read.
				deleteResult = handler.getResult();
				// Only code 0 counts as success; every other code falls through to the failure
				// toast.
				if (deleteResult.getCode() == 0) {
					activity.shouldNotifyServer = true;
					activity.albumAdapterWrapper.setCheckedPosition(-1);
					activity.albumAdapter.loadAlbumPage(null, 0);
				} else {
					ToastUtils.showShort(activity, "删除家族歌曲失败");
				}
			} catch (Exception e) {
				ToastUtils.showShort(activity, "删除家族歌曲失败");
				e.printStackTrace();
			}
		}

		@Override
		public void onTimeout() {
			ToastUtils.showShort(activity, "网络不给力");
		}

		/**
		 * Parsing happens in onResponse, so this hook is left empty.
		 */
		@Override
		public void onParse(byte[] data) {

		}
	}
