/*
 * Renders one voice-message row in a chat list and tracks whether that message's audio file is
 * present locally. bindMessage places the avatar, nickname, bubble and state indicator on the left
 * for received messages (direction 1) or on the right for sent ones (direction 2). It widens the
 * bubble with the clip length and picks which side's playing icon startPlayingAnimation and
 * resetPlayingImages act on. For a received clip missing from the hidden voices directory it
 * starts a VoiceDownloadTask, whose result is applied on the UI thread only if the row still shows
 * the same file. Bubble width limits are static, so every row shares the values computed by the
 * first one constructed.
 */
package com.pelmezo.ktvdaren.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.message.ArticleShare;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IMConversationVoiceItem extends LinearLayout {

	public String logTag = "IMConversationTextEmoteItemLOG";

	private TextView dateText;
	private RoundCornerImageView avatarView;

	private IMMessageStateView stateView;

	private LinearLayout contentLayout;
	private ImageView leftPlayingImage;
	private ImageView rightPlayingImage;
	/**
	 * Points at leftPlayingImage or rightPlayingImage once bindMessage picks a side; it stays null
	 * until a bind with direction 1 or 2, and until then startPlayingAnimation does nothing.
	 */
	private ImageView playingImage;
	private TextView durationText;
	/**
	 * Zero means not yet computed; the constructor fills both once and all instances reuse them.
	 */
	private static int minBubbleWidth = 0;
	private static int maxBubbleWidth = 0;
	private TextView nicknameText;

	private ChatMessage2 messageEntity;

	private float density;

	/**
	 * Set by bindMessage from the local file check and later by a finished download; read through
	 * isVoiceDownloaded.
	 */
	private boolean voiceDownloaded;

	/**
	 * The latest download started by this row; a rebind that needs a new download cancels it
	 * first.
	 */
	private VoiceDownloadTask downloadTask;

	/**
	 * Downloads one voice file from url to filePath off the UI thread and reports success as a
	 * Boolean.
	 */
	class VoiceDownloadTask extends AsyncTask<Void, Integer, Boolean> {
		String url;
		String filePath;
		/**
		 * The message file name the download was started for, compared on completion to detect
		 * that the row has been rebound to another message.
		 */
		String fileName;
		HttpURLConnection connection;

		public VoiceDownloadTask(String filePath, String url, String fileName) {
			super();
			this.filePath = filePath;
			this.url = url;
			this.fileName = fileName;
		}

		/**
		 * Runs on the UI thread through onPostExecute. List rows are reused, so the flag is set
		 * only while the row still shows an ArticleShare with the same file name. A failed
		 * download leaves the flag as bindMessage set it.
		 */
		protected void applyDownloadResult(Boolean success) {
			if (success && messageEntity != null && messageEntity instanceof ArticleShare && fileName.equals(((ArticleShare) messageEntity).getFileName())) {
				voiceDownloaded = success;
			}
		}

		/**
		 * Returns false without touching the network when url or filePath is null or the parent
		 * directory cannot be created.
		 */
		protected Boolean downloadFile(Void... params) {
			boolean success = false;
			if (url != null && filePath != null) {
				InputStream is = null;
				OutputStream os = null;
				File destFile = new File(filePath);
				File parentFile = destFile.getParentFile();
				if (!parentFile.exists()) {
					if (!parentFile.mkdirs()) {
						return false;
					}
				}
				// Data is streamed into a sibling ".tmp" file and renamed only after the whole
				// body is written. The destination path, which bindMessage tests with exists(),
				// therefore never holds a partial download.
				File tmpFile = new File(destFile + ".tmp");
				try {
					URL urlObj = new URL(url);
					connection = (HttpURLConnection) urlObj.openConnection();
					byte[] buffer = new byte[1024];
					int length = 0;
					is = connection.getInputStream();
					os = new FileOutputStream(tmpFile);
					// read returns -1 at end of stream, which ends the loop.
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
					os.flush();
					tmpFile.renameTo(destFile);
					success = true;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
						connection = null;
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return success;
			}
			return success;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return downloadFile(params);
		}

		protected void onPostExecute(Boolean success) {
			applyDownloadResult(success);
		}

		/**
		 * From API 11 the task goes to the thread-pool executor, so several rows' downloads can
		 * run in parallel instead of one after another; any exception from starting the task is
		 * printed and swallowed.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		void startDownload() {
			try {
				if (Build.VERSION.SDK_INT >= 11) {
					executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public IMConversationVoiceItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		density = getResources().getDisplayMetrics().density;
		// scale density down by 1.5
		density = density / 1.5f;

		// content margin with icon 70dp
		float margin = 70f * density;

		// Only the first instance computes the widths. Example: density 3.0 is scaled to 2.0, so
		// the margin is 140 px, the maximum is the screen width minus 280 px and the minimum is
		// 240 px.
		if (maxBubbleWidth == 0) {
			maxBubbleWidth = (int) (ScreenUtil2.getScreenWidth(context) - margin * 2);
		}

		if (minBubbleWidth == 0) {
			minBubbleWidth = (int) (120f * density);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups need the inflated hierarchy, so bindMessage must not run before inflation
		// finishes; the playing images and duration text are searched inside the bubble layout.
		dateText = (TextView) findViewById(R.id.im_conversation_voiceitem_date);
		avatarView = (RoundCornerImageView) findViewById(R.id.im_conversation_voiceitem_icon);
		contentLayout = (LinearLayout) findViewById(R.id.im_conversation_voiceitem_content);
		leftPlayingImage = (ImageView) contentLayout.findViewById(R.id.im_conversation_voiceitem_img_playing_left);
		rightPlayingImage = (ImageView) contentLayout.findViewById(R.id.im_conversation_voiceitem_img_playing_right);
		durationText = (TextView) contentLayout.findViewById(R.id.im_conversation_voiceitem_txt_duration);
		stateView = (IMMessageStateView) findViewById(R.id.im_conversation_voiceitem_state);
		nicknameText = (TextView) findViewById(R.id.im_conversation_voiceitem_nickname);
	}

	/**
	 * A null message is ignored and keeps the previous binding. A direction other than 1 or 2
	 * skips all layout and download handling but still updates duration, nickname, date and icon.
	 * The message is cast to ArticleShare without a check, so it must be one.
	 */
	public void bindMessage(ChatMessage2 chatMessage, int messageDirection, boolean showDate) {
		if (chatMessage != null) {
			messageEntity = chatMessage;
			setTag(messageEntity.getMode());

			stateView.setImageDrawable(null);
			stateView.setBackgroundDrawable(null);

			// The duration is in milliseconds and is truncated to whole seconds, e.g. 4500 ms
			// shows as 4.
			int duration = (int) (((ArticleShare) messageEntity).getDuration() / 1000);
			// Width grows linearly with length. With min 240 and max 840, a 30 s clip gives 240 +
			// 600 * 30 / 60 = 540 px, and a 0 s clip gets the minimum.
			int bubbleWidth = minBubbleWidth + (maxBubbleWidth - minBubbleWidth) * duration / 60;

			// Each rule is set on one side and cleared with 0 on the other because the same view
			// is rebound between directions, and stale rules from an earlier binding would
			// conflict.
			if (messageDirection == 1) {// receive
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				avatarView.setLayoutParams(params);

				RelativeLayout.LayoutParams nparams = (RelativeLayout.LayoutParams) nicknameText.getLayoutParams();
				nparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_voiceitem_icon);
				nparams.addRule(RelativeLayout.LEFT_OF, 0);
				nicknameText.setLayoutParams(nparams);
				nicknameText.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
				cparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_voiceitem_icon);
				cparams.addRule(RelativeLayout.LEFT_OF, 0);
				cparams.width = bubbleWidth;
				contentLayout.setLayoutParams(cparams);
				contentLayout.setBackgroundResource(R.drawable.im_conversation_receive_bg);
				contentLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				RelativeLayout.LayoutParams sparams = (RelativeLayout.LayoutParams) stateView.getLayoutParams();
				sparams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_voiceitem_content);
				sparams.addRule(RelativeLayout.LEFT_OF, 0);
				stateView.setLayoutParams(sparams);
				// Received messages never show a send state.
				stateView.setVisibility(View.INVISIBLE);

				rightPlayingImage.setVisibility(View.GONE);

				leftPlayingImage.setVisibility(View.VISIBLE);
				playingImage = leftPlayingImage;

				String voiceUrl = ((ArticleShare) messageEntity).getFileName();
				// A missing or empty file name leaves the voice marked not downloaded and starts
				// nothing.
				if (voiceUrl != null && !"".equals(voiceUrl)) {
					File file = new File(StoragePaths.hiddenVoicesDir, voiceUrl);
					// A file name that resolves outside the voices directory, for example through
					// "..", is treated as unavailable and never downloaded.
					if (!isInVoicesDir(file)) {
						voiceDownloaded = false;
					} else if (file.exists()) {
						voiceDownloaded = true;
					} else {
						voiceDownloaded = false;
						// Cancels the download left from this row's previous message before
						// starting one for the new file.
						if (downloadTask != null) {
							downloadTask.cancel(true);
						}
						String remoteUrl = ((ArticleShare) messageEntity).getVoiceUrl();
						// Without a remote URL nothing can be fetched, so the clip stays
						// unavailable.
						if (remoteUrl == null) {
							voiceDownloaded = false;
						} else {
							downloadTask = new VoiceDownloadTask(file.getPath(), remoteUrl, voiceUrl);
							downloadTask.startDownload();
						}
					}
				} else {
					voiceDownloaded = false;
				}

				durationText.setTextColor(Color.GRAY);

			} else if (messageDirection == 2) {// send
				// Mirror of the receive branch: the avatar moves to the right edge, and the
				// nickname, bubble and state indicator stack leftwards from it.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				avatarView.setLayoutParams(params);

				RelativeLayout.LayoutParams nparams = (RelativeLayout.LayoutParams) nicknameText.getLayoutParams();
				nparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_voiceitem_icon);
				nparams.addRule(RelativeLayout.RIGHT_OF, 0);
				nicknameText.setLayoutParams(nparams);
				nicknameText.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
				cparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_voiceitem_icon);
				cparams.addRule(RelativeLayout.RIGHT_OF, 0);
				cparams.width = bubbleWidth;
				contentLayout.setLayoutParams(cparams);
				contentLayout.setBackgroundResource(R.drawable.im_conversation_send_bg);
				contentLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				RelativeLayout.LayoutParams sparams = (RelativeLayout.LayoutParams) stateView.getLayoutParams();
				sparams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_voiceitem_content);
				sparams.addRule(RelativeLayout.RIGHT_OF, 0);
				stateView.setLayoutParams(sparams);
				// The view is made visible before setState so that state 1 passes
				// IMMessageStateView's visibility check and its spinner starts.
				stateView.setVisibility(View.VISIBLE);

				// send state 0 shows the sending indicator, 2 the failure icon
				if (messageEntity.getSendState() == 0) {
					stateView.setState(1);
					stateView.setVisibility(View.VISIBLE);
				} else if (messageEntity.getSendState() == 2) {
					stateView.setState(0);
					stateView.setVisibility(View.VISIBLE);
				} else {
					// Any other send state hides the indicator and clears its image through state
					// 2.
					stateView.setVisibility(View.INVISIBLE);
					stateView.setState(2);
				}

				leftPlayingImage.setVisibility(View.GONE);

				rightPlayingImage.setVisibility(View.VISIBLE);
				playingImage = rightPlayingImage;

				String voiceUrl = ((ArticleShare) messageEntity).getFileName();
				if (voiceUrl != null && !"".equals(voiceUrl)) {
					File file = new File(StoragePaths.hiddenVoicesDir, voiceUrl);
					// Sent voices are never downloaded; if the file is missing, voiceDownloaded
					// is false.
					voiceDownloaded = file.exists();
				} else {
					voiceDownloaded = false;
				}

				durationText.setTextColor(Color.WHITE);
			}

			// Shown as whole seconds followed by two apostrophes, e.g. "4 ''".
			durationText.setText(duration + " ''");

			// The nickname line shows the getAvatar value with " :" appended. A null or blank
			// value hides the line, overriding the VISIBLE set in the direction branches.
			if (messageEntity.getAvatar() != null && !messageEntity.getAvatar().trim().equals("")) {
				nicknameText.setText(messageEntity.getAvatar() + " :");
			} else {
				nicknameText.setText("");
				nicknameText.setVisibility(View.GONE);
			}

			// The date text is set even when hidden, so the view holds the current message's text
			// either way.
			if (showDate && !messageEntity.getDistanceText().trim().equals("")) {
				dateText.setVisibility(VISIBLE);
				dateText.setText(messageEntity.getDistanceText());
			} else {
				dateText.setVisibility(GONE);
				dateText.setText(messageEntity.getDistanceText());
			}
			// Loads the avatar and returns both playing icons to their still frames, so a reused
			// row never keeps a previous message's animation.
			updateIcon();
			resetPlayingImages();
		}
	}

	private void updateIcon() {
		avatarView.loadEntity(messageEntity);
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. It requires a trailing
	 * separator so that a sibling directory whose name merely starts with the same characters does
	 * not count as inside. Any IOException counts as outside.
	 */
	private static boolean isInVoicesDir(File file) {
		try {
			String base = new File(StoragePaths.hiddenVoicesDir, ".").getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Picks the left- or right-facing animation to match the side chosen in bindMessage, and
	 * starts it when the resource loads as an AnimationDrawable.
	 */
	public void startPlayingAnimation() {
		if (playingImage == leftPlayingImage) {
			playingImage.setImageResource(R.drawable.voice_playing_left);
			Drawable drawable = playingImage.getDrawable();
			if (drawable != null && drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
		} else if (playingImage == rightPlayingImage) {
			playingImage.setImageResource(R.drawable.voice_playing);
			Drawable drawable = playingImage.getDrawable();
			if (drawable != null && drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
		}
	}

	/**
	 * Sets the still frame on both sides whichever one is in use, replacing any running animation
	 * drawable.
	 */
	public void resetPlayingImages() {
		if (leftPlayingImage != null) {
			leftPlayingImage.setImageResource(R.drawable.voice_play_img_left_3);
		}
		if (rightPlayingImage != null) {
			rightPlayingImage.setImageResource(R.drawable.voice_play_img_3);
		}
	}

	public View getConversationComment() {
		return contentLayout;
	}

	public View getConversationImage() {
		return avatarView;
	}

	public ChatMessage2 getMessageEntity() {
		return messageEntity;
	}

	public boolean isVoiceDownloaded() {
		return voiceDownloaded;
	}
}
