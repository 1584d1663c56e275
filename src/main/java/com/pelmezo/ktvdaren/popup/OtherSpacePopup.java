/*
 * Full-screen menu for another user's space that appears as soon as it is constructed. Taps on the
 * background image or the outer layout close it. The two text entries check app state before
 * opening an activity, and every handled tap ends by closing the menu. dismiss() closes the window
 * first and then calls BasePopup's dismiss.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.QRCodeScanAty;
import com.pelmezo.ktvdaren.activities.ShakeSongActivity;
import com.pelmezo.ktvdaren.activities.ShakeSongNewActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 空间更多菜单
 */
public class OtherSpacePopup extends BasePopup {

	private Context context;
	private View view;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;

	private LinearLayout layout;
	private TextView reportView;
	private TextView blacklistView;
	private ImageView bgView;

	public OtherSpacePopup(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.otherspacemore_popupwindow, null,
				false);
		// Fills the parent in both directions, so taps outside the entries land on the background
		// or layout views handled below.
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,
				true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Shown before bindViews, so the click listeners are attached while the window is already
		// visible.
		popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
		this.bindViews(view);
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	/**
	 * 绑定页面视图
	 */
	public void bindViews(View v) {
		layout = (LinearLayout) v.findViewById(R.id.otherspacemore_layout);
		layout.setOnClickListener(new OtherSpaceClickListener());
		reportView = (TextView) v.findViewById(R.id.otherspacemore_report);
		reportView.setOnClickListener(new OtherSpaceClickListener());
		blacklistView = (TextView) v.findViewById(R.id.otherspacemore_blacklist);
		blacklistView.setOnClickListener(new OtherSpaceClickListener());
		bgView = (ImageView) v.findViewById(R.id.otherspacemore_viewbg);
		bgView.setOnClickListener(new OtherSpaceClickListener());
		// These labels replace whatever the layout defines, so the report view starts the
		// song-throwing flow and the blacklist view starts the room-binding flow.
		blacklistView.setText("绑定房台");
		reportView.setText("甩歌");
	}

	/**
	 * 关闭菜单
	 */
	@Override
	public void dismiss() {
		popupWindow.dismiss();
		super.dismiss();
	}

	/**
	 * 菜单事件监听器类
	 * 
	 */
	class OtherSpaceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.otherspacemore_layout:
				case R.id.otherspacemore_viewbg:
					dismiss();
					break;
				case R.id.otherspacemore_report:{
					// 判断是否具备网络服务器连接条件
					ServiceBridge bridge = ServiceBridge
							.getInstance(KtvDarenApplication.application);
					// State 4 combined with an HTTP server type opens ShakeSongNewActivity
					// directly and skips the room and login checks below.
					if ( bridge.getState() == 4
								&& bridge.getServerType() == ServiceBridge.ServerType.HTTP_SERVER) {
						Intent netServerIntent = new Intent(context,ShakeSongNewActivity.class);
						context.startActivity(netServerIntent);
						dismiss();
						break;
					}
					// 判断是否已绑定房台
					boolean connected = NetworkState.joined;
					// Otherwise the user needs both a joined room (NetworkState.joined) and a
					// logged-in account; a uid of 0 counts as not logged in.
					if (connected) {
						// 判断是否登录
						final long uid = AccountManager.getInstance()
								.getCurrentUid(context);
						if (uid != 0) {
							// 向广播服务发送消息
							BroadCastServer.handler.sendEmptyMessage(24);
							// 跳转到甩歌界面
							Intent intent = new Intent(context,ShakeSongActivity.class);
							context.startActivity(intent);
						} else {
							ToastUtils.showShort(context, "请先登录，再进行甩歌");
						}
					} else {
						ToastUtils.showShort(context, "请先绑定房台，再进行甩歌");
					}
					dismiss();
					break;
				}
				case R.id.otherspacemore_blacklist: {
					// The empty defaults make a missing current user fail the check below, the
					// same as a null or empty name or password.
					String pwd = "";
					String username = "";

					UserInfoEntity currentUser = AccountManager.getInstance().getCurrentUser(context);
					if (currentUser != null) {
						pwd = currentUser.getPwd();
						username = currentUser.getUsername();
					}
					if (pwd == null || username == null || pwd.equals("") || username.equals("")) {
						ToastUtils.showShort(context, "请先登录，再进行绑定房台");
					} else {
						Intent intent = new Intent(context, QRCodeScanAty.class);
						intent.putExtra("ViewIndex", 0);
						context.startActivity(intent);
					}
					// Last case, so no break is needed; the menu closes whether or not the scanner
					// was opened.
					dismiss();
				}
			}

		}
	}
}
