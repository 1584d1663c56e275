/*
 * Dispatches the gift info request tagged with the owner's class name and posts the count refresh
 * at once, without waiting for the reply. On success it stores the gift, shows its image and works
 * out bestowalLimit. Errors and a null payload leave the owner unchanged.
 */
package com.pelmezo.ktvdaren.intergral;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.GoodsEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

/**
 * Posted by postLoadGiftTask: loads the gift's info (image, functions, daily limits) into
 * currentGift and asks for the gift's counts. Today's give limit is the gift's limit less what the
 * give store counted today.
 */
class LoadGiftRunnable implements Runnable {
	final IntegralReciveDetailAty owner;

	LoadGiftRunnable(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void run() {
		new ApiRequest2<REntity<GoodsEntity>>(NetworkManager.CacheMode.NO_CACHE, ApiRequests.getGiftInfo(owner.giftId),
				new TypeReference<REntity<GoodsEntity>>() {
				}) {
			@Override
			public void handleSuccess(REntity<GoodsEntity> response) {
				GoodsEntity gift = response.getData();
				if (gift == null) {
					return;
				}
				owner.currentGift = gift;
				owner.setGiftImage(gift.getImgURL());
				int given = 0;
				GiftRecordStore.Record record = owner.giftRecordStore.findRecord(owner.userId, owner.giftId);
				// Only a record from today counts; an older record gives 0.
				if (record != null && owner.isSameDay(record)) {
					given = record.count;
				}
				// Example: a limit of 10 with 3 given today gives 7.
				owner.bestowalLimit = gift.getGiveLimit() - given;
			}

			@Override
			public void handleError(VolleyError error, boolean isSessionError) {
			}
		}.dispatch(owner.getClass().getName());
		owner.postRefreshCountTask();
	}
}
