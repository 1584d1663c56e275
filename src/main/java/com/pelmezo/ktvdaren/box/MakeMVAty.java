/*
 * Video editing screen that shows a preview image sized to the screen width above a grid of eight
 * theme tiles. onCreate clears the shared image cache, lays out the preview and installs
 * ThemeAdapter. ThemeAdapter fills each tile from two parallel arrays and attaches a
 * ThemeClickListener to it.
 */
package com.pelmezo.ktvdaren.box;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class MakeMVAty extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	ImageView previewImage;
	private RadioGroup radioGroup;
	private GridView gridView;
	
	private ThemeAdapter themeAdapter ;
	private EmptyAdapter emptyAdapter;
	
	/**
	 * Parallel to themeNames by index; getCount uses this array's length, so themeNames needs at
	 * least as many entries.
	 */
	private int[] themeImages = new int[]{ R.drawable.default_cd,
											R.drawable.accompany_class_item_default,
											R.drawable.singer_img,
											R.drawable.accompany_class_item_default,
											R.drawable.accompany_class_item_default,
											R.drawable.accompany_class_item_default,
											R.drawable.default_cd,
											R.drawable.singer_img };
	
	private String[] themeNames = new String [] {"我的音乐", "无", "假日", "微笑", "欢乐","记忆","儿童派对","爱情"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Empties the shared network image cache before super.onCreate, so images cached earlier
		// are not reused here.
		NetworkManager.getInstance().getImageCache().clear();;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_mvaty);
		((TextView)findViewById(R.id.topbar_txt_title)).setText("视频编辑");
		findViewById(R.id.topbar_btn_back).setOnClickListener(this);
		previewImage = (ImageView)findViewById(R.id.img_preview);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		gridView = (GridView) findViewById(R.id.gridview);
		
		radioGroup.setOnCheckedChangeListener(this);
		
		int screenWidth = MiscUtils.screenWidth;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
		params.width = screenWidth;
		// Height is two thirds of the width, e.g. a 1080-pixel-wide screen gives a 1080 by 720
		// preview.
		params.height = screenWidth*2/3;
		previewImage.setLayoutParams(params);
		
		
		themeAdapter  = new ThemeAdapter();
		emptyAdapter = new EmptyAdapter() ;
		gridView.setAdapter(themeAdapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	private class EmptyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
	}
	
	class ThemeAdapter extends BaseAdapter{
		/**
		 * Handle on the outer activity, reachable by listeners that are given this adapter.
		 */
		final MakeMVAty activity = MakeMVAty.this;

		@Override
		public int getCount() {			
			return themeImages.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			ThemeViewHolder holder = null;
			// Only a new view is inflated and tagged with a holder; a recycled view reuses the
			// holder it already carries.
			if(convertView==null){
				convertView = LayoutInflater.from(MakeMVAty.this).inflate(R.layout.make_mv_theme_item_view, null);
				holder = new ThemeViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.tv_theme);
				holder.image = (RoundCornerImageView)convertView.findViewById(R.id.img_make_mv_theme);
				convertView.setTag(holder);
			}else{
				holder = (ThemeViewHolder)convertView.getTag();		
			}
			holder.image.setImageResource(themeImages[position]);
			holder.titleView.setText(themeNames[position]);
			// A fresh listener is attached on every bind, replacing the one set for the row's
			// previous position.
			convertView.setOnClickListener(new ThemeClickListener(this));
			return convertView;
		}
		
	}

	/**
	 * Caches a tile's image and title views so getView looks them up once per inflated view.
	 */
	private static class ThemeViewHolder{
		RoundCornerImageView image;
		TextView titleView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		}
		
	}

}
