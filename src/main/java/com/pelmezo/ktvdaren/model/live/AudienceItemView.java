/*
 * Fills one audience row from a UserSummary and keeps at most one head-picture request running for
 * it. onFinishInflate looks up the child views and must run before bindAudience. bindAudience
 * stores the binder and member, sets the texts and passes the avatar to loadHeadImage, which
 * cancels the row's previous request before starting a new one. The request's listener is given
 * the row and calls onHeadImageLoaded to drop the finished request. Taps on the head picture reach
 * onClick, which passes the tapped view, the row and the member from the last bind to the binder.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ViewBinder;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

/**
 * Row of the live room's audience list: head picture, name and role. A tap on the head picture is
 * handed to the binder with the row's audience member.
 */
public class AudienceItemView extends LinearLayout implements View.OnClickListener {

	ImageView headImage;
	private TextView nameText;
	private TextView roleText;

	private UserSummary audience;
	private ViewBinder<UserSummary> binder;
	/**
	 * The head-picture request still running for this row, or null; kept so a rebind can cancel
	 * it.
	 */
	private ImageLoader.ImageContainer headRequest;

	public AudienceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headImage = (ImageView) findViewById(R.id.audience_item_head);
		nameText = (TextView) findViewById(R.id.audience_item_name);
		roleText = (TextView) findViewById(R.id.audience_item_role);
		headImage.setOnClickListener(this);
	}

	public ImageView getLeftImg() {
		return headImage;
	}

	/**
	 * Shows one audience member. The owner is the enabled member, admins are selected, and
	 * verified members are on the mic.
	 */
	public void bindAudience(ViewBinder<UserSummary> binder, UserSummary audience) {
		this.binder = binder;
		this.audience = audience;
		// A null member blanks the row but still stores the binder, so onClick does nothing until
		// a real member is bound.
		if (audience == null) {
			nameText.setText("");
			roleText.setText("");
			headImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
			return;
		}
		nameText.setText(audience.getDisplayName());
		// The checks run in order, so a member with several flags gets the first matching label; a
		// member with none gets an empty label.
		if (audience.isEnabled()) {
			roleText.setText("房主");
		} else if (audience.isSelected()) {
			roleText.setText("管理员");
		} else if (audience.isVerified()) {
			roleText.setText("麦上");
		} else {
			roleText.setText("");
		}
		loadHeadImage(audience.getOwnerAvatar());
	}

	private void loadHeadImage(ImageSource avatar) {
		// A recycled row may still be loading the previous member's picture; cancelling it keeps
		// that picture from landing on the new member.
		if (headRequest != null) {
			headRequest.cancelRequest();
			headRequest = null;
		}
		// The default shows at once and stays when the avatar or its URL is null or empty.
		headImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
		if (avatar != null && avatar.getFullUrl() != null && avatar.getFullUrl().length() > 0) {
			headRequest = NetworkManager.getInstance().getImageLoader()
					.get(avatar.getFullUrl(), new AudienceHeadListener(this), 0, 0, true, 0);
		}
	}

	/** The head picture is shown (or its default); the request is done. */
	final void onHeadImageLoaded() {
		headRequest = null;
	}

	@Override
	public void onClick(View v) {
		// Both are null before the first bind, and audience stays null after a null member is
		// bound.
		if (binder != null && audience != null) {
			binder.bind(v, this, audience);
		}
	}
}
