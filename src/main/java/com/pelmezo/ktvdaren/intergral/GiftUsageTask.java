/*
 * Built from the owner's current giftCount and musicId, which are appended to the given params, so
 * later edits on the panel don't change a request already built. onParse turns the XML reply into
 * a CodeName. onResponse checks it, adds the count to the owner's use record, lowers the usable
 * count and closes the panel.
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
 * Uses the chosen count of the gift on the chosen song (usegift of KPointorgiftService; result 1
 * is success). On success the use is added to today's use record, the usable count goes down and
 * the panel closes.
 */
class GiftUsageTask extends AbstractTask {
	final IntegralReciveDetailAty owner;
	final String params;
	final int count;
	CodeName result;

	GiftUsageTask(IntegralReciveDetailAty activity, String params) {
		this.owner = activity;
		// Captured once; the same count is sent and later added to the record.
		this.count = activity.giftCount;
		// Appends the giftcount and musicid query parameters to the caller's string.
		this.params = params + "&giftcount=" + count + "&musicid=" + activity.musicId;
	}

	/** Sends the request; the V2 service calls carry no tag. */
	void start(String tag) {
		new ServiceRequest("KPointorgiftService.aspx", "usegift", params).execute(this);
	}

	@Override
	public void onParse(byte[] data) {
		result = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), data).getResult();
	}

	@Override
	public void onResponse(byte[] data) {
		if (data == null || result == null || result.getCode() != 1) {
			// The server's message is shown when it is non-blank, else a generic failure text.
			String message = result == null ? null : result.getName();
			ToastUtils.showShort(owner, message == null || message.trim().length() == 0 ? "使用失败" : message);
			return;
		}
		GiftRecordStore.Record record = owner.bestowalRecord;
		// The use record is updated only when the owner holds both a record and a store; the count
		// is added to the record as it stands.
		if (record != null && owner.useRecordStore != null) {
			record.count += count;
			record.time = System.currentTimeMillis();
			owner.useRecordStore.saveRecord(record);
		}
		owner.consumeUseCount(count);
		ToastUtils.showShort(owner, "使用成功");
		owner.hidePopup();
	}

	@Override
	public void onTimeout() {
		ToastUtils.showShort(owner, owner.getString(R.string.network_timeout));
	}
}
