/*
 * Retries paging from the hot music list footer: a click loads the next page only while the footer
 * status is 2, and passes no done callback.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
	final HotMusicFragment hostFragment;

	FooterClickListener(HotMusicFragment hFragment) {
		hostFragment = hFragment;
	}

	@Override
	public void onClick(View v) {
		switch (hostFragment.footerView.getStatus()) {
		case 2:
			hostFragment.adapter.loadData(null, HotMusicFragment.MODE_LOAD_MORE);
			break;
		default:
			break;
		}
	}
}
