/*
 * A bottom-sheet PopupWindow that lists share platforms in swipeable pages of eight and starts the
 * chosen share. ShareBuilder fills the fields, and build() runs initView, which needs shareContent
 * set and lays out the pager, dot indicator and grid pages. A tap on a grid item maps page and
 * position to a ShareChannel and lets the ShareCallback intercept it. Otherwise it opens a
 * ConfirmPwDialog for the in-app channel, sends a system share intent, or passes the share to
 * ShareHelper. ShareTargetListener and SharePopupTouchListener reach back into the fields here.
 */
package com.pelmezo.ktvdaren.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.cropimage.util.BitmapUtil;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.SharePwAdapter;
import com.pelmezo.ktvdaren.model.PageIndicator;
import com.pelmezo.ktvdaren.util.ShareChannel;
import com.pelmezo.ktvdaren.util.ShareHelper;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.Choice;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends PopupWindow implements OnClickListener {

	final String tag = ShareDialog.class.getSimpleName();
	public Activity activity;
	/**
	 * Required: build() throws if this is still null.
	 */
	Choice shareContent;
	/** 根视图 */
	private View rootView;
	/** 点击弹出的背景 */
	LinearLayout container;
	/**
	 * Optional; when null, every tap goes straight to the share.
	 */
	ShareCallback interceptor;

	private TextView titleView;
	private ImageView closeButton;
	private ViewPager pager;
	private FrameLayout dotsContainer;
	private CharSequence title = "分享";
	/** view页adapter */
	private SharePagerAdapter pagerAdapter;
	/** 分享栏对象列表 */
	private List<ShareChannel> shareItems;
	/** 页码 */
	private int selectedPage = 0;
	/** view页列表 */
	private List<GridView> pages;
	private PageIndicator dotIndicator;
	ShareHelper shareHelper;

	/** 是否使用默认分享平台 */
	public boolean useDefaultItems = true;
	/** false keeps the sheet open on touches outside it; only the close button dismisses it. */
	boolean cancelable = true;
	/**
	 * The confirm dialog opened for the in-app channel; it is replaced on each such tap and closed
	 * by dismiss.
	 */
	public ConfirmPwDialog shareDialog;

	/**
	 * Private, so instances come only from ShareBuilder, which sets the fields before initView
	 * reads them.
	 */
	private ShareDialog(Context context) {
		super(context);
	}

	public interface ShareCallback {
		/**
		 * Returning true stops the tap handling before the sheet is hidden, leaving the share to
		 * the callback.
		 */
		public boolean shouldInterceptShare(ShareChannel shareChannel,
				int page, int position);

		public void onPlatformShare(ShareChannel shareChannel, int code,
				SocializeEntity shareResponse);
	}

	public static class ShareBuilder {

		private ShareDialog popup;

        /**
         * activity and interceptor are set here; the other setters only store values until
         * build().
         */
        public ShareBuilder(Activity activity, ShareCallback callback) {
			popup = new ShareDialog(activity);
			popup.activity = activity;
			popup.interceptor = callback;
		}

		public ShareBuilder setTitle(CharSequence title) {
			popup.title = title;
			return this;
		}

		public ShareBuilder setUseDefaultItems(boolean useDefaultItems) {
			popup.useDefaultItems = useDefaultItems;
			return this;
		}

		public ShareBuilder setShareContent(Choice shareContent) {
			popup.shareContent = shareContent;
			return this;
		}

		public ShareBuilder setCancelable(boolean cancelable) {
			popup.cancelable = cancelable;
			return this;
		}

		/**
		 * Calls initView, so setShareContent must be called first or an IllegalArgumentException
		 * is thrown.
		 */
		public ShareDialog build() {
			popup.initView();
			return popup;
		}
	}

	/**
	 * Forwards the result to ShareHelper, then refreshes the window with update().
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (shareHelper != null) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
		update();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.share_pw,
				null);

		container = (LinearLayout) rootView
				.findViewById(R.id.share_pw_llytContainer);
		titleView = (TextView) rootView.findViewById(R.id.share_pw_tvTitle);
		closeButton = (ImageView) rootView.findViewById(R.id.share_pw_ivClose);
		closeButton.setOnClickListener(this);
		pager = (ViewPager) rootView.findViewById(R.id.share_pw_vp1);
		dotsContainer = (FrameLayout) rootView
				.findViewById(R.id.share_pw_flytVPContainer);

		titleView.setText(title);

		if (shareContent == null) {
			throw new IllegalArgumentException("参数传送有误!");
		}

		shareHelper = new ShareHelper(activity, shareContent);

		/** 初始化分享平台 */
		shareItems = ShareHelper.getPlatforms(useDefaultItems);

		pagerAdapter = new SharePagerAdapter();
		pager.setAdapter(pagerAdapter);

		// buildDots must run first because buildPages sets the page count on the indicator it
		// creates. setPages follows so the adapter holds the grids before notifyDataSetChanged
		// walks them.
		buildDots();
		buildPages();
		pagerAdapter.setPages(pages);
		pagerAdapter.notifyDataSetChanged();
		setContentView(rootView);
		// 设置popupWindow的宽
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置popupWindow的高
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.fade_style_180);
		// Touches outside the sheet close it only when cancelable is true.
		setOutsideTouchable(cancelable);
		setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
		rootView.setOnTouchListener(new SharePopupTouchListener(this));
	}

	/** 根据返回平台的数量索引,构建分享页对象 */
	private void buildPages() {
		pages = new ArrayList<GridView>();
		// Eight channels per page, so 10 channels give ceil(10/8.0) = 2 pages and 8 give 1.
		int pageNumber = (int) Math.ceil(shareItems.size()
				/ 8.0);

		dotIndicator.setPageCount(pageNumber);
		dotIndicator.setCurPosition(0);
		for (int i = 0; i < pageNumber; i++) {
			GridView gridView = new GridView(activity);
			gridView.setGravity(Gravity.CENTER);
			gridView.setSelector(new ColorDrawable(0));
			// Four columns, so a full page of eight shows two rows.
			gridView.setNumColumns(4);
			gridView.setAdapter(new SharePwAdapter(activity,
					8, shareItems, i));
			// Each listener keeps its page index, which turns grid positions back into shareItems
			// indices.
			gridView.setOnItemClickListener(new ShareItemClickListener(i));
			pages.add(gridView);
		}
	}

	/** 构建分隔点 */
	private void buildDots() {
		FrameLayout dotsLayout = new FrameLayout(activity);
		FrameLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		dotsLayout.setLayoutParams(layoutParams);

		dotIndicator = new PageIndicator(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		dotIndicator.setLayoutParams(params);
		dotsLayout.addView(dotIndicator);
		dotsContainer.addView(dotsLayout);
	}

	class ShareItemClickListener implements OnItemClickListener {

		final ShareDialog outer = ShareDialog.this;

		private int page = -1;

        public ShareItemClickListener(int i) {
			page = i;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int selectPosition, long id) {

			selectedPage = page;

			// Page 1, position 1 gives index 9, matching the page size of 8 used in buildPages.
			int shareItemIndex = (page * 8)
					+ selectPosition;

			ShareChannel shareChannel = shareItems.get(shareItemIndex);

			if (interceptor != null) {
				boolean shouldInterceptShare = interceptor
						.shouldInterceptShare(shareChannel, page,
								selectPosition);
				if (shouldInterceptShare) {
					return;
				}
			}

			// hide only sets the root view to GONE; the PopupWindow itself is not dismissed here.
			ShareDialog.this.hide();
            switch (shareChannel.getChannel()) {
                case KTVDAREN: {
                    // A previous confirm dialog is closed before a new one replaces the field.
                    if (shareDialog != null)
                        shareDialog.dismiss();
                    shareDialog = new ConfirmPwDialog.ConfirmPwBuilder(activity, new ShareTargetListener(this)).setTitle("分享内容")
                            .setMessage(shareContent.getLabel()).build();
                    shareDialog.show();
                    break;
                }
                case MORE_PLATFORM: {// 调出系统分享
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // Order 3 sends an image: only a Bitmap payload is written to share_temp under
                    // StoragePaths.imgsDir and attached as a file Uri, and other payloads start no
                    // chooser. Other orders send the label and hint, joined by a space, as plain
                    // text.
                    if (shareContent.getOrder() == 3) {
                        intent.setType("image/jpg");
                        if (shareContent.getPayload() instanceof Bitmap) {
                            Bitmap bitmap = (Bitmap) shareContent.getPayload();
                            File temp = new File(StoragePaths.imgsDir, "share_temp");
                            BitmapUtil.saveBitmap(bitmap, temp.getParent(), temp.getName());
                            Uri uri = Uri.fromFile(temp);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            activity.startActivity(Intent.createChooser(intent, "分享"));
                        }
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getLabel() + " " + shareContent.getHint());
                        intent.setType("text/plain");
                        activity.startActivity(Intent.createChooser(intent, "分享"));
                    }
                    // The whole sheet is dismissed whether or not a chooser was started.
                    ShareDialog.this.dismiss();
                    break;
                }
                default: {
                    SHARE_MEDIA shareType = shareChannel.getPlatform();

                    // A channel with no platform does nothing further.
                    if (shareType != null) {
                        shareHelper.selectPlatform(shareType)
                                .share(activity, shareType, new ShareResultListener(this, shareChannel));
                    }
                    break;
                }
            }
		}

	}

	protected void showToast(CharSequence msg) {
		ToastUtils.showShort(activity, msg);
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	/**
	 * Restores visibility and calls update before showAtLocation at the bottom of the screen.
	 * PopupWindow ignores showAtLocation while already showing, so after hide it is the visibility
	 * change and update that bring the sheet back.
	 */
	public void show() {
		rootView.setVisibility(View.VISIBLE);
		update();
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled, and it dismisses the sheet whatever cancelable says.
		switch (v.getId()) {
		case R.id.share_pw_ivClose:
			this.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 滑动页面的适配器
	 */
	public class SharePagerAdapter extends PagerAdapter {

		private List<GridView> pages;

		/**
		 * Also refreshes each page's SharePwAdapter, so setPages must have been called before this
		 * runs.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			final int pageSize = pages.size();
			for (int i = 0; i < pageSize; i++) {
				((SharePwAdapter) pages.get(i).getAdapter()).notifyDataSetChanged();
			}
		}

		/**
		 * Appends the given grids to any already held rather than replacing them.
		 */
		public void setPages(List<GridView> pages) {
			if (pages == null) {
				this.pages = new ArrayList<GridView>();
			}
			if (this.pages == null) {
				this.pages = new ArrayList<GridView>();
			}
			for (GridView _grid : pages) {
				this.pages.add(_grid);
			}
		}

		@Override
		public int getCount() {
			return pages == null ? 0 : pages.size();
		}

		/**
		 * The pages are the GridViews themselves, so instantiateItem returns the view it added and
		 * identity is the match test.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}

	@Override
	public void dismiss() {
		if (shareDialog != null)
			shareDialog.dismiss();
		super.dismiss();
	}

}
