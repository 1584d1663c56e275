/*
 * Shows a third-party platform's binding state as a title text and an operate icon, chosen from
 * two OauthHelper checks. setItem writes to the child views, so it needs onFinishInflate to have
 * run first.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.ShareChannel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

/**
 * 第三方授权/检验列表项
 * 
 * （判断是显示为已授权还是未授权，TextView显示内容）
 * （是绑定还是更换授权用户）
 * 
 * 
 */
public class SharePlatformItemView extends LinearLayout {

	private ImageView operateIcon;
	private TextView titleView;
	// 分享渠道item
	private ShareChannel item;

	/**
	 * 分享到第三方客户端平台项
	 * @param context
	 * @param attrs
	 */
	public SharePlatformItemView(Context context, AttributeSet attrs) {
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

		titleView = (TextView) findViewById(R.id.share_platform_item_tvTitle);
		operateIcon = (ImageView) findViewById(R.id.share_platform_item_ivOpearateIcon);
	}

	/**
	 * 设置选项项目
	 * @param item
	 */
	public void setItem(ShareChannel item) {
		this.item = item;

		if (this.item != null) {
			SHARE_MEDIA platform = this.item.getPlatform();
			// A null item, or a channel without a platform, leaves the title and icon unchanged.
			if (platform != null) {
				String optText = "";
				boolean hasInstalled = OauthHelper.isAuthenticatedAndTokenNotExpired(getContext(), platform);
				if (hasInstalled) {
					optText = "已绑定" + this.item.getChannelName();
				} else {
					// Only reached when there is no unexpired token. isAuthenticated returning
					// true here means a binding exists but has expired; false means the platform
					// was never bound, so the label becomes a bind prompt.
					boolean hasExpired = OauthHelper.isAuthenticated(getContext(), platform);
					if (hasExpired) {
						optText = this.item.getChannelName() + "绑定信息已过期";
					} else {
						optText = "绑定" + this.item.getChannelName();
					}
				}
				// When bound, the icon uses GONE so the title takes its space. Otherwise the
				// edit_cross icon is shown.
				if (hasInstalled) {
					operateIcon.setVisibility(View.GONE);
				} else {
					operateIcon.setVisibility(View.VISIBLE);
					operateIcon.setImageResource(R.drawable.edit_cross);
				}

				titleView.setText(optText);
			}

		}
	}

}
