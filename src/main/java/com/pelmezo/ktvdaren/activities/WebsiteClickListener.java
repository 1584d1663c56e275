/*
 * Website link handler. It records an analytics event against the adapter's activity, then opens
 * the fixed site address in whatever app handles ACTION_VIEW.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebsiteClickListener implements View.OnClickListener {

	final NewMoreAboutActivity.MoreAboutAdapter adapter;

	WebsiteClickListener(NewMoreAboutActivity.MoreAboutAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {

		com.umeng.analytics.MobclickAgent.onEvent(adapter.activity, "MORE_ABOUT_ACCESS_WEBSITE");
		Uri uri = Uri.parse("http://www.karaoke-site.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		adapter.activity.startActivity(intent);
	}
}
