/*
 * A list row for a song post in a personal space. After inflation it binds its children and builds
 * an image target for the album art. setItem fills the avatar, type icon, titles, publish time,
 * song title, duration or live playback time, source and counts. When the item's seq equals
 * curPlayId, the playback state comes from AppCleanup's static getters. Otherwise the row shows
 * the stored length and the try-listening label. Afterwards a caller drives the play controls
 * through updateProgress, updateSecondaryProgress, showPlayingState, showPausedState and
 * showTryListening. requestLayout is overridden to measure and place the row in place.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.VideoInfo;
import com.pelmezo.ktvdarenlib.util.TimeAgoFormatter;

public class KongjianMessageItemView2 extends FrameLayout {
	private CircleImageView userHead, chorusUserHead;
	private ImageView typeIcon;
	private OverlapImageView albumImage;
	private TextView title1, title2;
	private TextView pubTime;
	private RelativeLayout songGroup;
	private TextView songTitle;
	private TextView playPos, songSource, info;
	private CircleProgressBar progressBar;
	private TextView flowerCount;
	private TextView listeningCount;
	private TextView sharingCount;
	private TextView commentCount;
	/**
	 * This holds the item last passed to setItem. The load methods read it and pass null sources
	 * while it is null.
	 */
	private com.pelmezo.ktvdarenlib.model.VideoInfo entity;
	/**
	 * Created in onFinishInflate around albumImage with default_cd, and handed to
	 * albumImage.loadUrl in loadSongAlbum.
	 */
	private com.android.volley.toolbox.ImageLoader.ImageListener imageLoader;
	private LinearLayout commentPanel;
	private TextView tryListening;

	private ImageView playPauseImage;

	private ViewGroup playPauseLayout;

	private TextView progressText;

	private ViewGroup progressLayout;

	private String tag = KongjianMessageItemView2.class.getSimpleName();

	/***
	 * CircleProgressbar最大值
	 */
	private final int progressMax = 1000;

	public KongjianMessageItemView2(Context context) {
		super(context);
	}

	public KongjianMessageItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView getTryListeningView() {
		return tryListening;
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title1 = (TextView) findViewById(R.id.kongjian_msg_item_txt_title1);
		title2 = (TextView) findViewById(R.id.kongjian_msg_item_txt_title2);

		userHead = (CircleImageView) findViewById(R.id.kongjian_msg_item_img_user_head);
		chorusUserHead = (CircleImageView) findViewById(R.id.kongjian_msg_item_img_chorus_user_head);
		typeIcon = (ImageView) findViewById(R.id.kongjian_msg_item_img_type_icon);
		pubTime = (TextView) findViewById(R.id.kongjian_msg_item_txt_pub_time);

		// Song related views
		songGroup = (RelativeLayout) findViewById(R.id.kongjian_msg_item_grp_song);
		albumImage = (OverlapImageView) findViewById(R.id.kongjian_msg_item_img_album);
		songTitle = (TextView) findViewById(R.id.kongjian_msg_item_txt_song_title);
		playPos = (TextView) findViewById(R.id.kongjian_msg_item_txt_play_pos);
		flowerCount = (TextView) findViewById(R.id.kongjian_msg_item_txt_flower_count);
		listeningCount = (TextView) findViewById(R.id.kongjian_msg_item_txt_listening_count);
		sharingCount = (TextView) findViewById(R.id.kongjian_msg_item_txt_sharing_count);
		commentPanel = (LinearLayout) findViewById(R.id.kongjian_msg_item_llytComment);
		commentCount = (TextView) findViewById(R.id.kongjian_msg_item_txt_comment_count);
		songSource = (TextView) findViewById(R.id.kongjian_msg_item_txt_song_source);
		info = (TextView) findViewById(R.id.kongjian_msg_item_tv_info);
		progressBar = (CircleProgressBar) findViewById(R.id.progressbar_play);
		progressText = (TextView) findViewById(R.id.tv_progress);
		progressLayout = (ViewGroup) findViewById(R.id.layout_progress);
		tryListening = (TextView) findViewById(R.id.tv_try_listening);
		playPauseLayout = (ViewGroup) findViewById(R.id.layout_play_pause);
		playPauseImage = (ImageView) findViewById(R.id.img_play_pause);

		// With this off, these play controls keep their own drawable state and do not copy the
		// row's pressed or selected state.
		progressText.setDuplicateParentStateEnabled(false);
		progressBar.setDuplicateParentStateEnabled(false);
		progressLayout.setDuplicateParentStateEnabled(false);
		playPauseLayout.setDuplicateParentStateEnabled(false);
		playPauseImage.setDuplicateParentStateEnabled(false);

		imageLoader = new com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget(
				albumImage, R.drawable.default_cd, null);
	}

	/**
	 * A null entity does nothing. position becomes the view tag, and curPlayId is compared with
	 * getSeq. fromList 0x01 sets title1 to "我", 0x02 sets it to the extra text, and any other
	 * value leaves title1 as it was.
	 */
	public void setItem(VideoInfo entity, int position, int curPlayId,
			int fromList) {

		if (null != entity) {
			if (null == this.entity) {
				this.entity = new VideoInfo();
			}

			this.entity = entity;
			if (null != this.entity) {
				setTag(position);

				String summary = this.entity.getSummary();
				if (!TextUtils.isEmpty(summary)) {
					info.setVisibility(View.VISIBLE);
					info.setText(summary);
				} else {
					info.setVisibility(View.GONE);
				}
				songTitle.setSingleLine(true);

				loadSongAlbum();
				loadUserHead();

				// A locked item gets the pinned icon and the "主打歌曲" title. Its chorus avatar and
				// title2 appear only if isVisible() is true.
				if (this.entity.isLocked()) {
					typeIcon
							.setImageResource(R.drawable.personalinfo_msg_stick);

					title1.setText("主打歌曲");

					final boolean chorusInfoVisible = this.entity.isVisible();
					setChorusInfoVisibility(chorusInfoVisible);

					if (chorusInfoVisible) {
						title2.setText(CacheImageUtil.trimOrEmpty(this.entity
								.getLang()));
						loadChorusHead();
					}
				} else {

					if (fromList == 0x01) {
						title1.setText("我");
					} else if (fromList == 0x02) {
						title1.setText(CacheImageUtil.trimOrEmpty(this.entity
								.getExtra()));
					}
					final boolean chorusInfoVisible = this.entity.isVisible();
					if (chorusInfoVisible) {
						typeIcon.setImageResource(R.drawable.chorus_sing_msg_type_bg);
						setChorusInfoVisibility(true);
						title2.setText(CacheImageUtil.trimOrEmpty(this.entity
								.getLang()));
						loadChorusHead();
					} else {
						typeIcon.setImageResource(R.drawable.indiv_sing_msg_type_bg);
						setChorusInfoVisibility(false);
					}
				}

				String pubDate = this.entity.getTagText();
				pubDate = TimeAgoFormatter.getInstance().formatRelativeTime(
						pubDate);
				pubTime.setText(pubDate);

				// the shown title starts after the '_' at index 11 when '-' sits at index 3,
				// and ends before ".mp3"
				String filePath = this.entity.getTitle();
				// The title is cut as follows. With '-' at 3 and '_' at 11, it starts at index 12,
				// so "abc-xxxxxxx_Song.mp3" shows "Song". With '-' at 3 but '_' elsewhere, it
				// starts at index 4. Otherwise it starts at 0, so "Song.mp3" shows "Song".
				int firstUnderline = filePath == null ? -1 : filePath
						.indexOf('-');
				if (firstUnderline == 3) {
					firstUnderline = filePath.indexOf('_') == 11 ? filePath
							.indexOf('_') : firstUnderline;

				} else {
					firstUnderline = -1;
				}

				int secondUnderline = filePath == null ? -1 : filePath
						.indexOf(".mp3");
				if (secondUnderline != -1) {
					songTitle.setText(filePath.substring(firstUnderline + 1,
							filePath.indexOf(".mp3")));
				} else {
					// Without ".mp3" the whole title is shown, and a null title shows the literal
					// text "null".
					songTitle.setText(filePath == null ? "null" : filePath);
				}
				progressBar.setMaxProgress(getProgressMaxValue());
				// For the track that is playing, the remaining time is duration minus position in
				// milliseconds. For example, 200000 - 65000 = 135000 gives minute 2 and second 15,
				// shown as "02:15'". A negative result shows 00:00, and minutes are capped at 99.
				if (entity.getSeq() == curPlayId) {
					Log.d(tag, "curPlayId = " + curPlayId + "   MusicID() = "
							+ entity.getSeq());
					int minute = (AppCleanup.getDuration() - AppCleanup.getPosition())
							/ 60000;
					int second = ((AppCleanup.getDuration() - AppCleanup.getPosition()) / 1000) % 60;

					if (minute < 0 || second < 0) {
						minute = 0;
						second = 0;
					}
					minute = minute > 99 ? 99 : minute;
					playPos.setText(String.format("%02d:%02d'", minute, second));
					if (!AppCleanup.isPaused()) {
						Log.d(tag, "SongPlayFromPause");
						showPlayingState();
					} else {
						Log.d(tag, "SongPlayPaused");
						showPausedState();
					}
					// The fractions are scaled to the progressMax range, so a play fraction of 0.4
					// sets 400.
					progressBar.setProgress((int) (AppCleanup.getPlayProgress() * progressMax));
					progressBar.setSecondaryProgress((int) (AppCleanup.getBufferProgress() * progressMax));
				} else {
					Log.d(tag, "not found curPlayId = " + curPlayId
							+ "   MusicID() = " + entity.getSeq());
					// For other rows, getUpdatedAt is treated as a length in milliseconds. For
					// example, 185000 gives "03:05'". The progress is cleared, the play controls
					// are hidden and try-listening is shown.
					int min = (int) this.entity.getUpdatedAt();
					int minute = min / 1000 / 60;
					int second = min / 1000 % 60;
					minute = minute <= 99 ? minute : 99;
					playPos.setVisibility(View.VISIBLE);
					playPos.setText(String
							.format("%02d:%02d'", minute, second));
					progressBar.setProgress(0);
					progressBar.setSecondaryProgress(0);
					playPauseLayout.setVisibility(View.INVISIBLE);
					tryListening.setVisibility(View.VISIBLE);
					progressText.setBackgroundDrawable(null);
				}

				// "ios" and "android" (any case) map to fixed labels. Any other value is shown as
				// "来自" followed by the trimmed text.
				String publishSource = this.entity.getDesc();
				if (!TextUtils.isEmpty(publishSource)) {
					songSource.setVisibility(View.VISIBLE);
					setPublishSource(publishSource);
				} else {
					songSource.setVisibility(View.GONE);
				}

				int flowerCountInt = this.entity.getScore();
				int listeningCountInt = this.entity.getDepth();
				int sharingCountInt = this.entity.getRank();
				int commentCountInt = this.entity.getWeight();

				// Unlike the other counts, commentCount's visibility is left unchanged here.
				flowerCount.setVisibility(View.VISIBLE);
				flowerCount.setText(flowerCountInt + "");
				listeningCount.setVisibility(View.VISIBLE);
				listeningCount.setText(listeningCountInt + "");
				sharingCount.setVisibility(View.VISIBLE);
				sharingCount.setText(sharingCountInt + "");
				commentCount.setText(commentCountInt + "");

				// The tiled background is applied again on every bind.
				CacheImageUtil.setTiledBackground(getContext(), this,
						R.drawable.view_bg);
			}
		}
	}

	private void setPublishSource(String publishSource) {
		if ("ios".equalsIgnoreCase(publishSource)) {
			songSource.setText("来自IOS版");
		} else if ("android".equalsIgnoreCase(publishSource)) {
			songSource.setText("来自Android版");
		} else {
			songSource.setText("来自" + publishSource.trim());
		}
	};

	public void loadUserHead() {
		final ImageSource userHeadSrc = entity == null ? null : entity
				.getThumb();
		userHead.loadImage(userHeadSrc);
	}

	public void loadChorusHead() {
		final ImageSource iconSrc = entity == null ? null : entity.getIcon();
		chorusUserHead.loadImage(iconSrc);
	}

	private void resetChorusHead() {
		chorusUserHead
				.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
	}

	/**
	 * When hidden, the chorus avatar is reset to the default image and title2 is emptied. A reused
	 * row therefore keeps no chorus data from the item it showed before.
	 */
	private void setChorusInfoVisibility(boolean visible) {
		chorusUserHead.setVisibility(visible ? View.VISIBLE : View.GONE);
		title2.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) {
			resetChorusHead();
			title2.setText("");
		}
	}

	public void loadSongAlbum() {
		final ImageSource albumSrc = entity == null ? null : entity
				.getBackdrop();
		// A null backdrop passes null as the URL to loadUrl.
		albumImage.loadUrl(albumSrc == null ? null : albumSrc.toString(),
				imageLoader, 0, 0, true, 0);
	}

	/**
	 * progress is raw, in progressBar units up to progressMax. The elapsed time is curTime minus
	 * startTime. For example, 5000 to 70000 gives 65000, shown as "01:05'", and a negative result
	 * shows 00:00.
	 */
	public void updateProgress(int progress, int startTime, int curTime) {
		progressBar.setProgress(progress);
		progressText.setVisibility(View.VISIBLE);
		int minute = (curTime - startTime) / 60000;
		int second = (curTime - startTime) / 1000 % 60;

		if (minute < 0 || second < 0) {
			minute = 0;
			second = 0;
		}
		minute = minute <= 99 ? minute : 99;
		progressText.setText(String.format("%02d:%02d'", minute, second));
	}

	public void updateSecondaryProgress(int secondaryProgress) {
		progressBar.setSecondaryProgress(secondaryProgress);
	}

	/**
	 * Clears the played progress and shows the play image with the time text hidden.
	 */
	public void showTryListening() {
		progressBar.setProgress(0);
		playPauseLayout.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		playPauseImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void requestLayout() {
		// With children present, the row measures itself at its current width exactly and with an
		// unspecified height. It then lays itself out at its own left and top with the measured
		// height and posts a redraw, all without calling the parent's requestLayout. With no
		// children, for example during inflation, the normal path is used.
		if (getChildCount() == 0) {
			super.requestLayout();
		} else {
			final int width = getWidth();
			final int height = getHeight();
			final int widthSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.UNSPECIFIED);

			forceLayout();
			measure(widthSpec, heightSpec);

			final int left = getLeft();
			final int top = getTop();
			layout(left, top, getRight(), top + getMeasuredHeight());
			postInvalidate();
		}
	}

	public int getProgressMaxValue() {
		return progressMax;
	}

	public ImageView getSongAlbum() {
		return this.albumImage;
	}

	public com.pelmezo.ktvdarenlib.model.VideoInfo getKongjianZuopinEntity() {
		return this.entity;
	}

	public TextView getTxtSongTime() {
		return playPos;
	}

	public ImageView getChorusHead() {
		return this.chorusUserHead;
	}

	public LinearLayout getCommentPanel() {
		return this.commentPanel;
	}

	public View getCommentCountView() {
		return this.commentCount;
	}

	/**
	 * Paused shows the play image and hides the time. Playing does the opposite, and both hide the
	 * try-listening label.
	 */
	public void showPausedState() {
		this.playPauseLayout.setVisibility(View.VISIBLE);
		this.tryListening.setVisibility(View.INVISIBLE);
		this.playPauseImage.setVisibility(View.VISIBLE);
		this.progressText.setVisibility(View.INVISIBLE);
	}

	public void showPlayingState() {
		this.playPauseLayout.setVisibility(View.VISIBLE);
		this.tryListening.setVisibility(View.INVISIBLE);
		this.playPauseImage.setVisibility(View.INVISIBLE);
		this.progressText.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the same view as getTryListeningView.
	 */
	public TextView getTryListeneingView() {
		return tryListening;
	}

	public ViewGroup getLayoutPlayPause() {
		return playPauseLayout;
	}

	public TextView getTvProgress() {
		return progressText;
	}

	public ImageView getImgPlayPause() {
		return playPauseImage;
	}

	public ViewGroup getSongViewGroup() {
		return songGroup;
	}
}
