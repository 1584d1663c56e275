/*
 * Entry screen for publishing media while the box is connected. Its three choices open
 * MediaShareAty: the photo and MV options pass flag 1 with a picture title, and the video option
 * passes flag 0 with a video title, but only when external storage is mounted.
 */
package com.pelmezo.ktvdaren.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.command.ServiceBridge;

public class MediaShareEntryAty extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_share_entry_aty);
		((TextView) findViewById(R.id.topbar_txt_title)).setText("发布视频");
		findViewById(R.id.container_share_photos).setOnClickListener(this);
		findViewById(R.id.container_share_videos).setOnClickListener(this);
		findViewById(R.id.container_make_mv).setOnClickListener(this);
        findViewById(R.id.topbar_btn_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Checked on every resume, so coming back to this screen after the box disconnects closes
		// it.
		super.onResume();
		// 4: connected to the box
		if (ServiceBridge.getInstance(this).getState() != 4) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.container_share_photos:
		case R.id.container_make_mv:
			intent = new Intent(this, MediaShareAty.class);
			intent.putExtra("flag", 1);
			intent.putExtra("title", "发布图片");
			intent.putExtra("share_txt", "发布");
			break;
		case R.id.container_share_videos:
			intent = new Intent(this, MediaShareAty.class);
			intent.putExtra("flag", 0);
			intent.putExtra("title", "发布视频");
			intent.putExtra("share_txt", "发布");
			break;
        case R.id.topbar_btn_back:
            finish();
            break;
		}
		// The storage check runs after every click, including back, so an unmounted card shows the
		// toast even then. A null intent, from back or an unknown id, starts nothing.
		if (!StorageUtils.isExternalStorageMounted()) {
			ToastUtils.showShort(MediaShareEntryAty.this, "请检查SD卡状态");
		} else if (null != intent) {
			startActivity(intent);
		}
	}

}
