/*
 * Shows one share-channel entry as an icon and a title, bound from a ShareChannel through setItem.
 * setItem needs onFinishInflate to have already resolved the two child views. For channels that
 * carry a platform, the icon also depends on whether OauthHelper reports a valid, unexpired
 * authorization.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.ShareChannel;
import com.umeng.socialize.utils.OauthHelper;

/**
 * 分享到第三方客户端的平台条目
 * 
 */
public class SharePWItemView extends LinearLayout {

	private ImageView iconView;
	private TextView titleView;
	// 分享渠道item
	private ShareChannel item;

	/**
	 * Instantiates a new share item view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public SharePWItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		iconView = (ImageView) findViewById(R.id.share_pw_item_ivIcon);
		titleView = (TextView) findViewById(R.id.share_pw_item_tvTitle);
	}

	public void setItem(ShareChannel item) {
		this.item = item;

		// A null item is still stored, but the previous icon and title stay on screen.
		if (this.item != null) {
			if (this.item.getPlatform() != null) {
				boolean hasInstalled = OauthHelper.isAuthenticatedAndTokenNotExpired(
						getContext(), this.item.getPlatform());
				// The off icon appears only when the channel is selected and its platform has no
				// unexpired authorization. Every other case shows the on icon.
				iconView.setImageResource(this.item.isSelected() && !hasInstalled ? this.item.getOffIconRes() : this.item.getOnIconRes());
			} else {
				iconView.setImageResource(this.item.getOnIconRes());
			}
			
			titleView.setText(this.item.getChannelName());
		}
	}
	
}
