/*
 * Sends the givegift request with the caller's params and holds the count taken from the owner's
 * giftCount at construction. onParse turns the reply into a CodeName. onResponse first dismisses
 * the owner's loading dialog. On code 1 it then adds the count to today's give record, lowers
 * bestowalLimit, closes the panel and posts a count refresh.
 */
package com.pelmezo.ktvdaren.intergral;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

/**
 * Gives the chosen count of the gift to the chosen friend with a message (givegift of
 * KPointorgiftService; result 1 is success). On success the give is added to today's give record,
 * today's give limit goes down, the panel closes and the counts are asked for again.
 */
class GiveTask extends AbstractTask {
	final IntegralReciveDetailAty owner;
	final String params;
	final int count;
	CodeName result;

	GiveTask(IntegralReciveDetailAty activity, String params) {
		this.owner = activity;
		this.params = params;
		this.count = activity.giftCount;
	}

	/** Sends the request; the V2 service calls carry no tag. */
	void start(String tag) {
		new ServiceRequest("KPointorgiftService.aspx", "givegift", params).execute(this);
	}

	@Override
	public void onParse(byte[] data) {
		result = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), data).getResult();
	}

	@Override
	public void onResponse(byte[] data) {
		// Dismissed on every outcome, timeout included, so the dialog never stays up.
		if (owner.loadingDialog != null) {
			owner.loadingDialog.dismiss();
		}
		if (data == null || result == null || result.getCode() != 1) {
			String message = result == null ? null : result.getName();
			ToastUtils.showShort(owner, message == null || message.trim().length() == 0 ? "转赠失败" : message);
			return;
		}
		// A missing record starts at time 0 and count 0; a record from another day is reset to 0
		// before adding, so it holds only today's gives. Example: 3 given yesterday, then 2 given
		// today, leaves count 2.
		GiftRecordStore.Record record = owner.giftRecordStore.findRecord(owner.userId, owner.giftId);
		if (record == null) {
			record = owner.giftRecordStore.createRecord(owner.userId, owner.giftId, 0L, 0);
		} else if (!owner.isSameDay(record)) {
			record.count = 0;
		}
		record.count += count;
		record.time = System.currentTimeMillis();
		owner.giftRecordStore.saveRecord(record);
		// Kept in step with the record, so a further give in this session sees the lower limit
		// without a reload.
		owner.bestowalLimit -= count;
		ToastUtils.showShort(owner, "转赠成功");
		owner.hidePopup();
		owner.postRefreshCountTask();
	}

	@Override
	public void onTimeout() {
		if (owner.loadingDialog != null) {
			owner.loadingDialog.dismiss();
		}
		ToastUtils.showShort(owner, owner.getString(R.string.network_timeout));
	}
}
