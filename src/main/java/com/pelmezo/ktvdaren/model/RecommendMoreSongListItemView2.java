/*
 * A LinearLayout list row that shows one published song: the publisher and an optional chorus
 * partner, publish time, song name, duration, counters, source platform and a circular
 * play-progress widget. onFinishInflate finds the child views and builds a single cover loader.
 * bind copies the fields from a VideoInfo2 and sets the play area from player state read through
 * AppCleanup, but only when this row matches the playing id. The public update and state methods
 * let outside code drive the row during playback on a 0–1000 progress scale, the same scale
 * getProgressMaxValue reports.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class RecommendMoreSongListItemView2 extends LinearLayout{
	
	private BaseImageView songCover;
	private CircleImageView publisherAvatar;
	private TextView publisherName;
	private CircleImageView chorusAvatar;
	private TextView chorusName;
	private TextView publishTime;
	private TextView songName;
	private TextView durationText;
	private TextView listenedCountText;	//已被试听
	private TextView flowerCountText;	//已被鲜花
	private TextView commentCountText;	//已被评论
	private TextView sharedCountText;	//已被分享
	
	private TextView sourceText;
	
	private ViewGroup playPauseLayout;
	private View musicContentLayout;
	private ImageView playPauseIcon;
	private ImageView publishTypeIcon;
	//进度条
	private CircleProgressBar playProgressBar;
	//播放进度的时间显示
	private TextView progressText;
	//试听文字按钮
	private TextView tryListeningText;
	
	/**
	 * Runs during construction, after super(), so resources are already available. A display
	 * density of 3.0 gives 0.5 and a density of 1.5 gives 1.0.
	 */
	final float densityFactor = 1.5F/getResources().getDisplayMetrics().density;
	
	private int position;
	private ViewBackgroundTarget coverLoader;
	
	public TextView getTryListeneingView() {
		return tryListeningText;
	}
	
	public RecommendMoreSongListItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getLayoutMusicContent() {
		return musicContentLayout;
	}
	
	public CircleImageView getPublishUserImgView() {
		return publisherAvatar;
	}
	
	public CircleImageView getChorusUserUmgView() {
		return chorusAvatar;
	}
	
	public ImageView getSongCover() {
		return songCover;
	}
	
	public ViewGroup getLayoutPlayPause() {
		return playPauseLayout;
	}
	
	VideoInfo2 entity;
	public VideoInfo2 getEntity() {
		return entity;
	}
	
	public TextView getTvProgress() {
		return progressText;
	}
	public ImageView getImgPlayPause(){
		return playPauseIcon;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		publishTypeIcon = (ImageView)findViewById(R.id.tv_item_publish_type);
		publisherAvatar = (CircleImageView)findViewById(R.id.img_latest_publish_user_head_pic);
		publisherName = (TextView)findViewById(R.id.tv_publish_user_nickname);
		chorusAvatar = (CircleImageView)findViewById(R.id.img_participate_chorus_user_head_pic);
		chorusName = (TextView)findViewById(R.id.tv_participate_chorus_user_nickname);
		publishTime = (TextView)findViewById(R.id.tv_publish_time);
		songCover = (BaseImageView)findViewById(R.id.img_publish_song);
		sourceText = (TextView)findViewById(R.id.tv_from_os);
		songName = (TextView)findViewById(R.id.tv_publish_song_name);
		durationText = (TextView)findViewById(R.id.tv_song_duration_time);
		listenedCountText = (TextView)findViewById(R.id.tv_listened_count);	//已被试听
		flowerCountText = (TextView)findViewById(R.id.tv_received_flower_count);	//已被鲜花
		commentCountText = (TextView)findViewById(R.id.tv_comment_count);	//已被评论
		sharedCountText = (TextView)findViewById(R.id.tv_shared_count);	//已被分享
		
		playProgressBar = (CircleProgressBar)findViewById(R.id.progressbar_play);
		progressText = (TextView)findViewById(R.id.tv_progress);
		tryListeningText = (TextView)findViewById(R.id.tv_try_listening);
		
		playPauseLayout = (ViewGroup)findViewById(R.id.layout_play_pause);
		playPauseIcon = (ImageView)findViewById(R.id.img_play_pause);
		musicContentLayout = findViewById(R.id.layout_music_content);
		// Created once per row and reused by every loadSongCover call. Its callback is bound to
		// this view.
		coverLoader = new ViewBackgroundTarget(songCover, new SongCoverCallback(RecommendMoreSongListItemView2.this));

	}
	
	
	/**
	 * A null videoEntity only clears entity; every text and image keeps whatever the previous bind
	 * set. The position is also stored as the view tag, boxed as an Integer.
	 */
	public void bind(VideoInfo2 videoEntity, int pos, int playingVideoId) {
		
		if (videoEntity != null) {
			
			this.position = pos;
			setTag(Integer.valueOf(this.position));
			this.entity = videoEntity;
			
			publisherName.setText(entity.getTitle());
			
			// INVISIBLE rather than GONE keeps the chorus slot's space, so solo and chorus rows
			// keep the same layout.
			if(entity.isFavorite()){
				//Favorite 字段 true 标识 合唱
				
				chorusAvatar.setVisibility(VISIBLE);
				chorusName.setVisibility(VISIBLE);
				
				chorusName.setText(entity.getGenre());
				loadChorusAvatar();
				
				publishTypeIcon.setImageResource(R.drawable.chorus_sing_msg_type_bg);
				
			}else{
				publishTypeIcon.setImageResource(R.drawable.indiv_sing_msg_type_bg);
				chorusAvatar.setVisibility(INVISIBLE);
				chorusName.setVisibility(INVISIBLE);
			}
			
			String time = entity.getUrl();
			publishTime.setText(time);
			
			String songNameString = entity.getAuthor();
			if (songNameString != null) {
				songNameString = songNameString.trim();
			}
			// The name is trimmed first, so the fixed index checks in extractSongName see no
			// leading spaces.
			songNameString = extractSongName(songNameString);
			songName.setText(songNameString);
			
			/*********播放条****************************************************************/
			playProgressBar.setMaxProgress(1000);
			// The row is the active track when the entity's getDuration() equals playingVideoId.
			// While the player runs, progress text shows and the icon hides; while paused, the
			// icon shows. Stored fractions are scaled to 1000, so 0.25 becomes 250.
			if(videoEntity.getDuration()==playingVideoId){
				if(!AppCleanup.isPaused()){
					this.showPausedState();
					float progress = AppCleanup.getPlayProgress();
					playProgressBar.setProgress((int)(progress*1000));
					float buffer = AppCleanup.getBufferProgress();
					playProgressBar.setSecondaryProgress((int) (buffer*1000));	
				}else{
					this.showPlayingState();
					float progress = AppCleanup.getPlayProgress();
					playProgressBar.setProgress((int)(progress*1000));
					float buffer = AppCleanup.getBufferProgress();
					playProgressBar.setSecondaryProgress((int) (buffer*1000));	
				}
				
			}else{
				//停止状态
				playPauseLayout.setVisibility(View.INVISIBLE);
				tryListeningText.setVisibility(View.VISIBLE);
				progressText.setBackgroundDrawable(null);
				playProgressBar.setProgress(0);
				playProgressBar.setSecondaryProgress(0);

			}
			
			/*********播放条****************************************************************/
			
			//总播放时长
			int durationTime = entity.getLikeCount();
			// The value is in milliseconds. 125000 gives m=2 and s=5, shown as "02:05'". Minutes
			// are not capped, so 100 minutes or more prints three digits.
			int m = durationTime/1000/60;
			int s = (durationTime/1000)%60;
			durationText.setText(String.format( "%02d:%02d'", m, s));
			//显示鲜花数量，试听数量
			int flowerCount = entity.getHeight();
			int shareCount = entity.getCategory();
			int listenedCount = entity.getWidth();
			int commentCount = entity.getRating();
			
			flowerCountText.setVisibility(VISIBLE);
			flowerCountText.setText(""+flowerCount);
			listenedCountText.setText(""+listenedCount);
			sharedCountText.setText(""+shareCount);
			commentCountText.setText(""+commentCount);
        	
			String source = entity.getSource();
			// The platform names match without regard to case; any other non-empty value is shown
			// raw after the prefix. INVISIBLE keeps the label's space.
			if(!MiscUtils.isEmptyString(source, false)){
				sourceText.setVisibility(View.VISIBLE);
				if("Android".equalsIgnoreCase(source)){
					sourceText.setText("来自：Android 版");
				}else if("ios".equalsIgnoreCase(source)){
					sourceText.setText("来自：IOS 版");
				}else{
					sourceText.setText("来自："+source);
				}
			}else{
				sourceText.setVisibility(View.INVISIBLE);
			}
			
			loadPublisherAvatar();
			loadSongCover();
		}else {
			entity = null;
		}
		
	}
	
	/**
	 * Strips a leading prefix and a ".mp3" suffix. "abc-1234567_Song.mp3" has '-' at 3 and '_' at
	 * 11, so the result starts after the '_' and gives "Song". "abc-Song.mp3" gives "Song". When
	 * '-' is not at 3, the cut starts at 0, so "My Song.mp3" gives "My Song". Without ".mp3" the
	 * string comes back unchanged, and null gives "".
	 */
	private String extractSongName(String s) {
		int leftDashIdx = s == null ? -1 : s.indexOf('-');
		if(leftDashIdx==3){
			if(s.indexOf('_')==11){
				leftDashIdx = s.indexOf('_');
			}
		}else{
			leftDashIdx = -1;
		}
		
		
		int rightDotIdx = s == null ? -1 : s.indexOf(".mp3");
		if (rightDotIdx != -1 && leftDashIdx < rightDotIdx) {
			return s.substring(leftDashIdx+1, rightDotIdx);
		} else {
			return s == null ? "" : s;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Every row that detaches clears the cover cache, before the normal detach runs.
		CoverImageCache.reset();
		super.onDetachedFromWindow();
	}
	
   

    public void loadSongCover() {
    	// With no entity or no small image, loadUrl receives a null URL.
    	ImageSource imageSource = entity == null?null:entity.getSmallImage();
		songCover
			.loadUrl(imageSource == null?null:imageSource.toString(), coverLoader, 0, 0, true, 0);
	}
    
    public void loadPublisherAvatar() {
		ImageSource imageSource = entity == null?null:entity.getThumbnail();
		publisherAvatar.loadImage(imageSource);
	}
    
    public void loadChorusAvatar() {
		ImageSource imageSource = entity == null?null:entity.getDetailImage();
		chorusAvatar.loadImage(imageSource);
	}
    
    
    /**
     * @param progress 当前播放的进度
     * @param currentPosition 当前播放到的位置
     * @param totalDuration 总的播放时间
     */
    public void updateProgress(int progress,int currentPosition,int totalDuration) {
		
		//转圈
		playProgressBar.setProgress(progress);
		progressText.setVisibility(View.VISIBLE);
		
		// Remaining time is the total minus the current position. A total of 200000 with a current
		// position of 65000 gives 135000, which is 2 min 15 s, shown as "-02:15'". The text
		// changes only while fewer than 10 minutes remain; otherwise the previous text stays.
		int minute = (totalDuration -currentPosition)/(60*1000);
		int second = ((totalDuration -currentPosition)/1000)%60;
		if(minute<10){
			if(second<10){
				progressText.setText(String.format("-0%d:0%d'", minute, second));
			}else{
				progressText.setText(String.format("-0%d:%d'", minute, second));
			}
		}
	}
	
	/**
	 * Uses the same 0–1000 scale as bind.
	 */
	public void updateBufferProgress(int progress) {
		playProgressBar.setSecondaryProgress(progress);
		requestLayout();
	}

	public void showPlayingState() {
		playPauseLayout.setVisibility(VISIBLE);
		tryListeningText.setVisibility(View.INVISIBLE);
		playPauseIcon.setVisibility(VISIBLE);
		progressText.setVisibility(View.INVISIBLE);
	}
	
	public void showPausedState() {
		playPauseLayout.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		tryListeningText.setVisibility(View.INVISIBLE);
		playPauseIcon.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Only the main progress is zeroed; the buffered secondary progress is left as it was.
	 */
	public void resetProgress() {
		playProgressBar.setProgress(0);
		playPauseLayout.setVisibility(VISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		playPauseIcon.setVisibility(VISIBLE);
	}
	
	/**
	 * Matches setMaxProgress(1000) in bind, so callers can scale their fractions against it.
	 */
	public int getProgressMaxValue() {
		return 1000;
	}
}
