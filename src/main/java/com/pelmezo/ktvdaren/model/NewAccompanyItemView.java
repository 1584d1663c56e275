/*
 * Binds an accompaniment track to a list row: the constructor reads four required child ids from
 * styled attributes, onFinishInflate resolves them, and bindItem fills the texts, asks
 * AccompanyDownloadManager for the track's state and update info, and loads the head image. The
 * download state is a packed int whose high byte picks one of five button looks and whose low byte
 * is a percent. When the track's image source has no folder, CoverLoadTask looks up the singer's
 * stored path in the background, attaches it to the track, and reloads the image only if the row
 * still shows that track. requestLayout is overridden to re-measure and lay out the row in place
 * at its current size.
 */
package com.pelmezo.ktvdaren.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.database.SingerInfoHelper;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.download.IntValueStore;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.ContactInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class NewAccompanyItemView extends LinearLayout {

	/**
	 * Container whose background follows the download state and whose visibility swaps with the
	 * checkbox in edit mode.
	 */
	protected LinearLayout stateButtonBg;
	protected TextView stateButton;
	private RoundCornerImageView headImage;
	private TextView singerNameView;
	private TextView songTitleView;
	private TextView lyricStatusView;

	private CheckBox selectCheckBox;

	// styled attribute, refers to the id of view internal of this class.
	private int titleResId;
	private int singerResId;
	private int stateBgResId;
	private int stateButtonResId;

	// 0 shows downloadedText when complete,
	// otherwise customDownloadedText is shown
	private int viewMode;

	/**
	 * Bounds are set in loadResources because setCompoundDrawables draws with the drawables' own
	 * bounds.
	 */
	private Drawable singNowIcon;
	private Drawable downloadIcon;
	private String tobeDownloadedText;
	private String downloadingText;
	private String downloadedText;
	private String pausedText;
	private String customDownloadedText;
	private String failedText;
	/**
	 * The last raw packed state passed to updateDownloadState, not only a percent.
	 */
	private volatile int progress = 0;
	private volatile int updateInfo = 0;

	private AccompanyTrack accompanyEntity;
	/**
	 * Context of the nearest ListView ancestor, filled on the first attach to a window.
	 */
	Context parentContext;

	public NewAccompanyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attribute indices are 0 for the title, 1 for the singer, 2 for the state button and 3
		// for its background; any missing one throws IllegalArgumentException.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AccompanyItemView, 0, 0);

		titleResId = a
				.getResourceId(
						0,
						0);

		if (titleResId == 0) {
			throw new IllegalArgumentException(
					"The song_title attribute is required and must refer "
							+ "to a valid child.");
		}

		singerResId = a.getResourceId(
				1, 0);

		if (singerResId == 0) {
			throw new IllegalArgumentException(
					"The singer_name attribute is required and must refer "
							+ "to a valid child.");
		}

		stateBgResId = a.getResourceId(
				3, 0);
		if (stateBgResId == 0) {
			throw new IllegalArgumentException(
					"The state_button_bg attribute is required and must refer "
							+ "to a valid child.");
		}

		stateButtonResId = a.getResourceId(
				2, 0);
		if (stateButtonResId == 0) {
			throw new IllegalArgumentException(
					"The state_button attribute is required and must refer "
							+ "to a valid child.");
		}

		a.recycle();

		loadResources();
	}

	private void loadResources() {
		Context context = getContext();

		Resources res = context.getResources();

		singNowIcon = res.getDrawable(R.drawable.accompany_item_sing_now);
		downloadIcon = res.getDrawable(R.drawable.accompany_item_download);

		singNowIcon.setBounds(0, 0, singNowIcon.getIntrinsicWidth(),
				singNowIcon.getIntrinsicHeight());
		downloadIcon.setBounds(0, 0, downloadIcon.getIntrinsicWidth(),
				downloadIcon.getIntrinsicHeight());

		tobeDownloadedText = context
				.getString(R.string.accompany_item_state_tobe_download);
		downloadingText = context
				.getString(R.string.accompany_item_state_downloading);
		downloadedText = context
				.getString(R.string.accompany_item_state_downloaded);
		pausedText = context.getString(R.string.accompany_item_state_pauseded);
		failedText = context.getString(R.string.accompany_item_state_failed);
	}

	@Override
	protected void onFinishInflate() {
		// Each of the four attribute-named children must exist or inflation fails; the lyric
		// status, head image and checkbox are found by fixed ids without such a check.
		singerNameView = (TextView) findViewById(singerResId);
		if (singerNameView == null || !(singerNameView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the singer_name attr must refer to an existing TextView");
		}

		songTitleView = (TextView) findViewById(titleResId);
		if (songTitleView == null || !(songTitleView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the song_title attr must refer to an existing TextView");
		}

		stateButtonBg = (LinearLayout) findViewById(stateBgResId);
		if(stateButtonBg == null || !(stateButtonBg instanceof LinearLayout)) {
			throw new IllegalArgumentException(
					"the state_button_bg attr must refer to an existing linearlayout");
		}
		
		stateButton = (TextView) findViewById(stateButtonResId);
		if (stateButton == null || !(stateButton instanceof TextView)) {
			throw new IllegalArgumentException(
					"the state_button attr must refer to an existing Button");
		}

		lyricStatusView = (TextView) findViewById(R.id.accompany_item_lyric_status);
		lyricStatusView.setVisibility(View.GONE);

		headImage = (RoundCornerImageView) findViewById(R.id.new_accompany_item_img_head);

		selectCheckBox = (CheckBox) findViewById(R.id.new_accompany_item_chckbx_select);
		// 设置不能id+CheckBox获取焦点
		selectCheckBox.setFocusable(false);
		// 设置不能单击获取焦点
		selectCheckBox.setFocusableInTouchMode(false);
		
		// One listener, given this row, serves both the checkbox and the head image.
		AccompanyClickListener accompanyItemClick = new AccompanyClickListener(
				this);

		selectCheckBox
				.setOnClickListener(accompanyItemClick);
		headImage.setOnClickListener(accompanyItemClick);
	}

	/**
	 * Walks up the parent chain to the first ListView and returns its context, or null when there
	 * is no ListView above this row.
	 */
	private Context getListViewContext() {
		View parentList = null;
		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof ListView)) {
			parent = parent.getParent();
		}

		if (parent != null) {
			parentList = (View) parent;
		}
		return parentList == null ? null : parentList.getContext();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only the first attach sets it; later attaches keep the earlier context.
		if (parentContext == null) {
			parentContext = getListViewContext();
		}
	}

	public void setItem(AccompanyTrack entity) {
		bindItem(entity, 0, null);
	}

	public void bindItem(AccompanyTrack entity, int curViewMode,
			String curCustomDownloadedText) {
		this.accompanyEntity = entity;
		int bzId = entity.getBzId();
		// The row's tag becomes the track's bzId as an Integer.
		setTag(Integer.valueOf(bzId));

		viewMode = curViewMode;
		customDownloadedText = curCustomDownloadedText;

		singerNameView.setText(entity.getSingerName());
		songTitleView.setText(entity.getCaption());
		this.lyricStatusView.setVisibility(View.GONE);
		AccompanyDownloadManager manager = AccompanyDownloadManager
				.getInstance();
		int ds = manager.getTaskStatus(bzId);
		// Called with refresh false so binding does not force an immediate in-place relayout.
		updateDownloadState(ds, false);//歌曲的下载状态
		this.applyUpdateInfo(manager.getProgress(bzId), false);//歌曲的更新信息
		
		getPathnSetImg();
	}

	private void loadHeadImage() {
		AccompanyTrack track = getAccompanyEntity();
		// With no image source the url stays null and only the fallback drawable is passed.
		ImageSource source = track == null ? null : track.getResource();
		String url = null;
		if (source != null)
			url = source.getFullUrl();
		headImage.loadUrlWithResource(url, R.drawable.personalinfo_defaultheadimage_style2);
		
	}

	@TargetApi(11)
	private void getPathnSetImg() {
		// query path of these image.
		AccompanyTrack entity = getAccompanyEntity();
		ImageSource resource = entity == null ? null : entity.getResource();
		// A source with a folder is loaded at once; otherwise the default head shows while the
		// singer path is looked up in the background.
		if (resource != null && resource.hasFolder()) {
			loadHeadImage();
		} else {
			showDefaultHead();
			CoverLoadTask task = new CoverLoadTask();
			try {
				// From Honeycomb on, plain execute runs tasks one after another, so the thread
				// pool lets lookups for several rows run at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							entity);
				} else {
					task.execute(entity);
				}
			} catch (Exception e) {
			}
		}

	}

	private void showDefaultHead() {
		headImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
	}

	public void setEditMode(boolean isEditmode) {
		int visibility, reversed;
		// Edit mode shows the checkbox and hides the state button, and the reverse otherwise;
		// INVISIBLE keeps the hidden view's space, so the row does not shift.
		if (isEditmode) {
			visibility = View.VISIBLE;
			reversed = View.INVISIBLE;
		} else {
			visibility = View.INVISIBLE;
			reversed = View.VISIBLE;
		}
		selectCheckBox.setVisibility(visibility);

		stateButtonBg.setVisibility(reversed);
	}

	public void setAccompanySelected(boolean isSelected) {
		selectCheckBox.setChecked(isSelected);
	}

	/**
	 * Using bit field for representing values transfer flag values are defined
	 * in DownloadStateFlags
	 */
	public void setDownloadProgress(int progress) {
		updateDownloadState(progress, true);
	}

	/**
	 * The switch compares the high byte with 0, 256, 512, 1024 and 2048; any other value leaves
	 * the button as it was. Example: if the high byte is 256 and the low byte is 40, the text
	 * becomes downloadingText formatted with 40.
	 */
	public void updateDownloadState(int state, boolean refresh) {
		progress = state;
		int totalState = DownloadStateFlags.highByte(state);
		int progressPercent = DownloadStateFlags.lowByte(state);
		switch (totalState) {
		case 0:
			stateButton.setCompoundDrawables(downloadIcon, null, null, null);
			stateButton.setText(tobeDownloadedText);

			stateButtonBg.setBackgroundResource(R.drawable.corner_pink_strock_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_pink));
			break;
		case 256:
			stateButton.setCompoundDrawables(null, null, null, null);
			stateButton.setText(String.format(downloadingText, progressPercent));

			stateButtonBg.setBackgroundResource(R.drawable.corner_pink_strock_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_pink));
			break;
		case 512:
			stateButton.setCompoundDrawables(singNowIcon, null, null, null);
			// View mode 0 uses the standard finished text; any other mode uses the text given to
			// bindItem, which setItem passes as null.
			if (viewMode == 0) {
				stateButton.setText(downloadedText);
			} else
				stateButton.setText(customDownloadedText);
			stateButtonBg.setBackgroundResource(R.drawable.corner_gray_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_gray));
			break;
		case 1024:
			stateButton.setCompoundDrawables(null, null, null, null);
			stateButton.setText(pausedText);
			stateButtonBg.setBackgroundResource(R.drawable.corner_pink_strock_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_pink));
			break;
		case 2048:
			stateButton.setCompoundDrawables(null, null, null, null);
			stateButton.setText(failedText);
			stateButtonBg.setBackgroundResource(R.drawable.corner_pink_strock_selector);
			stateButton.setTextColor(getResources().getColor(R.color.button_pink));
		}

		if (refresh) {
			requestLayout();
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Stores the packed value for getUpdateInfo and, when refresh is set, relays out the row in
	 * place.
	 */
	public void applyUpdateInfo(int info, boolean refresh) {
		updateInfo = info;
		int newV = IntValueStore.getLowByte(info);
		int owner = IntValueStore.getMiddleByte(info);
		if (owner > 0 || newV <= 0) {
		} else {
		}

		if (refresh) {
			requestLayout();
		}
	}

	public int getUpdateInfo() {
		return updateInfo;
	}

	@Override
	public void requestLayout() {
		// Before children exist the normal request is used.
		if (getChildCount() == 0) {
			super.requestLayout();
			return;
		}

		// Measures and lays out at the current size and bounds without calling the superclass, so
		// the request does not climb to the parent; before the first layout the size is 0 by 0.
		int currentWidth = this.getWidth();
		int currentHeight = this.getHeight();
		int widthSpec = MeasureSpec.makeMeasureSpec(currentWidth,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(currentHeight,
				MeasureSpec.EXACTLY);

		this.forceLayout();
		this.measure(widthSpec, heightSpec);
		this.layout(getLeft(), getTop(), getRight(), getBottom());
		this.invalidate();
	}

	/**
	 * Looks up the singer's stored path off the UI thread and applies it in onPostExecute on the
	 * UI thread.
	 */
	class CoverLoadTask extends AsyncTask<AccompanyTrack, Integer, String> {

		AccompanyTrack entity;

		@Override
		protected String doInBackground(AccompanyTrack... params) {
			return queryFilePath(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String queryFilePath(AccompanyTrack... params) {
			String path = null;
			// The track is kept in a field so handleResult can match it against the row's current
			// track.
			entity = params[0];
			if (entity != null) {
				int singerId = entity.getSingerId();
				// The singer record's address is used as the image path; the path stays null when
				// no record is found.
				ContactInfo info = SingerInfoHelper.getSinger(getContext(),
						singerId);
				if (info != null)
					path = info.getAddress();
			}

			return path;
		}

		protected void handleResult(String path) {

			// Empty paths, and paths that do not parse to a source with a folder, leave the
			// default head showing.
			if (!MiscUtils.isEmptyString(path, true)) {
				ImageSource source = ImageSource.parse(path);
				if (source != null && source.hasFolder()) {
					// The source is stored on the track and the manager marks that bzId dirty, so
					// later binds of the track can load the image directly.
					entity.setResource(source);
					AccompanyDownloadManager.getInstance().markDirty(
							entity.getBzId());
					// if still corresponding
					AccompanyTrack currentEntity = getAccompanyEntity();
					// The row may have been rebound to another track while the lookup ran, so the
					// image is loaded only when the track still matches.
					if (entity.equals(currentEntity)) {
						loadHeadImage();
					}
				}
			}

		}
	}

	public AccompanyTrack getAccompanyEntity() {
		return accompanyEntity;
	}
}
