/*
 * Shows one song list's title, intro and banner, all taken from intent extras. onCreate reads the
 * extras, which stay null or 0 when there is no intent, then finds views, wires the back button
 * and calls showMenuInfo. showMenuInfo sizes the banner to the screen width at the banner's aspect
 * ratio and loads its image through ImageSource. findViews must run before showMenuInfo and
 * bindListeners, because both use the views it assigns.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.image.ImageSource;

/**
 * 这是显示单个点歌本详情的界面。
 */
public class SongMenuInfoAty extends BaseAty {

	private BaseImageView bannerView;
	private TextView titleView;
	private TextView introView;
	
	private View backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, since a window feature has to be requested before content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_menu_info_aty);
		
		Intent intent = getIntent();
		String title = null;
		String intro = null;
		String bannerUrl = null;
		int bannerWidth = 0;
		int bannerHeight = 0;
    	 if(intent!=null){
			 title = intent.getStringExtra("class_title");
			 intro = intent.getStringExtra("class_remark");
			 bannerUrl = intent.getStringExtra("banner_img_url");
			 bannerWidth = intent.getIntExtra("banner_img_w", 0);
			 bannerHeight = intent.getIntExtra("banner_img_h", 0);
    	 }
		findViews();
		bindListeners();
		showMenuInfo(title, intro, bannerUrl, bannerWidth, bannerHeight);
		
	}
	
	private void showMenuInfo(String songMenuName, String songMenuIntro, 
			String url, int bannerWidth, int bannerHeight){
		titleView.setText(songMenuName);
		introView.setText(songMenuIntro);
		// The 720×347 ratio applies when either size is missing, which also keeps the division
		// below from dividing by zero.
		int defaultW = 720, defaultH = 347;
		
		if(bannerWidth == 0 || bannerHeight == 0){
			bannerWidth = defaultW;
			bannerHeight = defaultH;
		}
		
		// The height is screen width × bannerHeight / bannerWidth, multiplied before dividing to
		// keep integer precision. Example: 1080 × 347 / 720 = 520.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil2.getScreenWidth(this) * (bannerHeight) /bannerWidth);
		bannerView.setLayoutParams(params);
	
		// If parsing yields null, loadBanner passes a null file name, so only the default drawable
		// is shown.
		ImageSource im = ImageSource.parse(url);
		loadBanner(im);
	}
	
	private void findViews(){
		backButton = findViewById(R.id.topbar_btn_back);
		
		TextView titleTextView = (TextView)findViewById(R.id.topbar_txt_title);
		titleTextView.setText("歌单详情");

		bannerView = (BaseImageView)findViewById(R.id.accompany_list_banner_img);
		
		titleView = (TextView)findViewById(R.id.tv_song_menu_info_title);
		introView = (TextView)findViewById(R.id.tv_song_menu_info_intro);
		
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(new BackClickListener());
	}
	
	private class BackClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		   // Acts only on the back button's id, even though this listener is attached to nothing
		   // else.
		   switch(v.getId()){
		   		case R.id.topbar_btn_back: 
		   			SongMenuInfoAty.this.finish();
		   			break;
		   }
			
		}
	}
	
	
	private void loadBanner(ImageSource imageSource) {
		String fileName = imageSource == null ? null : imageSource.getFileName();
		bannerView.loadUrlWithResource(fileName, R.drawable.banner_view_default);
	}
}
