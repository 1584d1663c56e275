/*
 * Runs a karaoke recording screen in which every lifecycle call and button press becomes a
 * RecordingEvent passed to handleEvent. handleEvent asks the current state object for its
 * successor and runs the exit and enter hooks. initRecording prepares the output files and lyrics,
 * then builds a TDMobileRecorder on a background task that reports PREPARE_COMPLETE or
 * PREPARE_ERR. While singing, the tune seek bars change the live recorder. Afterwards a
 * TDRawPlayer replays the mp3 with the working settings, and edits raise MODIFY. Three
 * AudioSettings objects share the tuning: recorderSettings is edited live, currentSettings is
 * committed, and defaultSettings is the baseline; commitSettings turns any difference from the
 * baseline into late-mixer parameters that submitRecording hands to RecordingsManager.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.toolbox.ImageLoader;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.DotsCountDownView;
import com.pelmezo.ktvdaren.model.LrcShowListView;
import com.pelmezo.ktvdaren.model.LyricController;
import com.pelmezo.ktvdaren.model.LyricLineTextView;
import com.pelmezo.ktvdaren.model.RegionBluredImageView;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.TipsPopup;
import com.pelmezo.ktvdaren.recording.DownloadTask;
import com.pelmezo.ktvdaren.recording.LrcParser;
import com.pelmezo.ktvdaren.recording.RecordingConfig;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.recording.TDLateMixer;
import com.pelmezo.ktvdaren.recording.TDMobileRecorder;
import com.pelmezo.ktvdaren.recording.TDRawPlayer;
import com.pelmezo.ktvdaren.recording.TslFile;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.PhotoSet;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click and seek-bar listener for every control wired in setupViews, so
 * onClick and the three seek-bar callbacks switch on the view id to tell controls apart.
 */
public class RecordingAty extends BaseAty implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public static final String TAG = RecordingAty.class.getSimpleName();

	/**
	 * Only NORMAL allows switching between the original and accompany voice and shows the more
	 * button. CHORUS adds the partner layout, file download and chorus mixing flags.
	 * SILENT_ACCOMPANY hides the accompany volume and delay controls.
	 */
	public enum RecordingType {
		NORMAL, CHORUS, IMPORTED_ACCOMPANY, SILENT_ACCOMPANY,
	}

	/**
	 * Chooses which lyric view setupViews shows: LRC uses the scrolling list, TSL uses two line
	 * views with a countdown, and NO_LYRIC shows neither.
	 */
	public enum LyricType {
		TSL, LRC, NO_LYRIC,
	}

	/*
	 * Intent extras
	 */
	int userId;
	/**
	 * All fields from here down to accompanyUrl are filled by readIntentExtras; the URLs are read
	 * only for CHORUS and stay null otherwise.
	 */
	private String userName;
	private RecordingType recordingType;
	private String songTitle;
	private String singerName;
	private int accompanyId;
	private String accompanyNo;
	/**
	 * Local paths of the accompaniment and lyric; for a chorus, chorusFilesMissing checks that
	 * they exist and downloadChorusFiles fetches into files with their names.
	 */
	private File accompanyFile, lyricFile;
	private LyricType lyricType;
	private int accompanyChannel;
	private String accompanyUrl, lyricUrl;

	/**
	 * Built together by buildOutputFileNames and cleared by deleteTempFiles; mp3File is both the
	 * recorder output and the player source, and its name is stored in the uploaded entity.
	 */
	File mp3File, accompanyRawFile, recordRawFile;

	/*
	 * State objects
	 */
	private final RecordingState initialState = new RecordingEnterState(this);
	/**
	 * Each state is created once, bound to this activity, and kept for its lifetime, so checks
	 * such as currentState == prepareState compare by identity and depend on there being exactly
	 * one instance of each.
	 */
	final RecordingState initState = new RecordingInitStateHandler(this);
	final RecordingState downloadState = new DownloadCompleteState(this);
	final RecordingState downloadErrorState = new DownloadRetryState(this);
	final RecordingState prepareState = new PrepareState(this);
	final RecordingState prepareErrorState = new RestartState(this);
	final RecordingState recordingState = new DialogState(this);
	final RecordingState pausedState = new PausedState(this);
	final RecordingState processingState = new ProcessingState(this);
	final RecordingState playbackState = new RecordingSavedStateHandler(this);
	final RecordingState editedState = new RecordingModifiedStateHandler(this);
	final RecordingState finishedState = new RecordingUploadStateHandler(this);

	/**
	 * onCreate sends ENTER to this first state, which starts the whole chain of transitions.
	 */
	private RecordingState currentState = initialState;

	/*
	 * Permission tip
	 */
	private static String showPermissionTipKey = "showPermissionTip";
	/**
	 * Caches the preference value; once it turns false, isPermissionTipShown stops reading
	 * preferences.
	 */
	private boolean permissionTipPending = true;

	/**
	 * Returns true while the tip is still pending: a missing key counts as true, and a stored
	 * false is cached so later calls skip the preferences lookup.
	 */
	final boolean isPermissionTipShown() {
		if (permissionTipPending) {
			SharedPreferences sp = getSharedPreferences("recording_settings", MODE_PRIVATE);
			permissionTipPending = sp.getBoolean(showPermissionTipKey, true);
		}
		return permissionTipPending;
	}

	/**
	 * Clears the cache first, then writes false with a synchronous commit so the tip stays
	 * suppressed across launches.
	 */
	final void savePermissionTipShown() {
		permissionTipPending = false;
		SharedPreferences sp = getSharedPreferences("recording_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(showPermissionTipKey, false);
		editor.commit();
	}

	/**
	 * Deletes each output file that is set and nulls its reference, so a second call does nothing;
	 * buildZuopinEntity and createPlayer then need buildOutputFileNames to run again before they
	 * can use mp3File.
	 */
	final void deleteTempFiles() {
		if (mp3File != null) {
			mp3File.delete();
			mp3File = null;
		}

		if (accompanyRawFile != null) {
			accompanyRawFile.delete();
			accompanyRawFile = null;
		}

		if (recordRawFile != null) {
			recordRawFile.delete();
			recordRawFile = null;
		}
	}

	/**
	 * Stops and releases the playback player and nulls it, so the next startPlayback builds a
	 * fresh one through createPlayer; the lyric display and play controls are then reset to their
	 * idle look.
	 */
	final void releaseTempPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

		clearLyricDisplay();

		resetPlayOperates();
	}

	/**
	 * With no mixer params (committed settings equal to the defaults) the mp3 is added as
	 * recorded; otherwise addRecordingWithMix passes the settings so the late mixer reapplies them
	 * to the saved recording.
	 */
	final void submitRecording() {
		if (mixerParams == null) {
			RecordingsManager.getInstance().addRecording(currentEntity);
		} else {
			RecordingsManager.getInstance().addRecordingWithMix(currentEntity, mixerParams);
		}
	}

	/**
	 * Needs recordingType, mp3File and recorder set. The CHORUS case sets the partner ids and then
	 * falls through into NORMAL, so a chorus also gets accompany type 0. IMPORTED_ACCOMPANY maps
	 * to 2 and SILENT_ACCOMPANY to 1.
	 */
	final ZuopinEntity buildZuopinEntity() {
		ZuopinEntity ret = new ZuopinEntity();
		switch (recordingType) {
			case CHORUS:
				ret.setChorusSourceId(chorusId);
				ret.setChorusSourceUserId(chorusUserId);
				ret.setIsChorus(true);
			case NORMAL:
				ret.setAccompanyType(0);
				break;
			case IMPORTED_ACCOMPANY:
				ret.setAccompanyType(2);
				break;
			case SILENT_ACCOMPANY:
				ret.setAccompanyType(1);
				break;
			default:
				break;
		}

		ret.setIsSongShare(1);
		ret.setAccompanyId(accompanyId);
		ret.setMusicPath(mp3File.getName());
		ret.setSongOrigin("Android");
		ret.setSTBRecord(false);
		ret.setDogInfo(null);
		// A chorus title gets a suffix, and the pinyin fields below are generated from this
		// already-suffixed name.
		ret.setSongName(recordingType == RecordingType.CHORUS ? songTitle + "(合唱版)" : songTitle);
		ret.setQuanpin(ret.genarateQuanpin());
		ret.setJianpin(ret.genarateJianpin());
		ret.setAccompanyNo(accompanyNo);
		ret.setUserID(userId);
		ret.setUserNickName(curUserNick);
		ret.setSongRocordTime(MiscUtils.formatCurrentDate(songTimeFormat));
		// Duration and headroom come from the recorder after processing, so this must run after
		// the recorder has finished with the file.
		ret.setMusicTime(recorder.getProcessedDuration());
		ret.setAudioAmplifyHeadRoom(recorder.getAmplifyHeadRoom());

		// Cover images come from the cached or fetched user theme picture; without one the entity
		// keeps no song picture.
		if (userThumbnail != null) {
			ret.setSongPic(userThumbnail.getLargePhoto());
			ret.setSongPic100(userThumbnail.getSmallPhoto());
		}
		return ret;
	}

	/**
	 * Throws away unsaved edits by copying the committed settings back into the working ones;
	 * currentSettings must be non-null here. Mixer params are cleared only when the committed copy
	 * equals the defaults, otherwise they keep the committed values.
	 */
	final void revertSettings() {
		recorderSettings = currentSettings.copy();
		if (currentSettings.equals(defaultSettings)) {
			mixerParams = null;
		}
	}

	/**
	 * Snapshots the working settings; if they match the defaults, no late mix is needed. Otherwise
	 * the mixer params are created once and refilled on each commit, with the mic gain converted
	 * from dB to linear and the delay taken from the mode field.
	 */
	final void commitSettings() {
		currentSettings = recorderSettings.copy();
		if (currentSettings.equals(defaultSettings)) {
			mixerParams = null;
		} else {
			// Changed settings are applied afterwards by the late mixer
			if (mixerParams == null) {
				mixerParams = new TDLateMixer.MixerSettings();
			}
			mixerParams.reverbEnabled = true;
			mixerParams.chorusEnabled = recordingType == RecordingType.CHORUS;
			mixerParams.name = currentEntity.getLocalKey();
			mixerParams.delay = currentSettings.mode;
			mixerParams.recordVolume = TDMobileRecorder.dB2Linear(currentSettings.gainMic);
			mixerParams.accompanyVolume = currentSettings.volumeA;
			mixerParams.reverbPreset = currentSettings.reverbSetting;
			mixerParams.eqPreset = currentSettings.eqSetting;
			mixerParams.sampleRate = audioChannel;
			mixerParams.bitDepth = 2;
			mixerParams.qualityLevel = 1;
			mixerParams.outputRaw = false;
			mixerParams.startTime = 0;
			mixerParams.endTime = 0;
		}
	}

	/**
	 * Sets both the recording-panel and post-recording bars from recorderSettings so each twin
	 * shows the same value. Only the post panel has a delay bar, and the reverb button is matched
	 * by preset name. These programmatic changes arrive with fromUser false, so onProgressChanged
	 * ignores them.
	 */
	final void updateTuneViews() {
		setSeekProgress(accompanySeekBar, recorderSettings.volumeA);
		setSeekProgress(postAccompanySeekBar, recorderSettings.volumeA);
		setSeekFromDb(micSeekBar, recorderSettings.gainMic);
		setSeekFromDb(postMicSeekBar, recorderSettings.gainMic);
		setSeekLinear(originVoiceSeekBar, recorderSettings.volumeO);
		delaySeekBar.setProgress(delayToProgress(recorderSettings.mode));
		selectReverbByName(recorderSettings.reverbSetting);
	}

	/*
	 * Event processing
	 */
	final void handleEvent(RecordingEvent event) {
		// transit decides the next state; returning the same instance means the event is ignored
		// and no hooks run. The old state's onExit runs before currentState changes, and onEnter
		// runs after it, so a nested handleEvent raised from onEnter is routed by the new state.
		RecordingState newState = currentState.transit(event);
		if (newState != currentState) {
			currentState.onExit(event);
			currentState = newState;
			currentState.onEnter(event);
		}
	}

	/**
	 * Returns true only for a chorus whose accompaniment or lyric file is absent; other recording
	 * types never trigger a download.
	 */
	protected boolean chorusFilesMissing() {
		boolean ret = recordingType == RecordingType.CHORUS;
		if (ret) {
			ret = !accompanyFile.exists() || !lyricFile.exists();
		}
		return ret;
	}

	/**
	 * Keeps the task in downloadTask so cancelDownload can stop it; the destination names come
	 * from the local files and the sources from the chorus URLs.
	 */
	protected void downloadChorusFiles() {
		downloadTask = new RecordingDownloadTask(this, accompanyFile.getName(), lyricFile.getName(), accompanyUrl,
				lyricUrl);
		downloadTask.startDownload();
	}

	private DownloadTask downloadTask;

	/**
	 * Cancels and forgets the running download; calling it again, or with nothing started, does
	 * nothing.
	 */
	protected void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancelDownload();
			downloadTask = null;
		}
	}

	/**
	 * The retry callback receives the user's choice between retrying and leaving.
	 */
	protected void showDownloadError() {
		new ConfirmPwDialog.ConfirmPwBuilder(this, new RecordingDownloadRetryCallback(this)).setTitle("")
				.setMessage("下载文件错误，是否重试？").setPositiveText("重试").setNegativeText("退出").build().show();
	}

	/**
	 * Writes the extras that readIntentExtras reads back, so the key strings must stay in step on
	 * both sides. curUserHead, the two URLs and every chorus extra are read only when the
	 * recording type is CHORUS.
	 */
	public static class RecordingIntentBuilder {
		private Intent intent;

		public RecordingIntentBuilder(Context context) {
			intent = new Intent(context, RecordingAty.class);
		}

		public RecordingIntentBuilder withUser(int userId, String userName, String curUserNick, String curUserHead) {
			intent.putExtra("userID", userId).putExtra("userName", userName).putExtra("curUserNick", curUserNick)
					.putExtra("curUserHead", curUserHead);
			return this;
		}

		public RecordingIntentBuilder withRecordingInfo(RecordingType type, String title, String artist) {
			intent.putExtra("recordingType", type).putExtra("recordingTitle", title).putExtra("recordingArtist", artist);
			return this;
		}

		/**
		 * Files and the lyric enum travel as Serializable extras and are cast back to those types
		 * on reading.
		 */
		public RecordingIntentBuilder withAccompany(int id, String no, int channel, File accompanyFile,
				File lyricFile, LyricType lyricType, String accompanyUrl, String lyricUrl) {
			intent.putExtra("accompanyID", id).putExtra("accompanyNO", no).putExtra("accompanyChannel", channel)
					.putExtra("accompanyFile", accompanyFile).putExtra("lyricFile", lyricFile)
					.putExtra("lyricType", lyricType).putExtra("accompanyUrl", accompanyUrl)
					.putExtra("lyricUrl", lyricUrl);
			return this;
		}

		public RecordingIntentBuilder withChorus(int id, int userId, String userNick, String userHead, float headroom) {
			intent.putExtra("chorusUserID", userId).putExtra("chorusUserNick", userNick)
					.putExtra("chorusUserHead", userHead).putExtra("chorusHeadRoom", headroom).putExtra("chorusId", id);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}

	/*
	 * Recording setup
	 */
	protected void initRecording() {
		// The per-user directory comes first; if it can't be created, the method shows a toast,
		// raises PREPARE_ERR and skips all later steps.
		if (!ensureRecordDir()) {
			ToastUtils.showShort(this, "创建录音文件失败！");
			handleEvent(RecordingEvent.PREPARE_ERR);
			return;
		}

		resetRecordingState();

		loadLyric();

		hideTuneGroup();

		showTuneLayout();

		showBasicTuneTab();

		showRecordOperates();

		resetRecordOperates();

		animateOriginVoiceOut();

		// Output names must exist before startRecorderInit, because the background task passes
		// mp3File's path to the recorder.
		buildOutputFileNames();

		startRecorderInit();
	}

	/**
	 * Returns true when the per-user recordings folder already exists or mkdirs creates it.
	 */
	private boolean ensureRecordDir() {
		File recordingsDir = new File(StoragePaths.recordingsDir, userName);
		return recordingsDir.exists() || recordingsDir.mkdirs();
	}

	/**
	 * recorderSettings is the working copy changed by the seek bars and reverb buttons,
	 * currentSettings is the committed snapshot (null until commitSettings), and defaultSettings
	 * is the baseline that decides whether a late mix is needed.
	 */
	RecordingConfig.AudioSettings recorderSettings;
	RecordingConfig.AudioSettings currentSettings;
	RecordingConfig.AudioSettings defaultSettings;
	TDLateMixer.MixerSettings mixerParams;
	ZuopinEntity currentEntity;
	TDRawPlayer player;
	/**
	 * recordDuration is read from the recorder when recording starts and is the divisor for
	 * recording progress; playDuration comes from the player or, failing that, from the entity.
	 */
	private long recordDuration, playDuration;

	/**
	 * Drops the previous take's entity and mixer params and zeroes the delay. Leaving
	 * currentSettings null means finish saves no settings until the next commit.
	 */
	private void resetRecordingState() {
		currentEntity = null;
		mixerParams = null;

		recorderSettings.mode = 0;
		updateTuneViews();
		currentSettings = null;

		recordDuration = playDuration = 0;
	}

	private LrcParser lrcFile;
	private TslFile tslFile;
	private LyricController tslPlayer;

	/**
	 * Parses each lyric file only once and caches it. On every call it rebinds the time source: in
	 * prepareState the lyrics follow the recorder, in any other state they follow the playback
	 * player. A parse failure shows a toast and leaves the view unbound. For TSL a new
	 * LyricController is built on each call.
	 */
	private void loadLyric() {
		switch (lyricType) {
			case LRC:
				if (lrcFile == null) {
					lrcFile = LrcParser.parseFile(lyricFile);
					if (lrcFile == null) {
						ToastUtils.showShort(this, "加载歌词失败");
						break;
					}
				}
				lrcList.setLrcFile(lrcFile);
				if (currentState == prepareState) {
					lrcList.setTimeProvider(new MainPlayerPositionProvider(this));
				} else {
					lrcList.setTimeProvider(new RawPlayerPositionProvider(this));
				}
				break;
			case TSL:
				if (tslFile == null) {
					try {
						tslFile = TslFile.load(lyricFile);
					} catch (Exception ex) {
						ex.printStackTrace();
						ToastUtils.showShort(this, "加载歌词失败");
						break;
					}
				}

				tslPlayer = new LyricController();
				tslPlayer.setProgressView(countdownView);
				tslPlayer.setLineViews(lyricLines);
				tslPlayer.setLyrics(tslFile);
				if (currentState == prepareState) {
					tslPlayer.setPlayer(new TDPlayerPositionProvider(this));
				} else {
					tslPlayer.setPlayer(new RawPlaybackPositionProvider(this));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * LRC restarts from the beginning through stop then start; TSL asks the controller to refresh.
	 * Nothing happens when parsing failed, since the cached file is still null.
	 */
	private void startLyric() {
		switch (lyricType) {
			case LRC:
				if (lrcFile != null) {
					lrcList.stop();
					lrcList.start();
				}
				break;
			case TSL:
				if (tslFile != null) {
					tslPlayer.update();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Blanks the view that matches the lyric type: LRC stops and unbinds the list, TSL hides the
	 * countdown and empties both lines.
	 */
	final void clearLyricDisplay() {
		// A launch refused for its extras exits before any lyric type was read.
		switch (lyricType == null ? LyricType.NO_LYRIC : lyricType) {
			case LRC:
				lrcList.stop();
				lrcList.setLrcFile(null);
				break;
			case TSL:
				countdownView.setVisibility(View.INVISIBLE);
				lyricLines[0].showLine(-1, "", false, 0);
				lyricLines[1].showLine(-1, "", false, 0);
				countdownView.stop();
				break;
			default:
				break;
		}
	}

	/**
	 * The three files share one prefix of accompany id and timestamp, for example id 123 gives
	 * "123_<stamp>.mp3", "123_<stamp>_a.raw" and "123_<stamp>_r.raw".
	 */
	private void buildOutputFileNames() {
		String fnLead = this.accompanyId + "_" + MiscUtils.formatCurrentDate(fileNameTimeFormat);
		File recordingsDir = new File(StoragePaths.recordingsDir, userName);
		mp3File = new File(recordingsDir, fnLead + ".mp3");
		accompanyRawFile = new File(recordingsDir, fnLead + "_a.raw");
		recordRawFile = new File(recordingsDir, fnLead + "_r.raw");
	}

	private String curUserNick, curUserHeadUrl;

	/**
	 * Runs the recorder construction off the UI thread; its result comes back through
	 * onPostExecute.
	 */
	private void startRecorderInit() {
		(new RecorderInitTask()).executeParallel();
	}

	/**
	 * doInBackground builds and configures the recorder and returns null if construction throws;
	 * onPostExecute runs on the UI thread and turns the result into PREPARE_ERR or
	 * PREPARE_COMPLETE.
	 */
	class RecorderInitTask extends CompatAsyncTask {
		final RecordingAty activity = RecordingAty.this;
		@Override
		protected Object doInBackground(Object... params) {
			// Only a chorus with headroom above 0.3 is boosted, by 10^((h - 0.3) / 20); for
			// example h = 6.3 gives 10^0.3, about 1.995. Every other case uses 1.0.
			float amplifyRatio = recordingType == RecordingType.CHORUS && chorusHeadRoom > 0.3f
					? (float) Math.pow(10, (chorusHeadRoom - 0.3f) / 20.0f) : 1.0f;
			TDMobileRecorder rec;
			try {
				// The two integer flags are complements: 1, 0 for a chorus and 0, 1 for any other
				// type.
				rec = new TDMobileRecorder(accompanyFile.getPath(), mp3File.getPath(), accompanyChannel,
						recorderSettings.volumeA, recorderSettings.volumeO, recorderSettings.gainMic,
						recordingType == RecordingType.CHORUS ? 1 : 0, recordingType != RecordingType.CHORUS ? 1 : 0,
						amplifyRatio, 1, 1);
			} catch (Exception ex) {
				return null;
			}
			rec.setCallBacks(new RecorderListener(this));
			rec.applyReverbSetting(recorderSettings.reverbSetting);
			rec.applyEQSetting(recorderSettings.eqSetting);
			return rec;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result == null) {
				ToastUtils.showShort(RecordingAty.this, "录音初始化失败");
				handleEvent(RecordingEvent.PREPARE_ERR);
			} else {
				// The recorder becomes visible to the rest of the activity only here, so code that
				// reads recorder before PREPARE_COMPLETE sees null.
				recorder = (TDMobileRecorder) result;
				handleEvent(RecordingEvent.PREPARE_COMPLETE);
			}
		}
	}

	/**
	 * Maps each reverb button id to its preset name; applyReverbById looks up id to name, and
	 * selectReverbByName scans name to id.
	 */
	private static final SparseArray<String> reverbNames = new SparseArray<String>(8);
	static {
		reverbNames.put(R.id.recording_post_tune_reverb_bttn_cave, "cave");
		reverbNames.put(R.id.recording_post_tune_reverb_bttn_hall, "hall");
		reverbNames.put(R.id.recording_post_tune_reverb_bttn_ktv, "ktv");
		reverbNames.put(R.id.recording_post_tune_reverb_bttn_legacy, "legacy");
		reverbNames.put(R.id.recording_post_tune_reverb_bttn_original, "original");
		reverbNames.put(R.id.recording_post_tune_reverb_bttn_studio, "studio");
		reverbNames.put(R.id.recording_post_tune_reverb_bttn_theatre, "theatre");
		reverbNames.put(R.id.recording_post_tune_reverb_bttn_wash_room, "wash_room");
	}

	/**
	 * Inputs to the state machine; which events a state reacts to is decided only by its transit
	 * method.
	 */
	enum RecordingEvent {
		ENTER,
		INITIALIZE_COMPLETE,
		INITILIZE_ERR,
		DOWNLOAD_COMPLETE,
		DOWNLOAD_ERR,
		DOWNLOAD_RETRY,
		DOWNLOAD_GIVEUP,
		PREPARE_COMPLETE,
		PREPARE_ERR,
		BACK_PRESSED,
		BACK_CONFIRMED,
		GOING_TO_BACKGROUND,
		PRE_RESTART, // user clicks restart button
		RESTART,
		PRE_FINISH,
		FINISHED,
		RESUME,
		PROCESS_COMPLETE,
		MODIFY,
		SAVE,
		ABANDON_MODIFICATION,
		UPLOAD_REQUESTED,
		PRE_ERR_SUBMIT,
		ERR_SUBMIT,
		ABS_SILENT
	}

	/**
	 * The base transit returns itself, so any event a subclass doesn't handle is ignored, and the
	 * default hooks do nothing.
	 */
	class RecordingState {
		RecordingState transit(RecordingEvent event) {
			return this;
		}

		void onEnter(RecordingEvent event) {
		}

		void onExit(RecordingEvent event) {
		}
	}

	/*
	 * Progress popup
	 */
	class ShowProgressTask implements Runnable {
		/**
		 * The progress value is captured when the runnable is posted and shown when it runs.
		 */
		int progress;

		public ShowProgressTask(int progress) {
			this.progress = progress;
		}

		@Override
		public void run() {
			showProgressPopup(progress);
		}
	}

	/**
	 * Posts with the handlerLock token 200 ms ahead, so cancelProgressCallbacks can still withdraw
	 * it; work that finishes within that delay never shows the popup.
	 */
	void postShowProgress(int progress) {
		getHandler().postAtTime(new ShowProgressTask(progress), handlerLock, SystemClock.uptimeMillis() + 200);
	}

	/**
	 * Removes every pending callback tagged with handlerLock, then closes any popup already
	 * showing.
	 */
	final void cancelProgressCallbacks() {
		getHandler().removeCallbacksAndMessages(handlerLock);

		dismissProgressPopup();
	}

	/**
	 * Inflates a new full-screen popup on each call; focusable is set after showing, and update
	 * applies that change. It then starts the poll runnable that watches the popup.
	 */
	protected void showProgressPopup(int progress) {
		FrameLayout contentView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.recording_pw_process_progress,
				null);
		progressBar = (ProgressBar) contentView.findViewById(R.id.recording_pw_process_progressbar);
		progressBar.setProgress(progress);

		progressPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		progressPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		progressPopup.setFocusable(true);
		progressPopup.update();

		scheduleProgressDismiss();
	}

	private void scheduleProgressDismiss() {
		getHandler().post(new ProgressPollRunnable(this));
	}

	PopupWindow progressPopup;
	ProgressBar progressBar;

	/**
	 * The reference is cleared only when the popup was showing; a popup that is not showing keeps
	 * its reference.
	 */
	protected void dismissProgressPopup() {
		if (progressPopup != null && progressPopup.isShowing()) {
			progressPopup.dismiss();
			progressPopup = null;
		}
	}

	/**
	 * Does nothing before the recorder exists, so it is harmless to call during preparation.
	 */
	protected void resumePlayback() {
		if (recorder != null) {
			recorder.resume();
		}
	}

	protected void pausePlayback() {
		if (recorder != null) {
			recorder.pause();
		}
	}

	protected void onPlaybackReady() {
	}

	private boolean firstRun = true;

	/**
	 * The headset hint appears once per activity instance. The duration is read before start so
	 * the progress updater has its divisor, and lyrics start right after the recorder so both
	 * share the same time origin.
	 */
	protected void startRecording() {
		if (firstRun) {
			firstRun = false;
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (!audioManager.isWiredHeadsetOn()) {
				ToastUtils.showShort(RecordingAty.this, "插上耳机,可以获得更好的录音效果哦！");
			}
		}

		recordDuration = recorder.getDuration();
		recordDurationText.setText(MiscUtils.formatDuration(recordDuration));

		recorder.start();

		startLyric();

		startProgressUpdates();
	}

	/**
	 * Runs the first update immediately; the updater then reschedules itself.
	 */
	private void startProgressUpdates() {
		(new RecordingProgressUpdater()).run();
	}

	/**
	 * Keeps the last percent and remaining-time text so views change only when the value changes.
	 * For example, position 30000 of 120000 ms gives 25% and a remaining time formatted from 90000
	 * ms.
	 */
	class RecordingProgressUpdater implements Runnable {
		private int lastPercent;
		private String lastRemainText;

		@Override
		public void run() {
			// Rescheduling stops as soon as the state leaves prepare, recording or paused, or
			// the recorder is gone. No explicit cancel is needed.
			if (recorder != null
					&& (currentState == prepareState || currentState == recordingState || currentState == pausedState)) {
				long dur = (int) recorder.getCurPosition();
				int p = (int) (100 * dur / recordDuration);
				if (p != lastPercent) {
					recordProgressBar.setProgress(p);
					lastPercent = p;
				}

				String remain = "-" + MiscUtils.formatDuration(recordDuration - dur);
				if (!remain.equals(lastRemainText)) {
					recordRemainText.setText(remain);
					lastRemainText = remain;
				}

				// Polls every 300 ms while the loop condition above holds.
				getHandler().postDelayed(this, 300);
			}
		}
	}

	protected void exitActivity() {
		finish();
	}

	/*
	 * View hierarchy
	 */
	RegionBluredImageView thumbnailImage;
	/**
	 * The mask view's height is changed by setPreviewHeight to size the preview region of the
	 * blurred image.
	 */
	private View blurMaskView;

	private View titleLayout;
	private View backButton;
	private TextView titleText, singerText;
	private View moreButton;

	private LrcShowListView lrcList;

	private View tslLayout;
	private DotsCountDownView countdownView;
	/**
	 * Two LyricLineTextView slots filled by bindViews; the TSL code always writes both indices.
	 */
	private LyricLineTextView[] lyricLines = new LyricLineTextView[2];

	private View chorusLayout;
	private CircleImageView curUserHead, chorusUserHead;
	private TextView curUserNickText, chorusSrcNickText;
	ProgressBar chorusProgressBar;

	View tuneGroupLayout;
	private View tuneLayout, postTuneLayout, micLayout, accompanyLayout, tuneFordButton;
	View originVoiceLayout;
	private View postTuneBasicPanel, postTuneReverbPanel;
	private SeekBar accompanySeekBar, originVoiceSeekBar, micSeekBar;

	private View basicTabButton, reverbTabButton, delaySettingLayout, volAccompanyLayout;
	private SeekBar delaySeekBar, postAccompanySeekBar, postMicSeekBar;
	View delayToastContainer;
	private TextView delayToastText;
	private View delayDecButton, delayIncButton;
	private View reverbOriginalButton, reverbWashRoomButton, reverbHallButton, reverbKtvButton, reverbLegacyButton,
			reverbStudioButton, reverbTheatreButton, reverbCaveButton;

	private View recordOperatesLayout;
	private TextView recordRemainText, recordDurationText;
	private ProgressBar recordProgressBar;
	private View recordAccompanyButton, recordOriginVoiceButton, recordTuneButton, recordFinishButton,
			recordRestartButton;

	private View playOperatesLayout;
	private TextView playRemainText, playDurationText;
	private SeekBar playSeekBar;
	private View playButton, pauseButton, playRestartButton, playUploadButton;
	View playSaveButton;

	/**
	 * Must run after setContentView. Most children are looked up inside their parent layout, so a
	 * change to the layout nesting breaks these lookups.
	 */
	final void bindViews() {
		thumbnailImage = (RegionBluredImageView) findViewById(R.id.recording_img_thm);
		blurMaskView = findViewById(R.id.recording_img_blurmask);

		titleLayout = findViewById(R.id.recording_layout_title);
		backButton = titleLayout.findViewById(R.id.recording_bttn_back);
		titleText = (TextView) titleLayout.findViewById(R.id.recording_txt_title);
		singerText = (TextView) titleLayout.findViewById(R.id.recording_txt_singer);
		moreButton = titleLayout.findViewById(R.id.recording_bttn_more);

		lrcList = (LrcShowListView) findViewById(R.id.recording_lrc_list);

		tslLayout = findViewById(R.id.recording_layout_tsl);
		countdownView = (DotsCountDownView) tslLayout.findViewById(R.id.recording_countdown);
		lyricLines[0] = (LyricLineTextView) tslLayout.findViewById(R.id.recording_lyric_line1);
		lyricLines[1] = (LyricLineTextView) tslLayout.findViewById(R.id.recording_lyric_line2);

		chorusLayout = findViewById(R.id.recording_layout_chorus);
		curUserHead = (CircleImageView) chorusLayout.findViewById(R.id.recording_img_cur_user_head);
		chorusUserHead = (CircleImageView) chorusLayout.findViewById(R.id.recording_img_chorus_user_head);
		curUserNickText = (TextView) chorusLayout.findViewById(R.id.recording_txt_chorus_cur_usr_nickname);
		chorusSrcNickText = (TextView) chorusLayout.findViewById(R.id.recording_txt_chorus_src_usr_nickname);
		chorusProgressBar = (ProgressBar) chorusLayout.findViewById(R.id.recording_chorus_progressbar);

		tuneGroupLayout = findViewById(R.id.recording_layout_tune_group);

		tuneLayout = tuneGroupLayout.findViewById(R.id.recording_layout_tune);
		tuneFordButton = tuneLayout.findViewById(R.id.recording_tune_bttn_ford);
		micLayout = tuneLayout.findViewById(R.id.recording_tune_layout_mic);
		accompanyLayout = tuneLayout.findViewById(R.id.recording_tune_layout_accompany);
		originVoiceLayout = tuneLayout.findViewById(R.id.recording_tune_layout_originvoice);

		accompanySeekBar = (SeekBar) accompanyLayout.findViewById(R.id.recording_tune_seekbar_accomapny);
		originVoiceSeekBar = (SeekBar) originVoiceLayout.findViewById(R.id.recording_tune_seekbar_originvoice);
		micSeekBar = (SeekBar) micLayout.findViewById(R.id.recording_tune_seekbar_mic);

		postTuneLayout = tuneGroupLayout.findViewById(R.id.recording_layout_post_tune);

		basicTabButton = postTuneLayout.findViewById(R.id.recording_post_tune_bttn_tab_basic);
		reverbTabButton = postTuneLayout.findViewById(R.id.recording_post_tune_bttn_tab_reverb);
		postTuneBasicPanel = postTuneLayout.findViewById(R.id.recording_post_tune_panel_basic);
		postTuneReverbPanel = postTuneLayout.findViewById(R.id.recording_post_tune_panel_reverb);

		delaySettingLayout = postTuneBasicPanel.findViewById(R.id.recording_post_tune_layout_delay_setting);
		volAccompanyLayout = postTuneBasicPanel.findViewById(R.id.recording_post_tune_layout_vol_accompany);
		delaySeekBar = (SeekBar) postTuneBasicPanel.findViewById(R.id.recording_post_tune_delay_seekbar);
		postAccompanySeekBar = (SeekBar) postTuneBasicPanel
				.findViewById(R.id.recording_post_tune_seekbar_vol_accompany);
		postMicSeekBar = (SeekBar) postTuneBasicPanel.findViewById(R.id.recording_post_tune_seekbar_vol_mic);
		delayToastContainer = postTuneBasicPanel.findViewById(R.id.recording_post_tune_record_delay_toast_container);
		delayToastText = (TextView) postTuneBasicPanel.findViewById(R.id.recording_post_tune_record_delay_toast);
		delayDecButton = postTuneBasicPanel.findViewById(R.id.recording_post_tune_delay_bttn_dec);
		delayIncButton = postTuneBasicPanel.findViewById(R.id.recording_post_tune_delay_bttn_inc);

		reverbOriginalButton = postTuneReverbPanel.findViewById(R.id.recording_post_tune_reverb_bttn_original);
		reverbWashRoomButton = postTuneReverbPanel.findViewById(R.id.recording_post_tune_reverb_bttn_wash_room);
		reverbHallButton = postTuneReverbPanel.findViewById(R.id.recording_post_tune_reverb_bttn_hall);
		reverbKtvButton = postTuneReverbPanel.findViewById(R.id.recording_post_tune_reverb_bttn_ktv);
		reverbLegacyButton = postTuneReverbPanel.findViewById(R.id.recording_post_tune_reverb_bttn_legacy);
		reverbStudioButton = postTuneReverbPanel.findViewById(R.id.recording_post_tune_reverb_bttn_studio);
		reverbTheatreButton = postTuneReverbPanel.findViewById(R.id.recording_post_tune_reverb_bttn_theatre);
		reverbCaveButton = postTuneReverbPanel.findViewById(R.id.recording_post_tune_reverb_bttn_cave);

		recordOperatesLayout = findViewById(R.id.recording_operates_layout_record);
		recordRemainText = (TextView) recordOperatesLayout.findViewById(R.id.recording_txt_record_remaintime);
		recordDurationText = (TextView) recordOperatesLayout.findViewById(R.id.recording_txt_record_duration);
		recordProgressBar = (ProgressBar) recordOperatesLayout.findViewById(R.id.recording_progress_recording);
		recordAccompanyButton = recordOperatesLayout.findViewById(R.id.recording_oprates_bttn_recording_accompany);
		recordOriginVoiceButton = recordOperatesLayout.findViewById(R.id.recording_oprates_bttn_recording_originvoice);
		recordTuneButton = recordOperatesLayout.findViewById(R.id.recording_oprates_bttn_recording_tune);
		recordFinishButton = recordOperatesLayout.findViewById(R.id.recording_oprates_bttn_recording_finish);
		recordRestartButton = recordOperatesLayout.findViewById(R.id.recording_oprates_bttn_recording_restart);

		playOperatesLayout = findViewById(R.id.recording_operates_layout_play);
		playRemainText = (TextView) playOperatesLayout.findViewById(R.id.recording_txt_play_remaintime);
		playDurationText = (TextView) playOperatesLayout.findViewById(R.id.recording_txt_play_duration);
		playSeekBar = (SeekBar) playOperatesLayout.findViewById(R.id.recording_seekbar_play);
		playButton = (TextView) playOperatesLayout.findViewById(R.id.recording_oprates_bttn_playing_play);
		pauseButton = (TextView) playOperatesLayout.findViewById(R.id.recording_oprates_bttn_playing_pause);
		playRestartButton = playOperatesLayout.findViewById(R.id.recording_oprates_bttn_playing_restart);
		playUploadButton = playOperatesLayout.findViewById(R.id.recording_oprates_bttn_playing_upload);
		playSaveButton = playOperatesLayout.findViewById(R.id.recording_oprates_bttn_playing_save);
	}

	/**
	 * A missing or zero user id rejects the launch. Chorus-only extras, including URLs, heads
	 * and the partner's nick name, stay unset for other recording types.
	 */
	protected boolean readIntentExtras() {
		// A zero id returns before any other field is read, so every other field keeps its default
		// in that case; clearLyricDisplay copes with the null lyric type this leaves.
		Intent intent = getIntent();
		userId = intent.getIntExtra("userID", 0);
		if (userId == 0) {
			return false;
		}

		userName = intent.getStringExtra("userName");
		curUserNick = intent.getStringExtra("curUserNick");

		// Enum extras come back through getSerializableExtra and are null when absent.
		recordingType = (RecordingType) intent.getSerializableExtra("recordingType");
		songTitle = intent.getStringExtra("recordingTitle");
		singerName = intent.getStringExtra("recordingArtist");

		accompanyId = intent.getIntExtra("accompanyID", 0);
		accompanyNo = intent.getStringExtra("accompanyNO");
		accompanyFile = (File) intent.getSerializableExtra("accompanyFile");
		lyricFile = (File) intent.getSerializableExtra("lyricFile");
		lyricType = (LyricType) intent.getSerializableExtra("lyricType");
		accompanyChannel = intent.getIntExtra("accompanyChannel", 0);

		if (recordingType == RecordingType.CHORUS) {
			accompanyUrl = intent.getStringExtra("accompanyUrl");
			lyricUrl = intent.getStringExtra("lyricUrl");

			chorusId = intent.getIntExtra("chorusId", 0);
			chorusUserId = intent.getIntExtra("chorusUserID", 0);
			curUserHeadUrl = intent.getStringExtra("curUserHead");

			chorusUserNick = intent.getStringExtra("chorusUserNick");
			chorusUserHeadUrl = intent.getStringExtra("chorusUserHead");

			chorusHeadRoom = intent.getFloatExtra("chorusHeadRoom", 0);
		}

		return true;
	}

	/**
	 * Set only in RecorderInitTask.onPostExecute; the UI handlers null-check it because controls
	 * can be used before it exists.
	 */
	TDMobileRecorder recorder;

	private int chorusId, chorusUserId;

	/**
	 * Zero means not yet computed; computeTuneHeights fills it once.
	 */
	int tuneHeight;

	private String chorusUserNick, chorusUserHeadUrl;

	private float chorusHeadRoom;

	PhotoSet userThumbnail;

	int audioChannel;

	private Handler handler;

	int thumbWidth, thumbHeight;

	private boolean accompanyHidden, seeking, paused;

	private int operatesHeight;

	private int seekBarWidth, seekBarLeft;

	PopupWindow morePopup;

	private boolean chorusTipEnabled = true;

	/**
	 * A private object used only as a handler token, so removeCallbacksAndMessages clears just the
	 * progress-popup posts.
	 */
	private Object handlerLock = new byte[0];

	boolean flagPending;

	/**
	 * Loads the stored settings but always resets the delay to 0 ms. The EQ follows the reverb:
	 * "legacy" reverb selects the "legacy" EQ and any other selects "default", the same rule
	 * applyReverbById applies.
	 */
	protected void initRecorderSettings() {
		recorderSettings = RecordingConfig.loadAudioSettings((Context) this, (RecordingConfig.AudioSettings) null);
		recorderSettings.mode = 0;

		if ("legacy".equals(recorderSettings.reverbSetting)) {
			recorderSettings.eqSetting = "legacy";
		} else {
			recorderSettings.eqSetting = "default";
		}
	}

	/**
	 * Requires bindViews and readIntentExtras first. Seek-bar maxima are set before
	 * updateTuneViews so positions scale correctly: accompany and origin use 0..100 for a 0..1
	 * ratio, mic uses 0..120 for -6..6 dB, and delay uses 0..400 for -1000..1000 ms.
	 */
	@SuppressLint("NewApi")
	protected void setupViews() {
		thumbnailImage.setMaskView(blurMaskView);
		if (Build.VERSION.SDK_INT >= 11) {
			thumbnailImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		loadBlurredBackground();

		titleLayout.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		titleText.setText(songTitle);
		singerText.setText(singerName);

		switch (lyricType) {
			case LRC:
				lrcList.setVisibility(View.VISIBLE);
				tslLayout.setVisibility(View.INVISIBLE);
				break;
			case TSL:
				lrcList.setVisibility(View.INVISIBLE);
				tslLayout.setVisibility(View.VISIBLE);
				lyricLines[0].showLine(-1, "", false, 0);
				lyricLines[1].showLine(-1, "", false, 0);
				countdownView.setVisibility(View.INVISIBLE);
				break;
			default:
				lrcList.setVisibility(View.INVISIBLE);
				tslLayout.setVisibility(View.INVISIBLE);
				break;
		}

		if (recordingType == RecordingType.CHORUS) {
			chorusLayout.setVisibility(View.VISIBLE);
			chorusSrcNickText.setText(chorusUserNick);
			curUserNickText.setText(curUserNick);
			loadChorusHeads();
		} else {
			chorusLayout.setVisibility(View.INVISIBLE);
		}

		tuneGroupLayout.setVisibility(View.GONE);
		showTuneLayout();
		showBasicTuneTab();
		animateOriginVoiceOut();
		applySilentLayout();

		tuneFordButton.setOnClickListener(this);
		accompanySeekBar.setOnSeekBarChangeListener(this);
		accompanySeekBar.setMax(100);
		micSeekBar.setOnSeekBarChangeListener(this);
		micSeekBar.setMax(120);
		originVoiceSeekBar.setOnSeekBarChangeListener(this);
		originVoiceSeekBar.setMax(100);

		basicTabButton.setOnClickListener(this);
		reverbTabButton.setOnClickListener(this);
		delayDecButton.setOnClickListener(this);
		delayIncButton.setOnClickListener(this);
		delaySeekBar.setOnSeekBarChangeListener(this);
		delaySeekBar.setMax(delayToProgress(1000));
		postAccompanySeekBar.setOnSeekBarChangeListener(this);
		postAccompanySeekBar.setMax(100);
		postMicSeekBar.setMax(120);
		postMicSeekBar.setOnSeekBarChangeListener(this);

		reverbCaveButton.setOnClickListener(this);
		reverbHallButton.setOnClickListener(this);
		reverbKtvButton.setOnClickListener(this);
		reverbLegacyButton.setOnClickListener(this);
		reverbOriginalButton.setOnClickListener(this);
		reverbStudioButton.setOnClickListener(this);
		reverbTheatreButton.setOnClickListener(this);
		reverbWashRoomButton.setOnClickListener(this);

		updateTuneViews();
		delayToastContainer.setVisibility(View.INVISIBLE);

		showRecordOperates();
		resetRecordOperates();
		recordAccompanyButton.setOnClickListener(this);
		recordOriginVoiceButton.setOnClickListener(this);
		recordTuneButton.setOnClickListener(this);
		recordFinishButton.setOnClickListener(this);
		recordRestartButton.setOnClickListener(this);

		resetPlayOperates();
		playSeekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		playRestartButton.setOnClickListener(this);
		playSaveButton.setOnClickListener(this);
		playUploadButton.setOnClickListener(this);
	}

	/**
	 * Created on first use with the calling thread's looper; every caller here runs on the UI
	 * thread, so posts land there.
	 */
	final Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Returns null when nothing is stored or the JSON is malformed. The stored "userId" value is
	 * kept in the PhotoSet kind field, matching onThemePicLoaded().
	 */
	private PhotoSet loadThumbnail(int userId) {
		// Keys are per user, so another account on the device reads its own cached theme picture.
		PhotoSet ret = null;
		SharedPreferences sp = getSharedPreferences("recording_settings", MODE_PRIVATE);
		String dat = sp.getString("thmImgPath_" + userId, null);

		if (dat != null) {
			try {
				JSONObject jobj = new JSONObject(dat);
				PhotoSet thm = new PhotoSet();
				thm.setKind(jobj.getInt("userId"));
				thm.setSmallPhoto(ImageSource.parse(jobj.getString("thm100")));
				thm.setThumbPhoto(ImageSource.parse(jobj.getString("thm1280")));
				thm.setLargePhoto(ImageSource.parse(jobj.getString("thm")));
				ret = thm;
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Only non-null sources are written, but loadThumbnail reads all three keys with getString, so
	 * a set missing any photo reads back as null next time.
	 */
	final void onThemePicLoaded(PhotoSet thm, int userId) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("userId", thm.getKind());
			ImageSource src = thm.getLargePhoto();
			if (src != null) {
				jobj.put("thm", src.toString());
			}
			src = thm.getSmallPhoto();
			if (src != null) {
				jobj.put("thm100", src.toString());
			}
			src = thm.getThumbPhoto();
			if (src != null) {
				jobj.put("thm1280", src.toString());
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			return;
		}

		SharedPreferences sp = getSharedPreferences("recording_settings", MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("thmImgPath_" + userId, jobj.toString());
		e.commit();
	}

	/**
	 * Memory classes below 48 MB decode the background at no more than 360x640, and others pass 0
	 * for both sizes. Below 32 MB region blur is turned off. The cached picture loads first, then
	 * a fresh one is fetched in parallel.
	 */
	private void loadBlurredBackground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memCls = am.getMemoryClass();
		// Limit the decoded image size on low-memory devices
		if (memCls < 48) {
			thumbWidth = 360;
			thumbHeight = 640;
		} else {
			thumbWidth = 0;
			thumbHeight = 0;
		}

		if (memCls < 32) {
			thumbnailImage.setRegionBlurEnabled(false);
		}
		userThumbnail = loadThumbnail(userId);
		ImageSource src = userThumbnail == null ? null : userThumbnail.getThumbPhoto();
		thumbnailImage.loadUrl(src == null ? null : src.toString(), thumbListener, thumbWidth, thumbHeight, true, 5000);

		(new ThemePicFetchTask(this)).executeParallel();
	}

	ImageLoader.ImageListener thumbListener = new ThemeImageLoadListener(this);

	/**
	 * Each avatar falls back to the default head drawable.
	 */
	private void loadChorusHeads() {
		curUserHead.loadUrlWithResource(curUserHeadUrl, R.drawable.personalinfo_defaultheadimage_style2);
		chorusUserHead.loadUrlWithResource(chorusUserHeadUrl, R.drawable.personalinfo_defaultheadimage_style2);
	}

	/**
	 * Shows the in-recording tune panel and hides the post-recording one; the two occupy the same
	 * area.
	 */
	private void showTuneLayout() {
		tuneLayout.setVisibility(View.VISIBLE);
		postTuneLayout.setVisibility(View.INVISIBLE);
	}

	final void showPostTunePanel() {
		tuneLayout.setVisibility(View.INVISIBLE);
		postTuneLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The active tab's button is disabled to mark it as selected.
	 */
	final void showBasicTuneTab() {
		postTuneBasicPanel.setVisibility(View.VISIBLE);
		postTuneReverbPanel.setVisibility(View.INVISIBLE);

		basicTabButton.setEnabled(false);
		reverbTabButton.setEnabled(true);
	}

	private void showReverbTab() {
		postTuneBasicPanel.setVisibility(View.INVISIBLE);
		postTuneReverbPanel.setVisibility(View.VISIBLE);

		basicTabButton.setEnabled(true);
		reverbTabButton.setEnabled(false);
	}

	/**
	 * Does nothing unless the origin slider is hidden. The accompany row re-centres at the
	 * midpoint of the mic and origin tops and slides from its old offset to 0 while the origin row
	 * fades in. The flag clears even when nothing is visible to animate.
	 */
	private void animateOriginVoiceIn() {
		if (!accompanyHidden) {
			return;
		}

		originVoiceLayout.setVisibility(View.VISIBLE);
		int accompanyTop = accompanyLayout.getTop();
		int accompanyTopNew = (micLayout.getTop() + originVoiceLayout.getTop()) / 2;
		FrameLayout.LayoutParams accompanyLayoutParams = (FrameLayout.LayoutParams) accompanyLayout.getLayoutParams();
		accompanyLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		accompanyLayout.requestLayout();

		if (tuneGroupLayout.getVisibility() == View.VISIBLE && tuneLayout.getVisibility() == View.VISIBLE) {
			accompanyLayout.clearAnimation();
			originVoiceLayout.clearAnimation();

			Animation alphaIn = new AlphaAnimation(0.0f, 1.0f);
			alphaIn.setDuration(300);

			Animation accompanyMoveUp = new TranslateAnimation(0, 0, accompanyTop - accompanyTopNew, 0);
			accompanyMoveUp.setDuration(300);

			originVoiceLayout.startAnimation(alphaIn);
			accompanyLayout.startAnimation(accompanyMoveUp);
		}

		accompanyHidden = false;
	}

	/**
	 * Sets the flag before any early return. With the panel hidden the origin row is made
	 * invisible at once; otherwise it fades out, HideOriginVoiceListener finishes the hide, and
	 * the accompany row slides down to the bottom.
	 */
	private void animateOriginVoiceOut() {
		if (accompanyHidden) {
			return;
		}

		accompanyHidden = true;

		int accompanyTop = accompanyLayout.getTop();
		int originVoiceTop = originVoiceLayout.getTop();
		FrameLayout.LayoutParams accompanyLayoutParams = (FrameLayout.LayoutParams) accompanyLayout.getLayoutParams();
		accompanyLayoutParams.gravity = Gravity.BOTTOM;
		accompanyLayout.requestLayout();

		if (tuneGroupLayout.getVisibility() != View.VISIBLE || tuneLayout.getVisibility() != View.VISIBLE) {
			originVoiceLayout.setVisibility(View.INVISIBLE);
			return;
		}

		accompanyLayout.clearAnimation();
		originVoiceLayout.clearAnimation();

		Animation alphaOut = new AlphaAnimation(1.0f, 0.0f);
		alphaOut.setDuration(300);
		alphaOut.setAnimationListener(new HideOriginVoiceListener(this));

		Animation accompanyMoveDown = new TranslateAnimation(0, 0, accompanyTop - originVoiceTop, 0);
		accompanyMoveDown.setDuration(300);

		accompanyLayout.startAnimation(accompanyMoveDown);
		originVoiceLayout.startAnimation(alphaOut);
	}

	/**
	 * For silent accompaniment the accompany slider is hidden, the mic row is centred, and both
	 * delay and accompany volume disappear from the post panel. The more button stays visible only
	 * for NORMAL.
	 */
	private void applySilentLayout() {
		if (RecordingType.SILENT_ACCOMPANY == recordingType) {
			accompanyLayout.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) micLayout.getLayoutParams();
			params.gravity = Gravity.CENTER_VERTICAL;
			delaySettingLayout.setVisibility(View.GONE);
			volAccompanyLayout.setVisibility(View.GONE);
		}

		if (RecordingType.NORMAL != recordingType) {
			moreButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * tuneHeight is the sum of the operates bar, the divider and the tune panel; the check on zero
	 * makes the resource lookups run once.
	 */
	final void computeTuneHeights() {
		if (tuneHeight == 0) {
			Resources res = getResources();
			operatesHeight = res.getDimensionPixelSize(R.dimen.v3_recording_operates_height);
			int tuneDividerHeight = res.getDimensionPixelSize(R.dimen.v3_recording_tune_ops_divider_height);
			tuneHeight = operatesHeight + tuneDividerHeight + res.getDimensionPixelSize(R.dimen.v3_recording_tune_height);
		}
	}

	/**
	 * Already visible means no animation; TuneGroupShowListener handles the work after the
	 * slide-up.
	 */
	final void showTuneGroup() {
		if (tuneGroupLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		tuneGroupLayout.setVisibility(View.VISIBLE);
		tuneGroupLayout.clearAnimation();
		Animation upAnim = AnimationUtils.loadAnimation(this, R.anim.trans_up_in);
		upAnim.setAnimationListener(new TuneGroupShowListener(this));
		tuneGroupLayout.startAnimation(upAnim);
	}

	/**
	 * The preview height shrinks to the operates bar even when the group is already gone; only the
	 * slide-down is skipped then, and TuneGroupHideListener completes the hide.
	 */
	private void hideTuneGroup() {
		computeTuneHeights();
		setPreviewHeight(operatesHeight);

		if (tuneGroupLayout.getVisibility() == View.GONE) {
			return;
		}

		Animation downAnim = AnimationUtils.loadAnimation(this, R.anim.trans_down_out);
		downAnim.setAnimationListener(new TuneGroupHideListener(this));
		tuneGroupLayout.clearAnimation();
		tuneGroupLayout.startAnimation(downAnim);
	}

	/**
	 * Relayout and redraw only when the mask height actually changes.
	 */
	final void setPreviewHeight(int height) {
		int currentHeight = blurMaskView.getHeight();
		if (currentHeight != height) {
			blurMaskView.getLayoutParams().height = height;
			blurMaskView.requestLayout();

			thumbnailImage.invalidate();
		}
	}

	/**
	 * Maps a 0..1 ratio onto the bar, truncating; for example 0.755 with max 100 gives 75.
	 */
	private void setSeekProgress(SeekBar seekBar, float ratio) {
		int max = seekBar.getMax();
		int progress = (int) (max * ratio);
		seekBar.setProgress(progress);
	}

	private void setSeekFromDb(SeekBar seekBar, float val) {
		seekBar.setProgress(dbToProgress(seekBar, val));
	}

	/**
	 * Maps -6..6 dB linearly onto the bar: with max 120, 0 dB gives 60 and 3 dB gives 90.
	 */
	private int dbToProgress(SeekBar seekBar, float val) {
		float ratio = (val - VAL_MIN) / (VAL_MAX - VAL_MIN);
		return (int) (ratio * seekBar.getMax());
	}

	/**
	 * Inverse of dbToProgress: progress 90 of 120 gives -6 + 0.75 * 12 = 3 dB.
	 */
	private float progressToDb(SeekBar seekBar, int progress) {
		return VAL_MIN + (float) progress / seekBar.getMax() * (VAL_MAX - VAL_MIN);
	}

	private void setSeekLinear(SeekBar seekBar, float val) {
		seekBar.setProgress((int) (seekBar.getMax() * val));
	}

	private void showRecordOperates() {
		recordOperatesLayout.setVisibility(View.VISIBLE);
		playOperatesLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Starts with the origin-voice button showing, which means the accompaniment is what plays.
	 */
	private void resetRecordOperates() {
		recordRemainText.setText("-" + MiscUtils.formatDuration(0));
		recordDurationText.setText(MiscUtils.formatDuration(0));
		recordProgressBar.setMax(100);
		recordProgressBar.setProgress(0);
		recordOriginVoiceButton.setVisibility(View.VISIBLE);
		recordAccompanyButton.setVisibility(View.INVISIBLE);
	}

	final void showPlayOperates() {
		recordOperatesLayout.setVisibility(View.INVISIBLE);
		playOperatesLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Before playback the remaining time equals the full playDuration, which is 0 until
	 * createPlayer or the entity supplies it.
	 */
	final void resetPlayOperates() {
		playDurationText.setText(MiscUtils.formatDuration(playDuration));
		playRemainText.setText("-" + MiscUtils.formatDuration(playDuration));
		playSeekBar.setMax(100);
		playSeekBar.setProgress(0);
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.INVISIBLE);
	}

	/*
	 * Life cycle callbacks
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The image cache is emptied before the activity builds anything. ENTER is raised only
		// after setContentView, so the layout exists if bindViews runs from that transition.
		NetworkManager.getInstance().getImageCache().clear();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_aty_frame);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handleEvent(RecordingEvent.ENTER);
	}

	/*
	 * UI event handlers
	 */
	@Override
	public void onClick(View v) {
		// Each case dispatches on the view id; the state-related buttons only raise events or open
		// dialogs, and the states choose what happens next.
		switch (v.getId()) {
			// The origin and accompany buttons swap visibility so only one shows at a time; other
			// recording types only get a toast.
			case R.id.recording_oprates_bttn_recording_originvoice:
				switch (recordingType) {
					case NORMAL:
						if (recorder != null) {
							recorder.scheduleOrigin(true);
						}
						recordOriginVoiceButton.setVisibility(View.INVISIBLE);
						recordAccompanyButton.setVisibility(View.VISIBLE);
						animateOriginVoiceIn();
						break;
					default:
						ToastUtils.showShort(RecordingAty.this, "当前伴奏不支持原伴唱切换");
						break;
				}
				break;
			case R.id.recording_oprates_bttn_recording_accompany:
				if (recordingType == RecordingType.NORMAL) {
					if (recorder != null) {
						recorder.scheduleOrigin(false);
					}
					recordOriginVoiceButton.setVisibility(View.VISIBLE);
					recordAccompanyButton.setVisibility(View.INVISIBLE);
					animateOriginVoiceOut();
				} else {
					ToastUtils.showShort(RecordingAty.this, "当前伴奏不支持原伴唱切换");
				}
				break;
			case R.id.recording_oprates_bttn_recording_tune:
				if (tuneGroupLayout.getVisibility() == View.VISIBLE) {
					hideTuneGroup();
				} else {
					showTuneLayout();
					showTuneGroup();
				}
				break;
			case R.id.recording_oprates_bttn_recording_finish:
				handleEvent(RecordingEvent.PRE_FINISH);
				break;
			case R.id.recording_oprates_bttn_recording_restart:
				handleEvent(RecordingEvent.PRE_RESTART);
				break;
			case R.id.recording_oprates_bttn_playing_play:
				startPlayback();
				break;
			case R.id.recording_oprates_bttn_playing_pause:
				if (player != null) {
					player.pause();
				}
				paused = true;
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.INVISIBLE);
				break;
			// An unmodified take and an edited take use different dialog callbacks; in any other
			// state the button does nothing.
			case R.id.recording_oprates_bttn_playing_restart:
				if (currentState == playbackState) {
					new ConfirmPwDialog.ConfirmPwBuilder(this, new RecordingRestartCallback(this)).setTitle("重新演唱")
							.setPositiveText("保留").setNegativeText("舍弃")
							.setMessage("即将重新演唱，是否保留上一次录音？若选择“舍弃”，上一次录音将不会出现在录音列表中。")
							.build().show();
				} else if (currentState == editedState) {
					new ConfirmPwDialog.ConfirmPwBuilder(this, new RecordingRestartConfirmCallback(this)).setTitle("重新演唱")
							.setPositiveText("保留").setNegativeText("舍弃")
							.setMessage("即将重新演唱，是否保留上一次录音？若选择“舍弃”，上一次录音将不会出现在录音列表中。")
							.build().show();
				}
				break;
			// An unmodified take goes straight to the length check, while an edited one first asks
			// whether to keep the adjustments.
			case R.id.recording_oprates_bttn_playing_upload:
				if (currentState == playbackState) {
					uploadRecording();
				} else if (currentState == editedState) {
					new ConfirmPwDialog.ConfirmPwBuilder(this, new RecordingFinishCallback(this)).setTitle("上传录音")
							.setPositiveText("保存").setNegativeText("不保存").setMessage("您已对录音进行了调整，在上传之前是否保存这些调整？")
							.build().show();
				}
				break;
			case R.id.recording_oprates_bttn_playing_save:
				handleEvent(RecordingEvent.SAVE);
				break;
			case R.id.recording_post_tune_bttn_tab_basic:
				showBasicTuneTab();
				break;
			case R.id.recording_post_tune_bttn_tab_reverb:
				showReverbTab();
				break;
			case R.id.recording_post_tune_delay_bttn_dec:
				// Steps 5 ms earlier, clamped at -1000; for example -998 becomes -1000, and at the
				// limit nothing changes. The pending hide is cancelled before the toast is shown
				// again.
				int newDelay = Math.max(recorderSettings.mode - 5, -1000);
				if (newDelay != recorderSettings.mode) {
					cancelHideDelayToast();
					applyDelay(newDelay);
					showDelayToast(newDelay);
					scheduleHideDelayToast();
					delaySeekBar.setProgress(delayToProgress(newDelay));
				}
				break;
			case R.id.recording_post_tune_delay_bttn_inc:
				newDelay = Math.min(recorderSettings.mode + 5, 1000);
				if (newDelay != recorderSettings.mode) {
					cancelHideDelayToast();
					applyDelay(newDelay);
					delaySeekBar.setProgress(delayToProgress(newDelay));
					showDelayToast(newDelay);
					scheduleHideDelayToast();
				}
				break;
			case R.id.recording_post_tune_reverb_bttn_legacy:
			case R.id.recording_post_tune_reverb_bttn_original:
			case R.id.recording_post_tune_reverb_bttn_wash_room:
			case R.id.recording_post_tune_reverb_bttn_hall:
			case R.id.recording_post_tune_reverb_bttn_ktv:
			case R.id.recording_post_tune_reverb_bttn_studio:
			case R.id.recording_post_tune_reverb_bttn_theatre:
			case R.id.recording_post_tune_reverb_bttn_cave:
				selectReverbButton(v.getId());
				applyReverbById(v.getId());
				break;
			case R.id.recording_bttn_back:
				handleEvent(RecordingEvent.BACK_PRESSED);
				break;
			case R.id.recording_bttn_more:
				showMorePopup();
				break;
			case R.id.recording_tune_bttn_ford:
				hideTuneGroup();
				break;
			default:
				break;
		}
	}

	/**
	 * The first press builds the player, binds the lyrics to it and starts the progress loop;
	 * later presses only resume. If createPlayer fails, the buttons stay as they were.
	 */
	final void startPlayback() {
		if (player == null) {
			player = createPlayer();
			if (player == null) {
				return;
			}

			resetPlayOperates();
			loadLyric();
			player.start();
			startLyric();
			startPlayProgress();
		} else {
			player.resume();
		}

		paused = false;
		playButton.setVisibility(View.INVISIBLE);
		pauseButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Exceptions from state handling are caught and printed, so a failing transition doesn't
		// crash the back press.
		try {
			handleEvent(RecordingEvent.BACK_PRESSED);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Saves only the committed settings; edits that were never committed are not persisted.
		if (currentSettings != null) {
			RecordingConfig.saveAudioSettings(this, currentSettings);
		}

		RecordingsManager.getInstance().startPendingRecording();

		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Raised after super.onPause, so the state sees every trip to the background.
		handleEvent(RecordingEvent.GOING_TO_BACKGROUND);
	}

	/**
	 * Linear scan over eight entries; a name with no match leaves the current selection unchanged.
	 */
	private void selectReverbByName(String name) {
		int sz = reverbNames.size();
		for (int i = 0; i < sz; ++i) {
			if (reverbNames.valueAt(i).equals(name)) {
				selectReverbButton(reverbNames.keyAt(i));
				break;
			}
		}
	}

	private View selectedReverbButton;

	/**
	 * The selected button is disabled to mark it, and the previous one is re-enabled first.
	 */
	private void selectReverbButton(int id) {
		if (selectedReverbButton != null) {
			selectedReverbButton.setEnabled(true);
		}
		selectedReverbButton = findViewById(id);
		if (selectedReverbButton != null) {
			selectedReverbButton.setEnabled(false);
		}
	}

	/**
	 * Ids without a preset are ignored. The EQ follows the reverb as in initRecorderSettings, a
	 * live player hears the change at once, and MODIFY tells the state machine the take was
	 * edited.
	 */
	private void applyReverbById(int id) {
		String name = reverbNames.get(id);
		if (name != null) {
			recorderSettings.reverbSetting = name;
			if ("legacy".equals(name)) {
				recorderSettings.eqSetting = "legacy";
			} else {
				recorderSettings.eqSetting = "default";
			}

			if (player != null) {
				player.applyReverbSetting(recorderSettings.reverbSetting);
				player.applyEQSetting(recorderSettings.eqSetting);
			}
			handleEvent(RecordingEvent.MODIFY);
		}
	}

	/**
	 * Needs currentEntity set. Takes shorter than the manager's minimum are refused with a toast
	 * giving the limit in whole seconds, for example 10000 ms shows 10.
	 */
	final void uploadRecording() {
		int minInterval = RecordingsManager.getInstance().getSaveIntervalMillis(this);
		if (currentEntity.getMusicTime() < minInterval) {
			ToastUtils.showShort(this, "对不起！您只能上传长度为" + (minInterval / 1000) + "秒以上的录音");
			return;
		}
		handleEvent(RecordingEvent.UPLOAD_REQUESTED);
	}

	/*
	 * Playback
	 */
	private TDRawPlayer createPlayer() {
		// A failed constructor returns null. Gains, reverb, EQ and delay are applied from the
		// working settings after prepare. If the player reports no positive duration, the entity's
		// music time is used and pushed into the player.
		TDRawPlayer p;
		try {
			p = new TDRawPlayer();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		p.setOnPlayCompleteListener(new RawPlayerReleaseListener(this));
		p.setSource(mp3File.getPath());
		p.setChorus(recordingType == RecordingType.CHORUS);
		p.setReverbOn(true);
		p.setParams(1, 2, audioChannel, 1);
		p.prepare();
		p.setRecordVol(TDMobileRecorder.dB2Linear(recorderSettings.gainMic));
		p.setAccompanyVol(recorderSettings.volumeA);
		p.applyReverbSetting(recorderSettings.reverbSetting);
		p.applyEQSetting(recorderSettings.eqSetting);
		p.delayRecord(recorderSettings.mode);

		long dur = p.getDuration();
		if (dur > 0) {
			playDuration = dur;
		} else {
			if (currentEntity != null) {
				playDuration = currentEntity.getMusicTime();
			}
			p.setDuration(playDuration);
		}
		return p;
	}

	private void startPlayProgress() {
		new PlaybackProgressUpdater().run();
	}

	/**
	 * Refreshes every 100 ms. While the user drags it keeps polling without moving the bar, so it
	 * doesn't fight the thumb, and it stops once the player is gone or the duration is 0.
	 */
	class PlaybackProgressUpdater implements Runnable {
		@Override
		public void run() {
			if (player != null && playDuration > 0) {
				if (seeking) {
					getHandler().postDelayed(this, 100);
				} else {
					long dur = (int) player.getCurPos();
					// For example 45000 ms into 180000 ms gives progress 25.
					playSeekBar.setProgress((int) (dur * 100 / playDuration));
					playRemainText.setText("-" + MiscUtils.formatDuration(playDuration - dur));
					getHandler().postDelayed(this, 100);
				}
			}
		}
	}

	/*
	 * UI callbacks
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic changes are ignored, so mirroring one bar onto its twin never loops back.
		// Recording-panel bars drive the recorder live and post-panel bars drive the player;
		// post-panel edits raise MODIFY when tracking stops.
		if (!fromUser) {
			return;
		}

		switch (seekBar.getId()) {
			case R.id.recording_seekbar_play:
				int prog = seekBar.getProgress();
				// For example progress 50 with playDuration 200000 gives 100000 ms, so the
				// remaining time shows 100000 ms.
				int dur = (int) (prog * playDuration / 100);
				playRemainText.setText("-" + MiscUtils.formatDuration(playDuration - dur));
				break;
			case R.id.recording_post_tune_delay_seekbar:
				int delay = progressToDelay(progress);
				showDelayToast(delay);
				break;
			case R.id.recording_post_tune_seekbar_vol_accompany:
				recorderSettings.volumeA = (float) progress / seekBar.getMax();
				setSeekProgress(accompanySeekBar, recorderSettings.volumeA);
				if (player != null) {
					player.setAccompanyVol(recorderSettings.volumeA);
				}
				break;
			case R.id.recording_post_tune_seekbar_vol_mic:
				recorderSettings.gainMic = progressToDb(seekBar, progress);
				Log.d(TAG, "recording vol = " + recorderSettings.gainMic);
				setSeekFromDb(micSeekBar, recorderSettings.gainMic);
				if (player != null) {
					player.setRecordVol(TDMobileRecorder.dB2Linear(recorderSettings.gainMic));
				}
				break;
			case R.id.recording_tune_seekbar_mic:
				recorderSettings.gainMic = progressToDb(seekBar, progress);
				setSeekFromDb(postMicSeekBar, recorderSettings.gainMic);
				if (recorder != null) {
					recorder.scheduleMicVol(recorderSettings.gainMic);
				}
				break;
			case R.id.recording_tune_seekbar_accomapny:
				recorderSettings.volumeA = (float) progress / seekBar.getMax();
				setSeekProgress(postAccompanySeekBar, recorderSettings.volumeA);
				if (recorder != null) {
					recorder.scheduleAccompanyVol(recorderSettings.volumeA);
				}
				break;
			case R.id.recording_tune_seekbar_originvoice:
				recorderSettings.volumeO = (float) progress / seekBar.getMax();
				if (recorder != null) {
					recorder.scheduleOriginVol(recorderSettings.volumeO);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Dragging the play bar pauses the player and raises the seeking flag; touching the delay
		// bar cancels the pending hide so the toast stays up.
		switch (seekBar.getId()) {
			case R.id.recording_seekbar_play:
				seeking = true;
				if (player != null) {
					player.pause();
				}
				break;
			case R.id.recording_post_tune_delay_seekbar:
				cancelHideDelayToast();
				break;
			default:
				break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the play bar seeks and then resumes unless the user had paused; TSL lyrics
		// resync to the new position. With no player the bar snaps back to 0. The delay is applied
		// only on release, not while dragging.
		switch (seekBar.getId()) {
			case R.id.recording_seekbar_play:
				seeking = false;
				if (player != null) {
					int prog = seekBar.getProgress();
					int dur = (int) (prog / 100.0f * playDuration);
					player.seek(dur);
					if (!paused) {
						player.resume();
					}
					if (tslFile != null) {
						tslPlayer.resync();
					}
				} else {
					playSeekBar.setProgress(0);
					playRemainText.setText("-" + MiscUtils.formatDuration(playDuration));
				}
				break;
			case R.id.recording_post_tune_delay_seekbar:
				delayToastContainer.setVisibility(View.INVISIBLE);

				int delay = progressToDelay(seekBar.getProgress());
				applyDelay(delay);
				break;
			case R.id.recording_post_tune_seekbar_vol_accompany:
			case R.id.recording_post_tune_seekbar_vol_mic:
				handleEvent(RecordingEvent.MODIFY);
				break;
			default:
				break;
		}
	}

	/*
	 * Audio settings manipulation
	 */
	private void applyDelay(int delay) {
		// With a player the stored delay changes only if the player accepts it; without one it is
		// stored directly. MODIFY is raised either way.
		if (player != null) {
			if (player.delayRecord(delay)) {
				recorderSettings.mode = delay;
			}
		} else {
			recorderSettings.mode = delay;
		}

		handleEvent(RecordingEvent.MODIFY);
	}

	// The delay seek bar covers -1000..1000 ms in steps of 5 ms
	private int progressToDelay(int progress) {
		return progress * 5 - 1000;
	}

	/**
	 * Inverse of progressToDelay: -1000 gives 0, 0 gives 200 and 1000 gives 400.
	 */
	private int delayToProgress(int delay) {
		return (delay + 1000) / 5;
	}

	/*
	 * Delay toast
	 */
	private Runnable delayToastHider = new HideViewRunnable(this);

	/**
	 * Hides the delay toast one second after the last step-button change.
	 */
	private void scheduleHideDelayToast() {
		getHandler().postDelayed(delayToastHider, 1000);
	}

	/**
	 * Removes the pending hide so a new change keeps the toast visible.
	 */
	private void cancelHideDelayToast() {
		getHandler().removeCallbacks(delayToastHider);
	}

	/**
	 * Measures the bar once, when the width is first nonzero, and keeps the result. x is the bar's
	 * content left minus half the toast width, plus the width scaled by progress/max; for example
	 * width 400 at progress 200 of 400 adds 200.
	 */
	private int computeToastX() {
		if (seekBarWidth == 0) {
			seekBarWidth = delaySeekBar.getWidth() - delaySeekBar.getPaddingLeft() - delaySeekBar.getPaddingRight();
			seekBarLeft = delaySeekBar.getLeft() + delaySeekBar.getPaddingLeft() - delayToastContainer.getWidth() / 2;
		}

		return seekBarLeft + seekBarWidth * delaySeekBar.getProgress() / delaySeekBar.getMax();
	}

	/**
	 * A positive delay is described as moving the voice later, a negative one as moving it earlier
	 * by the absolute value, and zero as not moving. The toast is then placed over the thumb
	 * through its left margin.
	 */
	private void showDelayToast(int delay) {
		if (delay > 0) {
			delayToastText.setText(String.format("人声向后移动%s毫秒", delay));
		} else if (delay < 0) {
			delayToastText.setText(String.format("人声向前移动%s毫秒", -delay));
		} else {
			delayToastText.setText("人声不移动");
		}

		int x = computeToastX();
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) delayToastContainer.getLayoutParams();
		llp.leftMargin = x;
		delayToastContainer.setVisibility(View.VISIBLE);
		delayToastContainer.requestLayout();
	}

	/*
	 * Shared constants
	 */
	private static final float VAL_MIN = -6.0f;
	/**
	 * dB range shared by both mic bars and by the conversions between dB and progress.
	 */
	private static final float VAL_MAX = 6.0f;
	private static String fileNameTimeFormat = "yyyyMMddHHmmss";
	private static String songTimeFormat = "yyyy-MM-dd-HH-mm-ss";

	/*
	 * Popup menu items
	 */
	private void showMorePopup() {
		// Any open popup is dismissed first, so only one exists. The background view and the
		// error-report button share one listener.
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.dismiss();
		}
		morePopup = null;

		View contentView = LayoutInflater.from(this).inflate(R.layout.recording_more_pw, null);
		morePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		morePopup.setBackgroundDrawable(new BitmapDrawable());

		View errSubmitBttn = contentView.findViewById(R.id.recording_more_pw_bttn_err_submit);
		View bgView = contentView.findViewById(R.id.recording_more_pw_bg);
		PwDialogClickListener clk = new PwDialogClickListener(this);
		errSubmitBttn.setOnClickListener(clk);
		bgView.setOnClickListener(clk);

		morePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		morePopup.setFocusable(true);
		morePopup.update();
	}

	/**
	 * Sends the accompany number and song title to the mistake-report screen and turns off the
	 * transition animation.
	 */
	final void openMistakeSubmit() {
		Intent intent = new Intent(this, AccompanyMistakeSubmitActivity.class);
		intent.putExtra("accomapnyId", accompanyNo);
		intent.putExtra("accomapnyTitle", songTitle);

		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Ticking the box stores a false showChorusTip, which suppresses the tip on later launches;
	 * any dismissal disables it for this activity instance.
	 */
	class ChorusTipDialog extends TipsPopup {
		public ChorusTipDialog(Context context) {
			super(context, null, null);

			setTitle("录音小贴士");
			setContent(String.format(RecordingAty.this.getString(R.string.tips_chorus), RecordingAty.this.chorusUserNick));
		}

		@Override
		public void onDismissed(boolean checked) {
			super.onDismissed(checked);
			if (checked) {
				SharedPreferences sp = RecordingAty.this.getSharedPreferences("recording_settings", MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean("showChorusTip", false);
				e.commit();
			}
			RecordingAty.this.chorusTipEnabled = false;
		}
	}

	/**
	 * All three must hold: the recording is a chorus, the tip hasn't been dismissed in this
	 * instance, and no stored preference has turned it off.
	 */
	private boolean shouldShowChorusTip() {
		SharedPreferences sp = getSharedPreferences("recording_settings", MODE_PRIVATE);
		return recordingType == RecordingType.CHORUS && chorusTipEnabled && sp.getBoolean("showChorusTip", true);
	}

	final void showChorusTip() {
		if (shouldShowChorusTip()) {
			(new ChorusTipDialog(this)).show();
		}
	}

}
