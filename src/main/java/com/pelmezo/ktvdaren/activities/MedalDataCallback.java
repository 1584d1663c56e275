/*
 * Loads one badge's details for DetailMedalActivity. onParse parses the XML response with
 * UserBadgeXmlHandler into items. onResponse copies the first badge's fields onto the activity,
 * then posts MedalUpdateRunnable to the activity handler so showBadgeInfo runs there. A parse
 * exception, an empty result or a timeout puts the failure text in statusText and shows a
 * network-error toast. A first badge without an image URL gets its own failure toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.UserBadgeXmlHandler;
import com.pelmezo.ktvdarenlib.model.UserBadge;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class MedalDataCallback extends AbstractTask {

	final DetailMedalActivity activity;
	private ArrayList<UserBadge> items;

	MedalDataCallback(DetailMedalActivity a) {
		activity = a;
	}

	@Override
	public void onResponse(byte[] buffer) {

		// Null covers a failed parse, since the catch block sets items to null.
		if (items == null || items.size() <= 0) {
			activity.statusText.setText("亲，勋章图片没有加载成功");
			ToastUtils.showShort(activity, activity.getResources().getString(
					R.string.network_error));
			return;
		} else if (items.get(0).imageUrl == null) {
			ToastUtils.showShort(activity, "加载数据失败！");
			return;
		} else {
			activity.badgeName = items.get(0).name;
			activity.badgeDescription = items.get(0).description;
			activity.badgeCondition = items.get(0).condition;
			activity.badgeOwner = items.get(0).owner;
			activity.badgeAwardTime = items.get(0).awardTime;
			activity.badgeId = items.get(0).id;
			activity.badgeImageUrl = items.get(0).imageUrl;
			activity.countText = items.get(0).count;
			activity.starCount = items.get(0).rarity;
			activity.handler.post(new MedalUpdateRunnable(this));
		}

	}

	@Override
	public void onParse(byte[] buffer) {
		UserBadgeXmlHandler h = null;
		try {
			h = new XmlParser<UserBadgeXmlHandler>()
					.parse(new UserBadgeXmlHandler(), buffer);
			if (items == null) {
				items = new ArrayList<UserBadge>();
			} else {
				items.clear();
			}
			items = h.getBadges();

		} catch (Exception e) {
			e.printStackTrace();
			activity.statusText.setText("亲，勋章图片没有加载成功");
			ToastUtils.showShort(activity, activity.getResources().getString(
					R.string.network_error));
			// Null makes onResponse take its failure branch.
			items = null;
		}

	}

	@Override
	public void onTimeout() {
		activity.statusText.setText("亲，勋章图片没有加载成功");
		ToastUtils.showShort(activity, activity.getResources().getString(
				R.string.network_error));
	}
}
