/*
 * Wraps the UMeng share service for one Activity and one piece of content. getPlatforms builds the
 * share sheet's entries. selectPlatform stores a default target that share uses when it is called
 * without a platform. onActivityResult must be forwarded from the host activity so a platform's
 * sign-on can finish. reportShare is separate from posting: it sends a count request to the app's
 * server, and its result is only logged.
 */
package com.pelmezo.ktvdaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.Choice;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one piece of content to a social platform through the share service, and reports
 * successful shares to the server.
 */
public class ShareHelper {
	private static final String TAG = "ShareHelper";

	private final Activity activity;
	private final Choice content;
	/**
	 * The service is looked up by the descriptor "com.umeng.share", so every helper created with
	 * that descriptor works with the service registered under it.
	 */
	private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * The default target. It stays null until selectPlatform is called.
	 */
	private SHARE_MEDIA platform;

	public ShareHelper(Activity activity, Choice content) {
		this.activity = activity;
		this.content = content;
	}

	/**
	 * The share sheet's channels. The default set adds the app's own feed first and the system
	 * chooser last around the social platforms.
	 */
	public static List<ShareChannel> getPlatforms(boolean useDefaultItems) {
		// Example: getPlatforms(false) gives WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT.
		// getPlatforms(true) puts KTVDAREN at index 0 and MORE_PLATFORM at index 7.
		List<ShareChannel> channels = new ArrayList<ShareChannel>();
		if (useDefaultItems) {
			channels.add(new ShareChannel(ShareChannel.Channel.KTVDAREN, "K歌达人", null,
					R.drawable.share_channel_ktvdaren, R.drawable.share_channel_ktvdaren, false));
		}
		channels.add(new ShareChannel(ShareChannel.Channel.WEIXIN, "微信好友", SHARE_MEDIA.WEIXIN,
				R.drawable.share_channel_weixin, R.drawable.share_channel_weixin, false));
		channels.add(new ShareChannel(ShareChannel.Channel.WEIXIN_CIRCLE, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE,
				R.drawable.share_channel_weixin_circle, R.drawable.share_channel_weixin_circle, false));
		channels.add(new ShareChannel(ShareChannel.Channel.QQ, "QQ好友", SHARE_MEDIA.QQ,
				R.drawable.share_channel_qq, R.drawable.share_channel_qq, false));
		channels.add(new ShareChannel(ShareChannel.Channel.QZONE, "QQ空间", SHARE_MEDIA.QZONE,
				R.drawable.share_channel_qzone, R.drawable.share_channel_qzone, false));
		channels.add(new ShareChannel(ShareChannel.Channel.SINA, "新浪微博", SHARE_MEDIA.SINA,
				R.drawable.share_channel_sina_on, R.drawable.share_channel_sina_off, true));
		channels.add(new ShareChannel(ShareChannel.Channel.TENCENT, "腾讯微博", SHARE_MEDIA.TENCENT,
				R.drawable.share_channel_tencent_on, R.drawable.share_channel_tencent_off, true));
		if (useDefaultItems) {
			channels.add(new ShareChannel(ShareChannel.Channel.MORE_PLATFORM, "更多", null,
					R.drawable.share_channel_more, R.drawable.share_channel_more, false));
		}
		return channels;
	}

	/** Picks the platform the next share goes to. */
	public ShareHelper selectPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		// Returns this so a call can be chained, as in selectPlatform(p).share(a, null, l).
		return this;
	}

	/** Posts the content to the platform; the listener gets the result. */
	public void share(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		// A null content only blanks the label in the log; the share still goes out.
		Logger2.debug(TAG, "share " + (content == null ? "" : content.getLabel()) + " to " + platform);
		// An explicit platform wins over the selected one. If both are null, null is passed to
		// postShare.
		socialService.postShare(activity, platform == null ? this.platform : platform, listener);
	}

	/** Hands a platform's login result back to its single-sign-on handler. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code picks the handler. If no handler is found, the result is left alone, so
		// other activity results can pass through here safely.
		UMSsoHandler handler = socialService.getConfig().getSsoHandler(requestCode);
		if (handler != null) {
			handler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Counts one share of a news item (a work) by a user on the server; shareClass names the
	 * platform.
	 */
	public void reportShare(Context context, int newsId, int userId, int shareType, String shareClass) {
		ApiRequest request = new ApiRequest(ApiRequests.updateNewsShareCount(userId, newsId, shareType, shareClass, 1)) {
			@Override
			public void onSuccess(String response) {
				Logger2.debug(TAG, "share reported: " + response);
			}

			@Override
			public void onError(VolleyError error) {
				Logger2.warn(TAG, "share report failed: " + error);
			}
		};
		// A failed count is only logged through onError and is not shown to the user.
		request.setShowError(false);
		request.dispatch(TAG);
	}
}
