/*
 * Renders one message row: an avatar, a nickname, a relative creation time and the message content
 * with faces applied. The constructors read four child ids from XML attributes, and
 * onFinishInflate turns them into views, throwing if any is missing. setItem then fills those
 * views from a SongItem, whose singer, cate, language, name and number fields carry the message
 * data here. Tapping the avatar opens KongjianActivity for the author of the item last bound.
 * formatTime turns the stored timestamp string into a short day/period/time label.
 */
package com.pelmezo.ktvdaren.model.bbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdarenlib.model.history.SongItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LeaveMsgItemView extends LinearLayout {
	private int headImageId;
	private int nickNameId;
	private int createTimeId;
	private int contentId;
	
	private BaseImageView headImage;
	private TextView nickNameView;
	private TextView createTimeView;
	private TextView contentView;
	
	private Context context;
	private SongItem item;
	/**
	 * Parser for the stored timestamp strings, using the default locale and time zone. It is one
	 * instance per view, so keep calls on the UI thread, since SimpleDateFormat is not
	 * thread-safe.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private UserChatClickListener clickListener;
	
	@SuppressLint("NewApi")
	public LeaveMsgItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(context, attrs);
	}

	public LeaveMsgItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(context, attrs);
	}

	/**
	 * This constructor skips readAttributes, so the four ids stay 0 and no avatar click listener
	 * is created. The lookups in onFinishInflate depend on values that only readAttributes sets.
	 */
	public LeaveMsgItemView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Reads the ids by index 0–3, so that order must match the attribute order in the
	 * BBSLeaveMsgDetailItemView styleable. A missing attribute yields 0 and throws, so a bad
	 * layout fails at inflation rather than at first bind. The click listener is created here so
	 * that onFinishInflate can attach it.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		clickListener = new UserChatClickListener();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BBSLeaveMsgDetailItemView, 0, 0);

		headImageId = array.getResourceId(0, 0);
		if (headImageId == 0) {
			throw new IllegalArgumentException(
					"The img_user_head_id attribute is required and must refer to a valid child.");
		}

		nickNameId = array.getResourceId(1, 0);
		if (nickNameId == 0) {
			throw new IllegalArgumentException(
					"The tv_nick_name_id attribute is required and must refer to a valid child.");
		}
		
		createTimeId = array.getResourceId(2, 0);
		if (createTimeId == 0) {
			throw new IllegalArgumentException(
					"The tv_createTime_id attribute is required and must refer to a valid child.");
		}
		
		contentId = array.getResourceId(3, 0);
		if (contentId == 0) {
			throw new IllegalArgumentException(
					"The tv_leaveMsgContent_id attribute is required and must refer to a valid child.");
		}
		array.recycle();
	}

	/**
	 * Runs once the children exist, which is the first point where the ids read earlier can be
	 * resolved. The listener goes on the avatar only after all four views are found.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		headImage = (BaseImageView) findViewById(headImageId);
		if (null == headImage || !(headImage instanceof BaseImageView)) {
			throw new IllegalArgumentException(
					"the img_user_head attr must refer to an existing ImageView");
		}
		
		nickNameView = (TextView) findViewById(nickNameId);
		if (null == nickNameView || !(nickNameView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the tv_nick_name attr must refer to an existing ImageView");
		}
		
		createTimeView = (TextView) findViewById(createTimeId);
		if (null == createTimeView || !(createTimeView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the tv_createTime attr must refer to an existing ImageView");
		}
		
		contentView = (TextView) findViewById(contentId);
		if (null == contentView || !(contentView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the tv_leaveMsgContent attr must refer to an existing ImageView");
		}
		headImage.setOnClickListener(clickListener);
	}

	/**
	 * A null song is ignored and the previous contents stay. The item is kept so that the avatar
	 * click can read its number and cate later. The default drawable is shown when the singer
	 * image source cannot be loaded.
	 */
	public void setItem(SongItem song) {
		if (null != song) {
			this.item = song;
			headImage.loadImageWithResource(this.item.getSinger(), R.drawable.personalinfo_defaultheadimage_style2);
			nickNameView.setText(this.item.getCate());
			createTimeView.setText(formatTime(this.item.getLanguage()));
			String content = song.getName();
			SpannableString spannableStr = new SpannableString(content);
			// Lets clickable spans in the content react to taps. It is set before FaceHelper fills
			// the view.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			// spannableStr is never null here, so FaceHelper always receives the content string
			// together with the view's current text.
			FaceHelper.applyFaceInput(context, contentView, contentView.getText().toString(), spannableStr == null ? "" : spannableStr.toString(), null);
			
		}
	}
	
	/**
	 * Reads the item at click time, not at bind time, so a reused row opens the author bound most
	 * recently. setItem must have run before any click.
	 */
	private class UserChatClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// WoStatus 2 plus UserCryptId and UserName are the same extras that the family manager
			// and member listeners send to KongjianActivity.
			bundle.putInt("WoStatus", 2);
			String userCryptId = item.getNumber();
			String userName = item.getCate();
			bundle.putString("UserCryptId", userCryptId);
			bundle.putString("UserName", userName);
			Intent intent = new Intent(context, KongjianActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Returns "" when parsing fails or when the time is exactly the epoch. Otherwise it builds a
	 * SimpleDateFormat pattern from an optional day prefix, a period-of-day label and HH:mm, then
	 * formats the parsed time with it.
	 */
	private String formatTime(String strTime){
		Date createTime = null;
		try {
			createTime = dateFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (createTime == null){
			return "";
		}
		long milliTime = createTime.getTime();
		if(milliTime == 0){
			return "";
		}
		StringBuilder msg = new StringBuilder();
		Calendar toDay = Calendar.getInstance();
		// Local midnight today in epoch seconds. For example, at 10:15:30 it subtracts 36000 + 900
		// + 30 = 36930 seconds from now.
		long todayBegin = (toDay.getTimeInMillis() / 1000) - (toDay.get(Calendar.HOUR_OF_DAY) * 3600) - (toDay.get(Calendar.MINUTE) * 60) - toDay.get(Calendar.SECOND);
		long yestodayBegin = todayBegin - 24 * 3600;
		milliTime /= 1000;
		// Anything before yesterday's midnight gets a month/day pattern. Its non-ASCII characters
		// are not pattern letters, so SimpleDateFormat prints them as literals. Times between
		// yesterday's and today's midnight get the literal yesterday label, and today or later get
		// no prefix.
		if(milliTime < yestodayBegin){
			msg.append("MM月dd日");
		}else if(milliTime > yestodayBegin && milliTime < todayBegin){
			msg.append("昨天");
		}
		// seconds since midnight, bucketed into four six-hour periods of the day
		long stamp = milliTime - yestodayBegin;
		// The second modulo keeps the result in 0..86399 even when the message predates
		// yestodayBegin and the difference is negative. For example, 14:30 gives 52200, and 52200
		// / 21600 = 2, which selects the afternoon label.
		stamp = (stamp % (3600 * 24) + 3600 * 24) % (3600 * 24);
		int time = (int)(stamp / 21600);
		// Buckets 0–3 cover 00:00–05:59, 06:00–11:59, 12:00–17:59 and 18:00–23:59. Each case adds
		// a separating space only when a day prefix is already present.
		switch(time){
		case 0:
			msg.append(msg.toString().equals("")?"":" ").append("凌晨");
			break;
		case 1:
			msg.append(msg.toString().equals("")?"":" ").append("上午");
			break;
		case 2:
			msg.append(msg.toString().equals("")?"":" ").append("下午");
			break;
		case 3:
			msg.append(msg.toString().equals("")?"":" ").append("晚上");
			break;
		}
		// HH:mm always comes last. For example, yesterday at 14:30 builds "昨天 下午 HH:mm" and prints
		// "昨天 下午 14:30".
		msg.append(msg.toString().equals("")?"":" ").append("HH:mm");
		// Converts seconds back to milliseconds. The seconds dropped earlier do not matter because
		// only minutes are shown.
		Date date = new Date(milliTime * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat(msg.toString(),Locale.CHINA);
		return sdf.format(date);
	}
}
