/*
 * Parses the count reply in onParse, then shows it on the owner's header in onResponse; the two
 * fields carry the values between those calls. Counts are pulled from the raw UTF-8 text by
 * finding each tag's start and end markers, without an XML parser.
 */
package com.pelmezo.ktvdaren.intergral;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.GiftCount;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Reply of getgiftcountbygiftid: how many of the gift the user holds (giftTotal) and can still
 * use (giftEnableTotal), the two counts of a received gift. Both are shown on the header.
 */
class GiftCountCallback extends AbstractTask {
	final IntegralReciveDetailAty owner;
	/** -1 while a count is missing from the reply. */
	int total = -1;
	int usable = -1;

	GiftCountCallback(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void onParse(byte[] data) {
		if (data == null) {
			return;
		}
		try {
			String xml = new String(data, "UTF-8");
			total = readCount(xml, "giftTotal");
			usable = readCount(xml, "giftEnableTotal");
		} catch (Exception e) {
			usable = -1;
		}
	}

	/**
	 * Returns the trimmed text between <tag> and </tag>; for giftTotal the substring starts after
	 * the 11-character opening tag (9 + 2), so " 12 " gives 12. A missing or misordered tag gives
	 * -1.
	 */
	private static int readCount(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		if (start < 0 || end < start) {
			return -1;
		}
		return Integer.parseInt(xml.substring(start + tag.length() + 2, end).trim());
	}

	@Override
	public void onResponse(byte[] data) {
		// The usable count decides success; the total is optional and updates its label only when
		// present.
		if (data == null || usable < 0) {
			ToastUtils.showShort(owner, "获取礼物数量失败");
			return;
		}
		// Creates the holder on the first reply so later code can read the usable count from it.
		if (owner.giftInfo == null) {
			owner.giftInfo = new GiftCount();
		}
		owner.giftInfo.setUsableCount(usable);
		owner.usableCountText.setText(usable + "个可用");
		if (total >= 0) {
			owner.totalCountText.setText("共" + total + "个");
		}
	}

	@Override
	public void onTimeout() {
		ToastUtils.showShort(owner, owner.getString(R.string.network_timeout));
	}
}
