/*
 * Builds an animated popup that shows a user's avatar, nickname and signature with a 20-character
 * message box, and sends an invite when OK is tapped. The create factory inflates and wires the
 * views and makes the dialog its own text watcher and click listener. The OK click calls
 * onInviteStart and starts an InviteThread, which reads friend, source, context and inputEdit from
 * package-private fields and reports back through listener. Showing the popup loads the avatar,
 * dismissing it recycles the avatar, and onDismissed tells the listener the popup closed.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class PopupMenuDialog extends AnimatedPopup implements TextWatcher {

	private boolean visible;
	private CircleImageView avatar;
	private TextView nickText;
	private TextView signatureText;
	EditText inputEdit;
	private TextView charCountText;
	private View okButton;

	Context context;
	InviteListener listener;
	ChatUser friend;
	int source;

	private PopupMenuDialog(Context ctx, View view, android.widget.FrameLayout.LayoutParams params,
			Animation inAnimation, Animation outAnimation) {
		super(ctx, view, params, inAnimation, outAnimation);
	}

	public static PopupMenuDialog create(Context ctx, ChatUser friend, int source) {
		LayoutInflater layoutInflater = LayoutInflater.from(ctx);
		RelativeLayout layoutView = (RelativeLayout) layoutInflater.inflate(
				R.layout.friend_inviting_popup, null);
		// Touches that no child handles stop at the popup's root layout, because this listener
		// consumes them.
		layoutView.setOnTouchListener(new ConsumeTouchListener());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

		// The popup fills the width minus 20 dp on each side and is centered both ways.
		int horizonMargin = ScreenUtil2.dpToPx(ctx, 20);
		lp.leftMargin = horizonMargin;
		lp.rightMargin = horizonMargin;

		Animation inAni = AnimationUtils.loadAnimation(ctx, R.anim.scale_in);
		inAni.setDuration(300);
		PopupMenuDialog dialog = new PopupMenuDialog(ctx, layoutView, lp, null, null);

		dialog.context = ctx;
		dialog.avatar = (CircleImageView) layoutView.findViewById(R.id.friend_inviting_popup_img);
		dialog.nickText = (TextView) layoutView
				.findViewById(R.id.friend_inviting_popup_txt_nick);
		dialog.signatureText = (TextView) layoutView
				.findViewById(R.id.friend_inviting_popup_txt_signature);
		dialog.inputEdit = (EditText) layoutView.findViewById(R.id.friend_inviting_popup_edit);
		dialog.charCountText = (TextView) layoutView
				.findViewById(R.id.friend_inviting_popup_txt_char_count);
		dialog.okButton = (View) layoutView.findViewById(R.id.friend_inviting_popup_bttn_ok);

		dialog.friend = friend;
		dialog.source = source;

		dialog.nickText.setText(MiscUtils.trimToNull(friend.getNickname()));
		dialog.charCountText.setText("0/20");

		String signature = MiscUtils.trimToNull(friend.getSignature());
		// When isEmptyString reports the trimmed signature as empty, the line is left blank;
		// otherwise the signature gets the "签名:" prefix.
		if (MiscUtils.isEmptyString(signature, false)) {
			dialog.signatureText.setText("");
		} else {
			dialog.signatureText.setText("签名:" + signature);
		}

		// The 20-character filter keeps the count within the 20 in the counter label, which
		// onTextChanged rewrites on each change, so typing 7 characters shows 7/20.
		dialog.inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		dialog.inputEdit.addTextChangedListener(dialog);

		dialog.okButton.setOnClickListener(dialog);
		return dialog;
	}

	public static interface InviteListener {
		void onInviteStart();

		void onInviteSent(ChatUser friend, boolean success);

		void onInviteError(int resultCode);

		void onClose();
	}

	public void setListener(InviteListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the OK button is handled here; other ids go to the parent's onClick. The listener is
	 * notified before the thread starts, and each tap starts a new thread.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.friend_inviting_popup_bttn_ok:
				if (listener != null) {
					listener.onInviteStart();
				}
				new InviteThread(this).start();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// ignore
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int cnt = s.length();
		charCountText.setText(cnt + "/20");
	}

	@Override
	public void afterTextChanged(Editable s) {
		// ignore
	}

	/**
	 * Marks the dialog visible and starts loading the avatar only once it is shown, with a null
	 * source when friend is null.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		visible = true;
		loadAvatar();
	}

	private void loadAvatar() {
		ImageSource source = (friend == null) ? null : friend.getAvatar();
		avatar.loadImage(source);
	}

	/**
	 * The avatar is recycled before the parent's dismiss runs.
	 */
	@Override
	public void dismiss() {
		visible = false;
		avatar.recycle();
		super.dismiss();
	}

	/**
	 * The listener's onClose runs after the parent's onDismissed, and only when a listener is set.
	 */
	@Override
	public void onDismissed() {
		super.onDismissed();
		if (listener != null) {
			listener.onClose();
		}
	}
}
