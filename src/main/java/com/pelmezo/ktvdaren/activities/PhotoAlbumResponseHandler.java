/*
 * Handles the server reply to one photo-album request, chosen by the action code fixed at
 * construction. The reply XML is parsed into a result, and the handler messages BroadCastServer's
 * handler. Delete and move also drop the photo's cached view and bitmap and the AlbumCache entry.
 * Create-album requests the album list again. Each path ends by dismissing loadingDialog with a
 * code. The codes 1–5 and -1 are the same values PhotoOperationCallback.onDispose switches on.
 */
package com.pelmezo.ktvdaren.activities;

import android.widget.ImageView;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.AlbumCache;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class PhotoAlbumResponseHandler extends AbstractCallback {

	final NewPhotoAlbumActivity activity;

	/**
	 * Selects the switch branch in onResponse; values outside 0–4 do nothing but log.
	 */
	final int action;

	CodeName albumInfo;

	PhotoAlbumResponseHandler(NewPhotoAlbumActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onResponse(byte[] bytes, Object... args) {
		try {

			ResultStrHandler handler = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), bytes);

			if (albumInfo == null) {
				albumInfo = new CodeName();
			}

			albumInfo = handler.getResult();

			// action: 0 theme image, 1 avatar, 2 delete photo, 3 move photo, 4 create album
			switch (action) {
			case 0:

				BroadCastServer.handler.sendEmptyMessage(1);

				if (activity.loadingDialog != null) {
					activity.loadingDialog.dismiss(1);
				}
				break;
			case 1:
				BroadCastServer.handler.sendEmptyMessage(2);
				BroadCastServer.handler.sendEmptyMessage(5);

				if (activity.loadingDialog != null) {
					activity.loadingDialog.dismiss(2);
				}
				break;
			case 2:
				Logger2.log("NewPhotoAlbumActivityLOG", "删除图片");
				int photoIndex;
				// The photo index comes only from a single-element args. Any other shape gives -1,
				// which skips the cache removal but still dismisses the dialog.
				if (args != null && args.length == 1) {
					photoIndex = (Integer) args[0];
				} else {
					photoIndex = -1;
				}
				BroadCastServer.handler.sendEmptyMessage(13);
				BroadCastServer.handler.sendEmptyMessage(1);

				// Bounds-checks against the current AlbumCache size. With a size of 3, index 2 is
				// removed, leaving 2 and a pager refresh.
				if (photoIndex >= 0 && photoIndex < AlbumCache.size()) {

					UserPhotoAlbumEntity photoInfo = AlbumCache.get(photoIndex);

					if (photoInfo != null) {

						// In this branch the view and bitmap key is the entry's sort order turned
						// into a string.
						String albumName = photoInfo.getSortOrder() + "";

						if (!albumName.trim().equals("")) {
							if (activity.imageViews != null && activity.imageViews.containsKey(albumName)) {
								ImageView imgView = activity.imageViews.get(albumName);
								if (imgView != null) {
									imgView.setImageBitmap(null);
								}
								activity.imageViews.remove(albumName);
							}

							activity.releaseBitmap(albumName);
						}

						AlbumCache.removeAt(photoIndex);

						// Removing the last photo notifies the pager and then finishes the
						// activity.
						if (AlbumCache.size() == 0) {
							activity.pagerAdapter.notifyDataSetChanged();
							activity.finish();
						} else {
							activity.pagerAdapter.notifyDataSetChanged();
						}

					}
				}

				if (activity.loadingDialog != null) {
					activity.loadingDialog.dismiss(3);
				}

				break;
			case 3:
				int index;
				if (args != null && args.length == 1) {
					index = (Integer) args[0];
				} else {
					index = -1;
				}

				BroadCastServer.handler.sendEmptyMessage(13);

				if (index >= 0 && index < AlbumCache.size()) {

					UserPhotoAlbumEntity imgEntity = AlbumCache.get(index);

					if (imgEntity != null) {

						// Unlike the delete branch, the key here comes from getAlbumUrl.
						String albumName = activity.getAlbumUrl(imgEntity);

						if (albumName != null && !albumName.trim().equals("")) {
							ImageView imgView = activity.imageViews.get(albumName);
							if (imgView != null) {
								imgView.setImageBitmap(null);
							}
							activity.imageViews.remove(albumName);
							activity.releaseBitmap(albumName);
						}

						AlbumCache.removeAt(index);

						if (AlbumCache.size() == 0) {
							activity.finish();
						} else {
							activity.pagerAdapter.notifyDataSetChanged();
						}
					}
				}

				if (activity.loadingDialog != null) {
					activity.loadingDialog.dismiss(4);
				}

				break;
			case 4:
				// buildAlbumListParams returns method, xml and sign in slots 0, 1 and 2, which are
				// passed to requestAlbumService in that order.
				String[] albumListParams = activity.buildAlbumListParams(activity.getUserId());
				String method = albumListParams[0];
				String xml = albumListParams[1];
				String sign = albumListParams[2];
				activity.requestAlbumService(method, xml, sign);

				BroadCastServer.handler.sendEmptyMessage(13);

				if (activity.loadingDialog != null) {
					activity.loadingDialog.dismiss(5);
				}

				break;
			default:
				break;
			}
			// An exception here, or a bad args cast above, lands in the catch below. That catch
			// dismisses with -1 even if a branch's work already ran.
			Logger2.log("NewPhotoAlbumActivityLOG", "获取返回数据 = " + albumInfo.getCode());

		} catch (Exception e) {
			e.printStackTrace();

			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss(-1);
			}

		}

	}

	@Override
	public void onTimeout(Object... args) {
		// A timeout only logs and dismisses with -1. The cache and views stay unchanged.
		Logger2.log("NewPhotoAlbumActivityLOG", "网络超时");

		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss(-1);
		}
	}

	@Override
	public void onParse(byte[] bytes, Object... args) {

	}
}
