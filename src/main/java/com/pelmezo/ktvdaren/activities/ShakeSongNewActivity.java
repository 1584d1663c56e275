/*
 * Loads a song list through ShakeSongLoader behind a loading dialog and pages its titles five at a
 * time in showNextPage. A shake sends the current page's songs that the STBSession does not
 * already contain, in one batch through ServiceBridge's CallbackAdapter. Shakes closer than three
 * seconds apart are dropped using lastShakeTime. songs is never assigned in this class, so paging
 * and shake sends stay inert until it is set from outside. currentPage is static, and onDestroy
 * resets it.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.box.STBSession;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.shake.ShakeDetector;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.protocol.response.DisplayInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShakeSongNewActivity extends BasicActivity {
	private ShakeDetector shakeManager;
	
	private TextView[] songNameViews = new TextView[5];
	
	private int[] songNameIds = {
		R.id.songname1, R.id.songname2,
		R.id.songname3, R.id.songname4,
		R.id.songname5
	};
	private ImageButton goBackButton;
    private ImageButton refreshButton;
    ImageView shakeImage;
    private TextView roomText;
    /**
     * Stays null until assigned from outside this class; showNextPage and the shake listener both
     * check for null.
     */
    List<DisplayInfo> songs;
    private long lastShakeTime;

    LoadingDialog loadingDialog;
	
	static int pageCount = 0, currentPage = 0, songTotal = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		super.setContentView(R.layout.shake_song_new_activity);
		
		shakeManager = new ShakeDetector(getApplication());
        shakeManager.addListener(new ShakeNewListener());
        shakeManager.start();

        initViews();
        
        ActivityStack.add(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Advances currentPage before drawing, so currentPage always names the page on screen, and the
	 * first call shows page 1. Example with 12 songs: totalPage is (12+4)/5 = 3. Page 2 shows
	 * items 10–11 and hides slots 2–4, and the next call wraps to page 0 (items 0–4).
	 */
	final void showNextPage() {
        if (songs == null) {
        	for (int i = 0; i < 5; ++i) {
                songNameViews[i].setText("");
                songNameViews[i].setVisibility(View.INVISIBLE);
        	}
        	return;
        }
		currentPage++;
        int totalPage = (songs.size() + 4) / 5;
        if (currentPage == totalPage) currentPage = 0;

        final int start = currentPage * 5;
        int end = Math.min(start + 5, songs.size());
        int count = end - start;
        for (int i = 0; i < count; i++) {
            songNameViews[i].setText(songs.get(start + i).getTitle());
            songNameViews[i].setVisibility(View.VISIBLE);
        }
        for (int i = count; i < songNameViews.length; i++) {
            songNameViews[i].setVisibility(View.INVISIBLE);
        }
	}
	
	private void initViews() {
		for (int i = 0; i < 5; ++i) {
            songNameViews[i] = (TextView) findViewById(songNameIds[i]);
            songNameViews[i].setVisibility(View.INVISIBLE);
		}
		
		goBackButton = (ImageButton) findViewById(R.id.more_shake_goback);
        goBackButton.setOnClickListener(new ShakeSongCloseListener2(this));
        refreshButton = (ImageButton) findViewById(R.id.more_shake_refresh);
        refreshButton.setOnClickListener(new ShakeSongButtonListener(this));
        shakeImage = (ImageView) findViewById(R.id.more_shake_image);
        shakeImage.setVisibility(View.INVISIBLE);
        roomText = (TextView) findViewById(R.id.more_shake_room);
        roomText.setText("已绑定");
        loadSongList();
	}
	
	/**
	 * A zero uid only shows a toast; the loader still starts. The dialog is shown before the
	 * loader, and ShakeSongLoader receives this activity.
	 */
	final void loadSongList() {
		int accountId = AccountManager.getInstance().getCurrentUid(this);
		if (accountId == 0) {
			ToastUtils.showShort(this, "获取账户信息失败");
		}
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setMessage("正在获取作品列表");
		loadingDialog.show();
		new ShakeSongLoader(this).start();
	}

	@Override
	protected void onDestroy() {
		shakeManager.stop();
		shakeManager = null;
		// Resets the static page so the next instance starts from page 0.
		currentPage = 0;
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
	}
	
	@Override
	protected void onStackPush(int activityId) {
	}

	@Override
	protected void onStackPop(int activityId) {
	}

	@Override
	protected void onStackClear(int activityId) {
	}
	
	class ShakeNewListener implements ShakeDetector.ShakeListener {

		@Override
		public void onShake() {
			Logger2.info("ShakeSongActivity", "--->手机被摇动");
			// Uses wall-clock time, so the three-second gap is measured in milliseconds since the
			// epoch.
			long now = System.currentTimeMillis();
			// ignore shakes less than three seconds apart
			if (now - lastShakeTime < 3000) return;
			lastShakeTime = now;
			STBSession session = STBSession.getInstance();
			if (session != null && songs != null) {
				// currentPage is the page showNextPage last drew, so the batch matches what is on
				// screen.
				final int start = currentPage * 5;
		        // A shake before the list has loaded, or after loading failed, sends nothing.
		        int end = Math.min(start + 5, songs.size());
		        List<DisplayInfo> pendingSongs = new ArrayList<DisplayInfo>();
		        for (int i = start; i < end; i++) {
		        	// Skips songs the session already holds, so they are not sent twice. The batch
		        	// can end up empty and is still passed on.
		        	if (session.containsSong(songs.get(i))) continue;
		        	pendingSongs.add(songs.get(i));
		        }
		        // With no adapter available, the batch is silently dropped.
		        CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		        if (dispatcher != null) dispatcher.sendBatch(pendingSongs, null);
			}
		}
		
	}
	
}
