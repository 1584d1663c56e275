package com.pelmezo.ktvdaren.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;

/**
 * <b>功能说明</b><br>
 * 聊天项目 View<br>
 * 
 */
public class ChatItemView extends LinearLayout {

	// 列表项目的数据
	ChatMessage item;
	// 用于显示用户头像
	private ImageView avatarView;
	// 用于点击事件
	ItemClickDelegate clickDelegate;
	// 用于显示未读消息的上标
	private TextView unreadCountView;
	// 显示列表项目的最新消息
	private TextView latestMsgView;
	// 显示列表项目的日期
	private TextView dateView;
	// 显示列表项目的标题
	private TextView titleView;
	// 后台加载头像的任务
	private AvatarLoadTask loadTask;
	// 标识是否在显示缺省的头像
	private boolean defaultAvatarShown = false;

	/**
	 * <b>功能说明</b><br>
	 * 用于相应聊天列表项目点击事件的接口<br>
	 * 
	 */
	public interface ItemClickDelegate {
		void onMessageClick(ChatMessage source, View view);
	}

	/**
	 * <b>创建说明</b><br>
	 * 聊天项目的构造器<br>
	 */
	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * <b>功能说明</b><br>
	 * 完全构造聊天项目的 View<br>
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 显示头像图片
		avatarView = (ImageView) findViewById(R.id.chat_list_item_img);
		// 显示消息日期
		dateView = (TextView) findViewById(R.id.chat_list_item_txt_date);
		// 显示最新消息
		latestMsgView = (TextView) findViewById(R.id.chat_list_item_txt_latest_msg);
		// 显示标题
		titleView = (TextView) findViewById(R.id.chat_list_item_txt_title);
		// 显示未读消息学数量
		unreadCountView = (TextView) findViewById(R.id.chat_list_item_txt_unread_count);

		// 聊天项目点击事件监听器
		ChatItemClickListener click = new ChatItemClickListener(this);
		// 头像点击
		avatarView.setOnClickListener(click);
	}

	/**
	 * <b>功能说明</b><br>
	 * 初始化聊天项目上的内容<br>
	 */
	public void setItem(ChatMessage item) {

		// 记录聊天项目的数据
		this.item = item;

		if (item == null) {
			// 设置记录头像的图片
			setAvatar(null, false);
			// 设置标题内容
			titleView.setText("");
			// 设置最新消息的日期
			dateView.setText("");
			// 设置最新消息的内容
			latestMsgView.setText("");
			// 设置未读消息数量
			unreadCountView.setVisibility(View.INVISIBLE);
		} else {
			// 定义文字变量
			String text;
			// 获取聊天的标题
			text = item.getTitle();
			// 设置标题内容
			if (text == null || "".equals(text)) {
				titleView.setText("会话");
			} else {
				titleView.setText(text);
			}

			// 转换最新消息的日期
			text = item.getTimeText();
			// 设置最新消息的日期
			dateView.setText(text);

			//草稿
			CharSequence draft = UserService.loadDraft(getContext(), item.getId());
			if(TextUtils.isEmpty(draft)) {
				// 设置最新消息的内容
				text = item.getLastMsg();
				FaceHelper.applyFaceInput(getContext(), latestMsgView, latestMsgView.getText().toString(), text + " ", null);
			} else {
				text = "[草稿] " + draft;
				FaceHelper.applyFaceInput(getContext(), latestMsgView, latestMsgView.getText().toString(), text, null);
				SpannableString ss = new SpannableString(latestMsgView.getText());
				ss.setSpan(new ForegroundColorSpan(0xFFB11111), 0, "[草稿]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				latestMsgView.setText(ss);
			}

			// 设置未读消息数量
			int n = item.getUnreadCount();
			if (n > 0) {
				// 设置未读消息的数量变量
				if (n > 99) {
					// 超过 99 条未读消息时显示 N
					unreadCountView.setText("N");
				} else {
					unreadCountView.setText("" + n);
				}
				unreadCountView.setVisibility(View.VISIBLE);
			} else {
				unreadCountView.setVisibility(View.INVISIBLE);
			}

			// 显示器项目的图标
			Bitmap ic = ChatItemView.getSystemIcon(getContext(), item.getType());
			if (ic != null) {
				setAvatar(ic, false);
			} else {
				ic = item.loadBitmap(getContext());
				if (ic != null) {
					setAvatar(ic, false);
				} else {
					setAvatar(null, false);
				}

				// 然后启动加载头像的任务
				if (!item.isLoaded()) {
					if (loadTask != null) {
						// 当前存在拉取图标的线程，则停止之
						loadTask.cancel(true);
						loadTask = null;
					}
					// 创建拉取图标的线程并运行
					loadTask = new AvatarLoadTask();
					loadTask.startLoad(item);
				}
			}
		}
	}

	/**
	 * <b>功能说明</b><br>
	 * 对象显示的头像<br>
	 * 
	 * @param avatar
	 *            头像图片
	 * @param animate
	 *            是否显示动画
	 */
	private void setAvatar(Bitmap avatar, boolean animate) {
		if (avatar == null) {
			if (!defaultAvatarShown) {
				// 显示缺省的头像
				Resources res = getResources();
				Drawable df = res.getDrawable(R.drawable.personalinfo_defaultheadimage_style2);
				Bitmap defaultAvatar = ((BitmapDrawable) df).getBitmap();
				Bitmap round = BitmapUtils.roundCorners(defaultAvatar, 0.2f);
				avatarView.setImageBitmap(round);
				defaultAvatarShown = true;
			}
		} else {
			Bitmap round = BitmapUtils.roundCorners(avatar, 0.2f);
			if (animate) {
				Drawable old = avatarView.getDrawable();
				Bitmap oldBitmap = (old == null || !(old instanceof BitmapDrawable)) ? null : ((BitmapDrawable) old).getBitmap();
				CacheImageUtil.crossFadeBitmaps(avatarView, oldBitmap, round);
			} else {
				avatarView.setImageBitmap(round);
			}
			defaultAvatarShown = false;
		}
	}

	private static Bitmap getSystemIcon(Context context, int type) {
		Bitmap bitmap = null;
		switch (type) {
		case 3:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
			break;
		case 4:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.im_icon_personal_notification)).getBitmap();
			break;
		case 5:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.im_icon_friend_inviting)).getBitmap();
			break;
		case 9:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.im_icon_footprints)).getBitmap();
			break;
		default:
			break;
		}
		return bitmap;
	}

	/**
	 * <b>功能说明</b><br>
	 * 在后台拉取会话头像<br>
	 * 
	 */
	class AvatarLoadTask extends AsyncTask<ChatMessage, Object, Boolean> {

		// 用于对比是否是同一条数据的标识
		private int itemId;

		protected void onPostExecute(Boolean result) {
			onAvatarLoaded(result);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		void startLoad(ChatMessage item) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
				} else {
					execute(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(ChatMessage... item) {
			return loadAvatar(item);
		}

		protected Boolean loadAvatar(ChatMessage... item) {
			Boolean result = false;
			if (item.length == 0 || item[0] == null) {
				return result;
			}
			// 记录当前拉取头像的数据 ID
			itemId = item[0].getId();
			// 取得头像
			result = item[0].hasCachedBitmap(getContext());
			return result;
		}

		protected void onAvatarLoaded(Boolean result) {
			if (result) {
				ChatMessage item2 = item;
				if (item2 != null && item2.getId() == itemId) {
					Bitmap bitmap = item2.loadBitmap(getContext());
					if (bitmap != null) {
						setAvatar(bitmap, true);
					}
				}
			}
			loadTask = null;
		}

	}

	/**
	 * <b>功能说明</b><br>
	 * 设置点击事件的处理 <br>
	 * 
	 * @param clickDelegate
	 *            点击事件的处理 <br>
	 * 
	 */
	public void setOnClickDelegate(ItemClickDelegate clickDelegate) {
		this.clickDelegate = clickDelegate;
	}

}
