/*
 * Click handler that opens WebviewInfoActivity on the FAQ page, passing the page title and address
 * as intent extras.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;

class TDFaqClickListener implements View.OnClickListener {
	final TDConversationActivity activity;

	TDFaqClickListener(TDConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, WebviewInfoActivity.class);
		intent.putExtra("webview_title", "常见问题");
		intent.putExtra("webview_info_url",
				"http://www.singing-app.example/faq/index_android.html");
		activity.startActivity(intent);
	}
}
