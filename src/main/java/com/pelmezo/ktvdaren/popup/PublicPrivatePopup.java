/*
 * Shows a centered card for another user, with buttons for public chat, private chat and adding
 * attention. The Builder sets the ids, avatar background and title; build then inflates the views
 * and starts a server lookup. SearchUserCallback later stores the user, fills the views and calls
 * showUserInfo. Attention clicks start an AddAttentionTask behind a progress popup, and
 * AttentionResultListener updates the user and the button from its result. Chat clicks and
 * dismissal are forwarded to the optional PublicPrivateListener.
 */
package com.pelmezo.ktvdaren.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.TransparentPaintTextView;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class PublicPrivatePopup implements View.OnClickListener {
	
	public static interface PublicPrivateListener{
		void onPublicChat();
		void onPrivateChat();
		void onDismissed();
	}
	
	/**
	 * Each setter writes straight into the popup. userId and encryptedId must be set before build,
	 * because bindViews throws when either is missing.
	 */
	public static class Builder {
		private PublicPrivatePopup popup;
		
		public Builder(Context context, PublicPrivateListener listener) {
			popup = new PublicPrivatePopup();
			popup.context = context;
			popup.listener = listener;
		}
		
		public Builder userId(int userId) {
			popup.userId = userId;
			return this;
		}
		
		public Builder encryptedId(String encryptedId) {
			popup.encryptedId = encryptedId;
			return this;
		}
		
		public Builder background(Drawable background) {
			popup.background = background;
			return this;
		}
		
		public Builder title(String title) {
			popup.title = title;
			return this;
		}
		
		/**
		 * createPopup runs before requestUserInfo so the views exist by the time the reply fills
		 * them.
		 */
		public PublicPrivatePopup build() {
			popup.createPopup();
			popup.requestUserInfo();
			return popup;
		}
		
	}

	int userId;
	String encryptedId;
	private Context context;
	private LayoutInflater  inflater;
	private PopupWindow popup;
	private View anchor;
	private Drawable background;
	private CharSequence title;
	/**
	 * Stays null until the user lookup answers. updateAttentionButton and onAttentionClick both
	 * read its position, and showUserInfo reads its thumbnail.
	 */
	ChorusDetail user;
	PublicPrivateListener listener;
	
	private CircleImageView avatar;
	TransparentPaintTextView levelName;
	
	TextView nickname;
	Button attentionButton;
	private TextView publicButton, privateButton;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_attention:
			onAttentionClick();
			break;
		case R.id.btn_public_to_say:
			if(listener != null){
				listener.onPublicChat();
			}
			break;
		case R.id.btn_private_to_say:
			if(listener != null){
				listener.onPrivateChat();
			}
			break;
		}
	}

	private void createPopup() {
		inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout is both the window's content and the view passed to showAtLocation.
		anchor = inflater.inflate(R.layout.public_private_pop_win, null, false);
		popup = new PopupWindow(anchor, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popup.setOutsideTouchable(true);
		bindViews();
		popup.setFocusable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(listener != null){
					listener.onDismissed();
				}
			}
		});
		
		
	}
	
	public void dismiss() {
		if(popup != null){
			popup.dismiss();
		}
	}
	
	public boolean isShowing(){
		return (popup != null) ? popup.isShowing() : false;
	}
	
	public void show() {
		if(popup != null){
			popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			popup.update();
		}
	}
	
	private void bindViews() {
		 avatar  = (CircleImageView) anchor.findViewById(R.id.img_target);
		 levelName = (TransparentPaintTextView) anchor.findViewById(R.id.tv_level_name);
		 nickname = (TextView) anchor.findViewById(R.id.tv_nickname);
		 attentionButton = (Button) anchor.findViewById(R.id.btn_attention);
		 attentionButton.setOnClickListener(this);
		 privateButton = (TextView) anchor.findViewById(R.id.btn_private_to_say);
		 publicButton = (TextView) anchor.findViewById(R.id.btn_public_to_say);
		 BitmapDrawable overlay = (BitmapDrawable) context.getResources().getDrawable(R.drawable.kongjian_personal_title_bg);
		 levelName.setOverlayDrawable(overlay);
		 publicButton.setOnClickListener(this);
		 privateButton.setOnClickListener(this);
		 // This check runs after the views are bound. A userId of 0 or a null encryptedId throws
		 // IllegalArgumentException out of build.
		 if(userId == 0 || encryptedId == null){
			 throw new IllegalArgumentException("\u5f53\u524d\u7528\u6237id\u4e0e\u8981\u663e\u793a\u7684\u7528\u6237\u7684\u52a0\u5bc6id\u4e0d\u53ef\u4e3a\u7a7a!");
		 }
		 // The attention button stays disabled until the user info arrives.
		 attentionButton.setEnabled(false);
		 if(background != null){
			 avatar.setBackgroundDrawable(background);
		 }
		 if(!TextUtils.isEmpty(title)){
			 nickname.setText(title);
		 }else{
			 nickname.setVisibility(View.GONE);
		 }
		 // The level name stays hidden until the lookup fills it in and shows it.
		 levelName.setVisibility(View.GONE);
		 }
	final void toast(CharSequence message){
		ToastUtils.showShort(context, message);
	}
	
	private void requestUserInfo() {
		 // Builds a query of the form UserID=<encryptedId>&CurUserID=<userId>, so a userId of 42
		 // ends it with "&CurUserID=42".
		 StringBuilder b = new StringBuilder(128);
		 b.append("UserID=");
		 b.append(encryptedId).append("&CurUserID=").append(userId);
		 // The request is given a SearchUserCallback that holds this popup, so the reply can write
		 // into its fields and views.
		 new ServiceRequest("UserService.aspx","searchusercommoninfoencrypt",b.toString(),new Object[0]).execute(new SearchUserCallback(this));
	}
	

	final void showUserInfo() {
		// A null thumbnail is passed on as a null URL, together with a default head image
		// resource.
		String avatarUri = (user.getThumbnail() == null) ? null : user.getThumbnail().toString();
		avatar.loadUrlWithResource(avatarUri, R.drawable.personalinfo_defaultheadimage_style2);
		updateAttentionButton();
	}
	protected void updateAttentionButton(){
		// The button is enabled first, and only position 2 disables it again. Positions -3 and -4
		// also show a toast each time this runs. Any other position keeps the current label.
		attentionButton.setEnabled(true);
		if(userId != 0){
			switch(user.getPosition()){
			case -3:
				attentionButton.setText("\u5173\u6ce8");
				toast("\u6dfb\u52a0\u5173\u6ce8\u5931\u8d25, \u5bf9\u65b9\u5728\u4f60\u7684\u9ed1\u540d\u5355\u4e2d");
				break;
			case -4:
				attentionButton.setText("\u5173\u6ce8");
				toast("\u7531\u4e8e\u5bf9\u65b9\u7684\u9690\u79c1\u8bbe\u7f6e\uff0c\u6dfb\u52a0\u5173\u6ce8\u5931\u8d25...");
				break;
			case 2:
				attentionButton.setText("\u5df2\u5173\u6ce8");
				attentionButton.setEnabled(false);
				break;
			case 3:
				attentionButton.setText("\u5173\u6ce8");
				break;
			}
		}
	}
	/**
	 * The button is disabled at once to block repeat clicks. Positions -3 and 3 send the request,
	 * -4 only shows a toast, and any other position does nothing more.
	 */
	private synchronized void onAttentionClick() {
		attentionButton.setEnabled(false);
		switch(user.getPosition()){
		case -3:
			addAttention();
			break;
		case -4:
			toast("\u7531\u4e8e\u5bf9\u65b9\u7684\u9690\u79c1\u8bbe\u7f6e\uff0c\u6dfb\u52a0\u5173\u6ce8\u5931\u8d25...");
			break;
		case 3:
			addAttention();
			break;
		}
	}
	@SuppressLint("NewApi")
	private void addAttention() {
		// AttentionResultListener is registered with the progress popup here, and the task later
		// closes that popup with its result.
		CommonPopupWindow progressDialog = new CommonPopupWindow(context);
		progressDialog.show("\u6dfb\u52a0\u5173\u6ce8\u4e2d...", new AttentionResultListener(this));
		progressDialog.showNow();
		AsyncTask<Object, Integer, Integer> task = new AddAttentionTask(this,progressDialog);
		try{
			// On API 11 and later the task runs on the thread pool executor, so it does not queue
			// behind other AsyncTasks. Older versions use plain execute.
			if(Build.VERSION.SDK_INT>=11){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				task.execute();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
		
}
