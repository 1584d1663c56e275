package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.FaceItem;
import com.pelmezo.ktvdaren.text.SpanConfig;

import java.util.ArrayList;

public class ChatBar extends LinearLayout implements View.OnClickListener{
	
	private Context context;
	String logTag = getClass().getSimpleName();
	EditText contentEdit;
	private TextView sendButton;
	private ImageView friendsButton;
	ImageView faceButton;
	FrameLayout moreLayout;
	private ViewPager moreViewPager;
	InputMethodManager inputMethodManager;
	private LinearLayout dotLayout;
	private ImageView dotImages[];
	private FacePagerAdapter faceAdapter;
    String contentText = "";
	private ChatBarListener listener;

	public static interface ChatBarListener{
		boolean onSend(CharSequence content);
		boolean onFriendsClicked();
		boolean onFaceClicked();
		boolean onContentClicked();
	}
	
	public ChatBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		sendButton = (TextView) findViewById(R.id.chat_bar_sendMsg);
		sendButton.setOnClickListener(this);
		
		friendsButton = (ImageView) findViewById(R.id.chat_bar_friends);
		friendsButton.setOnClickListener(this);
		
		faceButton = (ImageView) findViewById(R.id.chat_bar_face);
		faceButton.setOnClickListener(this);

		moreLayout = (FrameLayout) findViewById(R.id.chat_bar_more);
		moreLayout.setVisibility(View.GONE);

		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		contentEdit = (EditText) findViewById(R.id.chat_bar_content);
		contentEdit.setOnClickListener(this);
		contentEdit.setFocusable(false);
		contentEdit.requestFocus();
		contentEdit.requestFocusFromTouch();
		contentEdit.addTextChangedListener(new ChatBarTextWatcher(this));

		initMorePanel();
	}

	private void initMorePanel(){
		moreViewPager = (ViewPager) findViewById(R.id.chat_bar_more_viewpager);
		faceAdapter = new FacePagerAdapter();
		moreViewPager.setAdapter(faceAdapter);
		moreViewPager.setOnPageChangeListener(new DotPageListener());

		dotLayout = (LinearLayout) findViewById(R.id.chat_bar_more_dot);
		dotLayout.removeAllViews();
		int pageCount = faceAdapter != null ? faceAdapter.getCount() : 0;
		if (pageCount > 0) {
			dotImages = new ImageView[pageCount];
			for (int i = 0; i < pageCount; i++) {
				dotImages[i] = new ImageView(context);
				LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dotImages[i].setLayoutParams(lp);
				dotImages[i].setImageResource(R.drawable.im_conversation_more_dot_grey);
				int padding = (int) (3 * (getResources().getDisplayMetrics().density / 1.5f));
				dotImages[i].setPadding(padding, 0, padding, 0);
				dotLayout.addView(dotImages[i]);
			}
			dotImages[0].setImageResource(R.drawable.im_conversation_more_dot_light);
		}
	}
	
	public CharSequence getContent(){
		return contentEdit.getText();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_bar_friends:
			if(listener != null && listener.onFriendsClicked()){
				return;
			}
			break;
			
		case R.id.chat_bar_face:
			if(listener != null && listener.onFaceClicked()){
				return;
			}
			showFacePanel();
			break;

		case R.id.chat_bar_sendMsg:
			if(listener != null && listener.onSend(getContent())){
				return;
			}
			break;
			
		case R.id.chat_bar_content:
			if(listener != null && listener.onContentClicked()){
				return;
			}
			showInputMethod();
			break;
		}
	}

	private class FacePagerAdapter extends PagerAdapter{

		private int facesPerPage = 20 ;     //每一页显示的表情个数
		private int[] faceIds = {R.id.im_conversation_more_face_11, R.id.im_conversation_more_face_12,
				R.id.im_conversation_more_face_13,R.id.im_conversation_more_face_14,
				R.id.im_conversation_more_face_15,R.id.im_conversation_more_face_16,
				R.id.im_conversation_more_face_17,R.id.im_conversation_more_face_21,
				R.id.im_conversation_more_face_22,R.id.im_conversation_more_face_23,
				R.id.im_conversation_more_face_24,R.id.im_conversation_more_face_25,
				R.id.im_conversation_more_face_26,R.id.im_conversation_more_face_27,
				R.id.im_conversation_more_face_31,R.id.im_conversation_more_face_32,
				R.id.im_conversation_more_face_33,R.id.im_conversation_more_face_34,
				R.id.im_conversation_more_face_35,R.id.im_conversation_more_face_36};    //每一页显示表情的控件 ID
		private ArrayList<FaceItem> faces;
		private ArrayList<View> pages;

		public FacePagerAdapter() {
			if(faces != null){
				faces.clear();
				faces = null;
			}
			//1 获取所有的表情
			faces = FaceHelper.getFaceItems();

			//2 逐页每一页进行分析
			if(pages == null){
				pages = new ArrayList<View>();
			}else{
				pages.clear();
			}
			int count = faces == null ?  0 : (faces.size() + facesPerPage - 1) / facesPerPage;
			for (int pos = 0; pos < count; pos ++){
				// 每一个 pos 对应一页
				LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.im_conversation_more_faceitem, null, false);
				for (int loc = 0; loc < facesPerPage; loc ++){
					if((facesPerPage * pos + loc) < faces.size()){
						((ImageView) layout.findViewById(faceIds[loc])).setVisibility(View.VISIBLE);
						((ImageView) layout.findViewById(faceIds[loc])).setImageResource(faces.get(facesPerPage * pos + loc).getResId());
					}else{
						((ImageView) layout.findViewById(faceIds[loc])).setVisibility(View.INVISIBLE);
					}
					((ImageView) layout.findViewById(faceIds[loc])).setOnClickListener(new FaceClickListener(pos));
				}
				((ImageView) layout.findViewById(R.id.im_conversation_more_face_37)).setVisibility(View.VISIBLE);
				((ImageView) layout.findViewById(R.id.im_conversation_more_face_37)).setImageResource(R.drawable.im_staticface_delete);
				((ImageView) layout.findViewById(R.id.im_conversation_more_face_37)).setOnClickListener(new FaceClickListener(pos));
				pages.add(layout);
			}
		}
		
		private class FaceClickListener implements OnClickListener{

			private int pageIndex;
			
			public FaceClickListener(int pageIndex) {
				this.pageIndex = pageIndex;
			}
			
			@Override
			public void onClick(View v) {
				int faceIndex = 0;
				switch (v.getId()) {
				case R.id.im_conversation_more_face_11:
					faceIndex = 0;
					break;
				case R.id.im_conversation_more_face_12:
					faceIndex = 1;
					break;
				case R.id.im_conversation_more_face_13:
					faceIndex = 2;
					break;
				case R.id.im_conversation_more_face_14:
					faceIndex = 3;
					break;
				case R.id.im_conversation_more_face_15:
					faceIndex = 4;
					break;
				case R.id.im_conversation_more_face_16:
					faceIndex = 5;
					break;
				case R.id.im_conversation_more_face_17:
					faceIndex = 6;
					break;
				case R.id.im_conversation_more_face_21:
					faceIndex = 7;
					break;
				case R.id.im_conversation_more_face_22:
					faceIndex = 8;
					break;
				case R.id.im_conversation_more_face_23:
					faceIndex = 9;
					break;
				case R.id.im_conversation_more_face_24:
					faceIndex = 10;
					break;
				case R.id.im_conversation_more_face_25:
					faceIndex = 11;
					break;
				case R.id.im_conversation_more_face_26:
					faceIndex = 12;
					break;
				case R.id.im_conversation_more_face_27:
					faceIndex = 13;
					break;
				case R.id.im_conversation_more_face_31:
					faceIndex = 14;
					break;
				case R.id.im_conversation_more_face_32:
					faceIndex = 15;
					break;
				case R.id.im_conversation_more_face_33:
					faceIndex = 16;
					break;
				case R.id.im_conversation_more_face_34:
					faceIndex = 17;
					break;
				case R.id.im_conversation_more_face_35:
					faceIndex = 18;
					break;
				case R.id.im_conversation_more_face_36:
					faceIndex = 19;
					break;
				case R.id.im_conversation_more_face_37:
					Log.d(logTag, "删除文字或表情");
					if (contentText != null && contentText.length() > 0) {
						int cursorStart = contentEdit.getSelectionStart();
						int cursorEnd = contentEdit.getSelectionEnd();
						String preStr = contentText.substring(0, cursorStart);
						String postStr = contentText.substring(cursorEnd);
						int start = FaceHelper.snapToTokenStart(context, preStr, preStr.length() - 1);
						preStr = preStr.substring(0, start);
						String content = preStr + postStr;
						SpanConfig config = new SpanConfig(contentEdit.getTextSize());
						config.setCursorStart(cursorEnd);
						FaceHelper.applyFaceInput(context, contentEdit, contentText, content, config);
					}
					return;
				default:
					return;
				}
				int index = pageIndex * facesPerPage + faceIndex;
				if(faces != null && index >= 0 && index < faces.size()){
					// 输出当前点击的表情
					Log.d(logTag, "表情点击  " + faces.get(index).getFirstCode());

					//把表情插入输入框
					if(contentEdit != null) {
						int cursorStart = contentEdit.getSelectionStart();
						int cursorEnd = contentEdit.getSelectionEnd();
						String preStr = contentText.substring(0, cursorStart);
						String postStr = contentText.substring(cursorEnd);
						String tempStr = preStr + faces.get(index).getFirstCode();
						Log.d(logTag, "tempStr = " + tempStr);
						SpanConfig config = new SpanConfig(contentEdit.getTextSize());
						config.setCursorStart(cursorEnd);
						FaceHelper.applyFaceInput(context, contentEdit, contentText, tempStr + postStr, config);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return  pages == null ? 0 : pages.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(pages != null && position < pages.size()){
				container.removeView(pages.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View page;
			if(pages != null && position < pages.size()){
				container.addView(pages.get(position));
				page = pages.get(position);
			}else{
				page =  null;
			}
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	public class DotPageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			if (dotImages != null) {
				for(int i = 0; i < dotImages.length; i++){
					if(i == index){
						dotImages[i].setImageResource(R.drawable.im_conversation_more_dot_light);
					}else{
						dotImages[i].setImageResource(R.drawable.im_conversation_more_dot_grey);
					}
				}
			}
		}
		
	}

	private void showFacePanel() {
		contentEdit.setFocusable(true);
		contentEdit.requestFocus();
		contentEdit.requestFocusFromTouch();
		boolean isKeyboardHide = inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		if(!isKeyboardHide){
			if (moreLayout != null) {
				moreLayout.setVisibility(View.VISIBLE);
				faceButton.setImageResource(R.drawable.input_bttn_emotion_light);
			}
		}else{
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (moreLayout != null) {
						moreLayout.setVisibility(View.VISIBLE);
						faceButton.setImageResource(R.drawable.input_bttn_emotion_light);
					}
				}
			};
			handler.postDelayed(runnable, 500);
		}
	}

	private void showInputMethod() {
		Log.d(logTag, "点击搜索框");
		contentEdit.setFocusable(true);
		contentEdit.requestFocus();
		contentEdit.requestFocusFromTouch();
		if (moreLayout != null  && moreLayout.getVisibility() != View.GONE) {
			moreLayout.setVisibility(View.GONE);
			faceButton.setImageResource(R.drawable.input_bttn_emotion_dim);
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (inputMethodManager != null && contentEdit != null) {
						inputMethodManager.showSoftInput(contentEdit, 0);
					}
				}
			};
			handler.postDelayed(runnable, 500);
		}else{
			if (inputMethodManager != null && contentEdit != null) {
				inputMethodManager.showSoftInput(contentEdit, 0);
			}
		}
	}
}
