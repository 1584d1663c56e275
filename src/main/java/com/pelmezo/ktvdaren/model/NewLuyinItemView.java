/*
 * A list row that shows one recording entity and lets the user drive its processing, upload and
 * playback. The constructor reads required child ids from XML attributes, and onFinishInflate
 * resolves those children, failing fast if any is missing. bind copies the entity into the views
 * and asks RecordingsManager for the stored progress value. setUploadProgress is what the rest of
 * the row keys off: that value splits into a state part (highByte) and a percentage part
 * (lowByte), and the state picks which status views show and what the cover icon is. The handle*
 * and updatePlayState methods pass the state on to RecordingsManager calls keyed by localKey, so
 * bind must run before any of them.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.ResourceOwnerTable;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.net.URLEncoder;

/**
 * The layout that inflates this view must supply every child named by the styleable attributes,
 * plus children with the fixed ids for the uploaded mark and the two progress buttons.
 */
public class NewLuyinItemView extends FrameLayout {
	/**
	 * Scales against a density of 1.5: on a screen with density 3.0 this is 1.5 / 3.0 = 0.5.
	 */
	final float densityUnit;
	ZuopinEntity entity;
	OverlapImageView coverImage;
	private TextView songNameView;
	private TextView songTimeView;
	private TextView playTimeView;
	private CheckBox expandToggle;
	CheckBox selectCheckBox;
	private Button uploadProgressButton;
	private Button processProgressButton;
	private FrameLayout operateLayout;
	private ImageView uploadedMark;

	/**
	 * Key passed to every RecordingsManager query; it is refreshed only when bind gets a non-null
	 * entity.
	 */
	String localKey;
	int position;

	private int imageViewId;
	private int songNameId;
	private int songTimeId;
	private int playTimeId;
	private int expandId;
	private int operateId;
	private int checkId;

	private Context context;
	/**
	 * Read once in the constructor; a sign-in that happens after the row is built is not seen by
	 * the upload checks below.
	 */
	private int userId;
	private boolean editMode;
	private boolean expanded = false;

	private com.android.volley.toolbox.ImageLoader.ImageListener imageLoader;
	/**
	 * Starts at 0 and lets setPlayRemainTime skip rewriting text whose whole-second value has not
	 * changed.
	 */
	private int lastRemainSeconds;

	private static String placeholderText = null;
	/**
	 * These status templates are static: the first constructed view loads them from its context,
	 * and every later row shares them.
	 */
	private static String uploadingText;

	private static String uploadFailedText;

	private static String uploadPausedText;
	private static String processQueuedText;
	private static String processPausedText;

	private static String processFailedText;

	private static String processingText;

	RecordingsManager recordingManager;

	public NewLuyinItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		densityUnit = 1.5f / getResources().getDisplayMetrics().density;

		this.context = context;
		userId = AccountManager.getInstance().getCurrentUid(getContext());
		if (uploadingText == null) {
			uploadingText = context.getString(R.string.luyin_item_uploading);
		}
		if (uploadFailedText == null) {
			uploadFailedText = context.getString(R.string.luyin_item_upload_failed);
		}
		if (uploadPausedText == null) {
			uploadPausedText = context.getString(R.string.luyin_item_upload_pauseded);
		}
		if (processQueuedText == null) {
			processQueuedText = context.getString(R.string.luyin_item_proc_queueing);
		}
		if (processPausedText == null) {
			processPausedText = context.getString(R.string.luyin_item_proc_paused);
		}
		if (processFailedText == null) {
			processFailedText = context.getString(R.string.luyin_item_proc_failed);
		}
		if (processingText == null) {
			processingText = context.getString(R.string.luyin_item_proc_goingon);
		}

		// The attribute indices read below (0, 2, 5, 3, 4, 9, 8) must match the order of the
		// NewLuyinItemView styleable; a result of 0 means the attribute was absent, and the
		// constructor then throws.
		final TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.NewLuyinItemView, 0, 0);

		imageViewId = a.getResourceId(0, 0);
		if (imageViewId == 0) {
			throw new IllegalArgumentException(
					"The mSongImageId attribute is required and must refer " + "to a valid child.");
		}

		songNameId = a.getResourceId(2, 0);
		if (songNameId == 0) {
			throw new IllegalArgumentException(
					"The mSongNameId attribute is required and must refer " + "to a valid child.");
		}

		songTimeId = a.getResourceId(5, 0);
		if (songTimeId == 0) {
			throw new IllegalArgumentException(
					"The mSongTimeId attribute is required and must refer " + "to a valid child.");
		}

		playTimeId = a.getResourceId(3, 0);
		if (playTimeId == 0) {
			throw new IllegalArgumentException("The mSongPlayTimeId attribute is required and must refer "
					+ "to a valid child.");
		}

		expandId = a.getResourceId(4, 0);
		if (expandId == 0) {
			throw new IllegalArgumentException("The mSongExpandId attribute is required and must refer "
					+ "to a valid child.");
		}
		
		operateId = a.getResourceId(9, 0);
		if (operateId == 0) {
			throw new IllegalArgumentException(
					"The mSongOperateId attribute is required and must refer " + "to a valid child.");
		}
		
		checkId = a.getResourceId(8, 0);
		if (checkId == 0) {
			throw new IllegalArgumentException(
					"The mSongCheckId attribute is required and must refer " + "to a valid child.");
		}

		// Recycled only after all ids are read, because the TypedArray cannot be used once it is
		// returned.
		a.recycle();
	}

	public ZuopinEntity getEntity() {
		return entity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The children are resolved here, not in the constructor, because they exist only after
		// inflation finishes.
		coverImage = (OverlapImageView) this.findViewById(imageViewId);
		if (coverImage == null || !(coverImage instanceof OverlapImageView)) {
			throw new IllegalArgumentException("the mImgAvatar attr must refer to an existing ImageView");
		}
		uploadedMark = (ImageView) findViewById(R.id.luyin_item_uploaded_mark);

		songNameView = (TextView) this.findViewById(songNameId);
		if (songNameView == null || !(songNameView instanceof TextView)) {
			throw new IllegalArgumentException("the mSongName attr must refer to an existing TextView");
		}

		songTimeView = (TextView) this.findViewById(songTimeId);
		if (songTimeView == null || !(songTimeView instanceof TextView)) {
			throw new IllegalArgumentException("the mSongTime attr must refer to an existing TextView");
		}

		playTimeView = (TextView) this.findViewById(playTimeId);
		if (playTimeView == null || !(playTimeView instanceof TextView)) {
			throw new IllegalArgumentException("the mSongPlayTime attr must refer to an existing TextView");
		}

		expandToggle = (CheckBox) this.findViewById(expandId);
		if (expandToggle == null || !(expandToggle instanceof CheckBox)) {
			throw new IllegalArgumentException("the mImgExpand attr must refer to an existing LinearLayout");
		}
		
		selectCheckBox = (CheckBox) this.findViewById(checkId);
		if (selectCheckBox == null || !(selectCheckBox instanceof CheckBox)) {
			throw new IllegalArgumentException("the mCheckBoxSelect attr must refer to an existing ToggleButton");
		}
		
		operateLayout = (FrameLayout) findViewById(operateId);
		if (operateLayout == null || !(operateLayout instanceof FrameLayout)) {
			throw new IllegalArgumentException("the mOperateLayout attr must refer to an existing LinearLayout");
		}

		uploadProgressButton = (Button) findViewById(R.id.luyin_item_upload_progress_txt);

		processProgressButton = (Button) findViewById(R.id.luyin_item_proc_progress_txt);

		// One listener instance serves the expand toggle, the select checkbox and the cover image.
		LuyinClickListener clickListener = new LuyinClickListener(this);
		expandToggle.setOnClickListener(clickListener);
		selectCheckBox.setOnClickListener(clickListener);
		coverImage.setOnClickListener(clickListener);
		// Built once per view and reused by every loadCover call, so rebinding does not create a
		// new image target.
		imageLoader = new ViewBackgroundTarget(coverImage, R.drawable.default_cd, null);

	}

	/**
	 * A null entity updates only position and leaves the previous entity, key and texts in place.
	 */
	public void bind(ZuopinEntity entity, int position) {
		this.position = position;
		if (entity != null) {
			this.entity = entity;
			localKey = this.entity.getLocalKey();
			// Tags the view with the key of its current entity so the tag stays in step when rows
			// are recycled.
			setTag(localKey);
			// Clears the cover first so a recycled row does not keep the previous entity's icon
			// while the new cover loads.
			coverImage.setImageDrawable(null);
			loadCover();

			// strip the file extension
			String songName = this.entity.getSongName();
			// Cuts at the first dot, so "a.b.mp3" becomes "a", and a name with no dot is kept
			// whole.
			int pos = songName.indexOf(".");
			if (pos >= 0) {
				songName = songName.substring(0, pos);
			}
			songNameView.setText(songName);

			String songRecordTime = this.entity.getSongRocordTime();
			if ("".equals(songRecordTime)) {
				songTimeView.setText("");
			} else {
				// The time string must split on "-" into at least six parts; "Y-M-D-h-m-s" shows
				// as "Y-M-D", and anything shorter shows blank.
				String[] parts = songRecordTime.split("-");
				if (parts.length < 6) {
					songTimeView.setText("");
				} else {
					songTimeView.setText(String.format("%s-%s-%s", parts[0], parts[1], parts[2]));
				}
			}

			RecordingsManager recordingsManager = RecordingsManager.getInstance();

			setUploadProgress(recordingsManager.getProgress(localKey));
			// setUploadProgress hides playTimeView in every branch, so the remaining time is shown
			// again only when the state is neither special nor uploading.
			if (!ResourceOwnerTable.isSpecialMode(recordingsManager.getProgress(localKey))
					&& !recordingsManager.isUploading(localKey)) {
				setPlayRemainTime(recordingsManager.getPlaybackPosition(localKey));
			}
		}
	}

	public void handleSongAction() {
		if (recordingManager == null) {
			recordingManager = RecordingsManager.getInstance();
		}

		// The state comes from highByte; states not listed in the switch do nothing.
		int progress = recordingManager.getProgress(localKey);
		int progState = ResourceOwnerTable.highByte(progress);
		switch (progState) {
			// Moves this entity to state 12288 with percentage 0 and persists it; the cases
			// labelled 8192 and 12288 below start the same entity again.
			case 4096:
				recordingManager.onTaskStateChanged(entity.getLocalKey(), ResourceOwnerTable.combine(
						12288, 0), 0);
				recordingManager.saveProgress(entity);
				break;
			case 8192:
			case 12288:
				// While another recording is running, this entity is put into state 4096 and saved
				// instead of being started.
				if (recordingManager.isRecording()) {
					recordingManager.onTaskStateChanged(entity.getLocalKey(), ResourceOwnerTable.combine(
							4096, 0), 0);
					recordingManager.saveProgress(entity);
				} else {
					recordingManager.startRecording(entity);
				}
				break;
			case 16384:
				recordingManager.stopRecording(true);
				break;
			case 20480:
				// The progress is reset to 0 before the same running/start choice as the previous
				// cases.
				recordingManager.updateTaskProgress(entity.getLocalKey(), 0, 0);
				if (recordingManager.isRecording()) {
					recordingManager.onTaskStateChanged(entity.getLocalKey(), ResourceOwnerTable.combine(
							4096, 0), 0);
					recordingManager.saveProgress(entity);
				} else {
					recordingManager.startRecording(entity);
				}
				break;
		}

	}

	public void handleUploadAction() {
		if (recordingManager == null) {
			recordingManager = RecordingsManager.getInstance();
		}

		// Playback that is running and not paused is stopped before any upload call.
		if (recordingManager.isPlaying(localKey) && !recordingManager.isPaused(localKey)) {
			recordingManager.stopPlayback(true);
		}

		int progress = recordingManager.getProgress(localKey);
		int progressState = ResourceOwnerTable.highByte(progress);
		switch (progressState) {
			case 256:
				recordingManager.cancelUpload(localKey);
				break;
			case 1024:
			{
				// A userId of 0 shows a toast and returns without calling resumeUpload.
				if (userId == 0) {
					ToastUtils.showShort(getContext(), "您当前没有登录");
					return;
				}
				// The 1024 case passes true to resumeUpload and the 2048 case passes false;
				// otherwise both cases follow the same path.
				recordingManager.resumeUpload(entity, true);
				break;
			}
			case 2048:
			{
				if (userId == 0) {
					ToastUtils.showShort(getContext(), "您当前没有登录");
					return;
				}
				recordingManager.resumeUpload(entity, false);
				break;
			}
		}
	}

	public void handleDownloadAction() {
		if (recordingManager == null) {
			recordingManager = RecordingsManager.getInstance();
		}

		if (recordingManager.isPlaying(localKey) && !recordingManager.isPaused(localKey)) {
			recordingManager.stopPlayback(true);
		}

		int progress = recordingManager.getProgress(localKey);
		int progressState = ResourceOwnerTable.highByte(progress);
		switch (progressState) {
			case 256:
			{
				if (userId == 0) {
					ToastUtils.showShort(getContext(), "您当前没有登录");
					return;
				}
				recordingManager.cancelUpload(localKey);
				break;
			}
		}
	}

	public void updatePlayState() {
		// Edit mode ignores play taps so that the row's checkbox handles selection instead.
		if (!editMode) {
			if (recordingManager == null) {
				recordingManager = RecordingsManager.getInstance();
			}

			// Uploading rows and special-mode rows keep their status display, so playback is not
			// toggled for them.
			if (recordingManager.isUploading(localKey)) {
				return;
			}
			int progress = recordingManager.getProgress(localKey);
			if (ResourceOwnerTable.isSpecialMode(progress)) {
				return;
			}

			if (recordingManager.isPlaying(localKey)) {
				if (recordingManager.isPaused(localKey)) {
					recordingManager.resumePlayback(localKey);
					coverImage.setImageResource(R.drawable.dongtai_play);
				} else {
					recordingManager.stopPlayback(true);
					coverImage.setImageResource(R.drawable.dongtai_pause);
				}
			} else {
				// The cover icon changes only when playRecording reports success; on false the row
				// is left as it was.
				if (recordingManager.playRecording(entity)) {
					coverImage.setImageResource(R.drawable.dongtai_play);
				}
			}
		}
	}

	public void loadCover() {
		String coverURL = null;
		// With no entity or no 100-pixel picture, a null URL is passed, so the loader uses its
		// default image.
		ImageSource imageSource = (entity == null) ? null : entity.getSongPic100();
		if (imageSource != null) {
			// A source with a folder gives its own full URL; otherwise the URL is built from the
			// owner's user id and the URL-encoded file name.
			if (imageSource.hasFolder()) {
				coverURL = imageSource.getFullUrl();
			} else {
				coverURL = "http://www.karaoke-host.example/userdata/" + entity.getUserID() + "/photo/"
						+ URLEncoder.encode(imageSource.getFileName());
			}
		}

		coverImage.loadUrlWithTarget(coverURL, imageLoader);
	}

	public void setUploadProgress(int progress) {
		int state = ResourceOwnerTable.highByte(progress);
		// Special-mode states use the processing button and the lowByte percentage. For example, a
		// value whose highByte is 16384 and whose lowByte is 40 shows processingText formatted
		// with 40.
		if (ResourceOwnerTable.isSpecialMode(progress)) {
			uploadedMark.setVisibility(View.INVISIBLE);
			uploadProgressButton.setVisibility(View.GONE);
			processProgressButton.setVisibility(View.VISIBLE);

			playTimeView.setVisibility(View.GONE);

			int percentage = ResourceOwnerTable.lowByte(progress);

			// States other than these four leave the button text as it was while keeping the
			// button visible.
			switch (state) {
				case 16384:
					processProgressButton.setText(String.format(processingText, percentage));
					break;
				case 4096:
					processProgressButton.setText(processQueuedText);
					break;
				case 8192:
				case 12288:
					processProgressButton.setText(String.format(processPausedText, percentage));
					break;
				case 20480:
					processProgressButton.setText(processFailedText);
					break;
			}
		} else {
			// State 0 hides every status view, state 512 shows only the uploaded mark, and any
			// other non-special state shows the upload button.
			if (state == 0) {
				uploadedMark.setVisibility(View.INVISIBLE);
				uploadProgressButton.setVisibility(View.GONE);
				processProgressButton.setVisibility(View.GONE);
				playTimeView.setVisibility(View.GONE);
			} else if (state == 512) {
				uploadedMark.setVisibility(View.VISIBLE);
				uploadProgressButton.setVisibility(View.GONE);
				processProgressButton.setVisibility(View.GONE);
				playTimeView.setVisibility(View.GONE);
			} else {
				uploadedMark.setVisibility(View.INVISIBLE);
				uploadProgressButton.setVisibility(View.VISIBLE);
				processProgressButton.setVisibility(View.GONE);
				playTimeView.setVisibility(View.GONE);

				int percentage = ResourceOwnerTable.lowByte(progress);
				switch (state) {
					case 256:
						uploadProgressButton.setText(String.format(uploadingText, percentage));
						break;
					case 1024:
						uploadProgressButton.setText(String.format(uploadPausedText, percentage));
						break;
					case 2048:
						uploadProgressButton.setText(uploadFailedText);
						break;
				}
			}

			// The cover icon is updated only in the non-special branch; it re-reads the stored
			// progress rather than using the argument.
			if (recordingManager == null) {
				recordingManager = RecordingsManager.getInstance();
			}

			if (recordingManager.isUploading(localKey)) {
				coverImage.setImageDrawable(null);
			} else {
				int prog = recordingManager.getProgress(localKey);
				if (ResourceOwnerTable.isSpecialMode(prog)) {
					coverImage.setImageDrawable(null);
				} else if (recordingManager.isPlaying(localKey)) {
					if (recordingManager.isPaused(localKey)) {
						coverImage.setImageResource(R.drawable.dongtai_pause);
					} else {
						coverImage.setImageResource(R.drawable.dongtai_play);
					}
				} else {
					coverImage.setImageResource(R.drawable.dongtai_pause);
				}
			}
		}
	}

	/**
	 * A time of zero or less hides the counter and resets the icon. For 125400 ms: 125 s gives 2
	 * minutes and 5 seconds, shown as "-02:05'". Values inside the same whole second as the last
	 * call leave the text unchanged.
	 */
	public void setPlayRemainTime(int timeMS) {
		if (timeMS <= 0) {
			playTimeView.setVisibility(View.GONE);
			coverImage.setImageResource(R.drawable.dongtai_pause);
		} else {
			playTimeView.setVisibility(View.VISIBLE);
			int remainSeconds = timeMS / 1000;
			if (remainSeconds != lastRemainSeconds) {
				lastRemainSeconds = remainSeconds;
				int remainMinutes = remainSeconds / 60;
				remainSeconds %= 60;
				playTimeView.setText(String.format("-%02d:%02d'", remainMinutes, remainSeconds));
			}
		}
	}

	/**
	 * INVISIBLE keeps the hidden views' layout space, so switching modes does not shift the row.
	 * The flag also makes updatePlayState ignore taps.
	 */
	public void setEditMode(boolean edit) {
		editMode = edit;
		if (edit) {
			operateLayout.setVisibility(View.INVISIBLE);
			expandToggle.setVisibility(View.INVISIBLE);
			selectCheckBox.setVisibility(View.VISIBLE);
		} else {
			operateLayout.setVisibility(View.VISIBLE);
			expandToggle.setVisibility(View.VISIBLE);
			selectCheckBox.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * setChecked does not fire the OnClickListener attached in onFinishInflate, so selecting
	 * programmatically does not re-enter the click handling.
	 */
	public void setRecordingSelected(boolean selected) {
		selectCheckBox.setChecked(selected);
	}

	private final int durationMs = 250;

	public final String showAction = "SHOW";
	public final String hideAction = "HIDE";

}
