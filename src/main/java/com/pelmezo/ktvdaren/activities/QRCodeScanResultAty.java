/*
 * Shows the resultText extra from the launching intent under the title 未知扫描结果.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.TopBarController;

public class QRCodeScanResultAty extends BaseAty {

	private TextView resultTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qrcode_scan_result_aty);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is missing, and the text view is then left
		// empty.
		String result = intent.getStringExtra("resultText");

		TopBarController topBar = new TopBarController(this);
		topBar.setTitle("未知扫描结果", null, 0);

		resultTextView = (TextView) findViewById(R.id.qrcode_scan_result_tvResult);
		resultTextView.setText(result);
	}

}
