/*
 * Renders one feed entry from a MediaDetail into a fixed set of child views whose ids come from
 * required XML attributes. The attribute constructor reads sixteen child ids, onFinishInflate
 * resolves them to views and creates the album image listener, and bind then fills them. Message
 * type 0 shows a song entry with cover, parsed song name, play state, counters, up to two comment
 * previews and an origin label, while type 1 shows colored text content with the song controls
 * hidden. During playback, updateProgress, updateSecondaryProgress and resetProgress adjust the
 * progress bar and remaining-time label, and the overridden requestLayout re-measures and re-lays
 * out only this view in place. loadUserImage and loadAlbumImage read the entity kept in
 * songEntity, so bind must run before those loads.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class GuangchangMessageItemView extends LinearLayout {

    private String logTag = "GuangchangMessageItemViewLOG";

    private int userImageId;
    private int userNameId;
    private int timeId;
    private int albumId;
    private int songNameId;
    private int songTimeId;
    private int progressId;
    private int flowerCountId;
    private int shitCountId;
    private int shareCountId;
    private int commentId;
    private int firstCommentId;
    private int secondCommentId;
    private int songViewId;
    private int commentViewId;
    private int originId;

    /**
     * Id of the bound message; bind stores its msgId argument here and also sets it as this view's
     * tag.
     */
    private int messageInfoItemId;

    /**
     * Scale of the progress bar: bind sets the indicator's maximum to this value and multiplies
     * the player's fractional progress by it, so a play progress of 0.25 becomes 250.
     */
    private final int maxProgress = 1000;

    private RoundedScaleImageView userImage;
    private TextView userNameText;
    private TextView timeText;
    OverlapImageView albumImage;
    private TextView songNameText;
    private TextView songTimeText;
    private SimpleProgressIndicator progressIndicator;

    final float densityScale;

    private TextView flowerCountText;
    private TextView shitCountText;
    private TextView shareCountText;
    private TextView commentCountText;
    private TextView firstCommentText;
    private TextView secondCommentText;
    private RelativeLayout songView;
    private LinearLayout commentView;
    private TextView originText;

    /**
     * Entity last passed to bind; it is null after bind(null), in which case loadUserImage and
     * loadAlbumImage pass null to their image views.
     */
    MediaDetail songEntity;

    public OverlapImageView getmMessage_Album() {
        return albumImage;
    }

    public RelativeLayout getmMessage_SongView() {
        return songView;
    }

    public LinearLayout getmMessage_CommentView() {
        return commentView;
    }

    public int getmMessageInfoItemId() {
        return messageInfoItemId;
    }

    public void setmMessageInfoItemId(int messageInfoItemId) {
        this.messageInfoItemId = messageInfoItemId;
    }

    /**
     * Looks the view up by its attribute id on each call instead of returning the cached field; it
     * resolves to the same child as userImage.
     */
    public ImageView getmMessageInfoUserImage() {
        return (ImageView) findViewById(userImageId);
    }

    public MediaDetail getSquareNewsSongPublishEntity() {
        return songEntity;
    }

    public TextView getmMessage_SongTime() {
        return songTimeText;
    }

    /**
     * Replaces only the reference that updateProgress and resetProgress write to; the child in the
     * layout is not swapped.
     */
    public void setmMessage_SongTime(TextView songTimeText) {
        this.songTimeText = songTimeText;
    }

    public SimpleProgressIndicator getmMessage_Progress() {
        return progressIndicator;
    }

    /**
     * Replaces the reference that bind and the progress methods write to; the inflated child stays
     * in the layout.
     */
    public void setmMessage_Progress(SimpleProgressIndicator mProgressIndicator) {
        this.progressIndicator = mProgressIndicator;
    }

    public GuangchangMessageItemView(Context context) {
        super(context);
        densityScale = 1.5F / this.getResources().getDisplayMetrics().density;
    }

    /**
     * Each child id is read from the GuangchangMesageItemView styleable by index 0 to 15, and an
     * id of 0 (attribute absent) throws IllegalArgumentException, so a layout using this view must
     * supply all sixteen ids.
     */
    public GuangchangMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        densityScale = 1.5F / this.getResources().getDisplayMetrics().density;
        TypedArray attArray = context.obtainStyledAttributes(attrs, R.styleable.GuangchangMesageItemView, 0, 0);

        userImageId = attArray.getResourceId(0, 0);
        if (userImageId == 0) {
            throw new IllegalArgumentException("The mMessage_UserImageId attribute is required and must refer " + "to a valid child.");
        }

        userNameId = attArray.getResourceId(1, 0);
        if (userNameId == 0) {
            throw new IllegalArgumentException("The mMessage_UserNameId attribute is required and must refer " + "to a valid child.");
        }

        timeId = attArray.getResourceId(2, 0);
        if (timeId == 0) {
            throw new IllegalArgumentException("The mMessage_TimeId attribute is required and must refer " + "to a valid child.");
        }

        albumId = attArray.getResourceId(3, 0);
        if (albumId == 0) {
            throw new IllegalArgumentException("The mMessage_AlbumId attribute is required and must refer " + "to a valid child.");
        }

        albumId = attArray.getResourceId(3, 0);
        if (albumId == 0) {
            throw new IllegalArgumentException("The mMessage_AlbumId attribute is required and must refer " + "to a valid child.");
        }

        songNameId = attArray.getResourceId(4, 0);
        if (songNameId == 0) {
            throw new IllegalArgumentException("The mMessage_SongNameId attribute is required and must refer " + "to a valid child.");
        }
        songTimeId = attArray.getResourceId(5, 0);
        if (songTimeId == 0) {
            throw new IllegalArgumentException("The mMessage_SongTimeId attribute is required and must refer " + "to a valid child.");
        }

        progressId = attArray.getResourceId(6, 0);
        if (progressId == 0) {
            throw new IllegalArgumentException("The mMessage_ProgressId attribute is required and must refer " + "to a valid child.");
        }

        flowerCountId = attArray.getResourceId(7, 0);
        if (flowerCountId == 0) {
            throw new IllegalArgumentException("The mMessage_FlowerId attribute is required and must refer " + "to a valid child.");
        }

        shitCountId = attArray.getResourceId(8, 0);
        if (shitCountId == 0) {
            throw new IllegalArgumentException("The mMessage_ShitId attribute is required and must refer " + "to a valid child.");
        }

        shareCountId = attArray.getResourceId(9, 0);
        if (shareCountId == 0) {
            throw new IllegalArgumentException("The mMessage_ShareId attribute is required and must refer " + "to a valid child.");
        }

        // Indices 11, 12 and 10 are read out of order; each index still maps to exactly one field,
        // so the order of these blocks does not matter.
        firstCommentId = attArray.getResourceId(11, 0);
        if (firstCommentId == 0) {
            throw new IllegalArgumentException("The mMessage_FirstCommentInfoId attribute is required and must refer " + "to a valid child.");
        }

        secondCommentId = attArray.getResourceId(12, 0);
        if (secondCommentId == 0) {
            throw new IllegalArgumentException("The mMessage_SecondCommentInfoId attribute is required and must refer " + "to a valid child.");
        }

        commentId = attArray.getResourceId(10, 0);
        if (commentId == 0) {
            throw new IllegalArgumentException("The mMessage_CommentId attribute is required and must refer " + "to a valid child.");
        }

        songViewId = attArray.getResourceId(13, 0);
        if (songViewId == 0) {
            throw new IllegalArgumentException("The mMessage_SongViewId attribute is required and must refer " + "to a valid child.");
        }

        commentViewId = attArray.getResourceId(14, 0);
        if (commentViewId == 0) {
            throw new IllegalArgumentException("The mMessage_CommentViewId attribute is required and must refer " + "to a valid child.");
        }

        originId = attArray.getResourceId(15, 0);
        if (originId == 0) {
            throw new IllegalArgumentException("The mMessage_OriginId attribute is required and must refer " + "to a valid child.");
        }

        // Recycled only after the last read, since a TypedArray must not be read once it is
        // recycled.
        attArray.recycle();
        Log.d(logTag, "GuangchangMessageItemView");
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the children exist, so the ids read in the constructor can be resolved here.
        // Each cast throws ClassCastException if the child has another type, and bind dereferences
        // these fields, so every id must name a child of this layout.
        super.onFinishInflate();

        userImage = (RoundedScaleImageView) findViewById(userImageId);
        userNameText = (TextView) findViewById(userNameId);
        userNameText.setDrawingCacheEnabled(true);
        timeText = (TextView) findViewById(timeId);
        albumImage = (OverlapImageView) findViewById(albumId);
        songNameText = (TextView) findViewById(songNameId);
        songNameText.setDrawingCacheEnabled(true);
        songTimeText = (TextView) findViewById(songTimeId);
        progressIndicator = (SimpleProgressIndicator) findViewById(progressId);
        flowerCountText = (TextView) findViewById(flowerCountId);
        shitCountText = (TextView) findViewById(shitCountId);
        shareCountText = (TextView) findViewById(shareCountId);

        firstCommentText = (TextView) findViewById(firstCommentId);
        firstCommentText.setDrawingCacheEnabled(true);
        secondCommentText = (TextView) findViewById(secondCommentId);
        secondCommentText.setDrawingCacheEnabled(true);
        commentCountText = (TextView) findViewById(commentId);

        songView = (RelativeLayout) findViewById(songViewId);
        commentView = (LinearLayout) findViewById(commentViewId);
        originText = (TextView) findViewById(originId);
        // The listener wraps the album view with a GuangchangImageCallback for this item;
        // loadAlbumImage hands it to the album view, so album loading must wait until inflation
        // has finished.
        albumImageListener = new ViewBackgroundTarget(albumImage, new GuangchangImageCallback(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * msgId becomes the item id and tag; playMsgId is compared with the entity's getYear() to
     * decide whether this item shows the live playback state. A null entity clears songEntity and
     * returns without touching any child view, so the children keep what they showed before.
     */
    public void bind(MediaDetail myFeedNewsEntityAdapt, int msgId, int playMsgId) {
        if (myFeedNewsEntityAdapt == null) {
            this.songEntity = null;
            return;
        }

        this.songEntity = myFeedNewsEntityAdapt;
        Logger2.debug(logTag, "消息类型 = " + songEntity.getMessageType());
        messageInfoItemId = msgId;
        setTag(messageInfoItemId);

        // Type 0 is a song entry. A type other than 0 or 1 matches neither branch, so the children
        // are left as they were while songEntity and the tag are updated.
        if (songEntity.getMessageType() == 0) {
            loadUserImage();
            albumImage.setVisibility(View.VISIBLE);
            loadAlbumImage();

            // For an HD entry the name line joins user name and director with " & ", for example
            // "A & B".
            if (songEntity.isHd()) {
                userNameText.setText(songEntity.getUserName() + " & " + songEntity.getDirector());
            } else {
                userNameText.setText(songEntity.getUserName());
            }

            timeText.setText(songEntity.getTime());

            // numIndex marks where the shown name starts. A '-' at index 3 followed by the first
            // '_' at index 11 moves it to 11; a '-' at 3 alone keeps 3; anything else gives -1.
            // Example: "abc-defghij_Song.mp3" gives numIndex 11.
            int numIndex = songEntity.getName() == null ? -1 : songEntity.getName().indexOf('-');
            if (numIndex == 3) {
                if (songEntity.getName().indexOf('_') == 11) {
                    numIndex = songEntity.getName().indexOf('_');
                }
            } else {
                numIndex = -1;
            }

            // The displayed name is the text between numIndex + 1 and ".mp3".
            // "abc-defghij_Song.mp3" shows "Song", "abc-xyz.mp3" shows "xyz", and "Song.mp3" with
            // numIndex -1 shows "Song". Without ".mp3", or with numIndex past it, the whole name
            // is shown.
            int mp3Index = songEntity.getName() == null ? -1 : songEntity.getName().indexOf(".mp3");

            // Set on every bind because the type 1 branch turns single-line off on the same view.
            songNameText.setSingleLine(true);
            if (mp3Index != -1 && numIndex < mp3Index) {
                songNameText.setText(songEntity.getName().substring(numIndex + 1, mp3Index));
            } else {
                songNameText.setText(songEntity.getName() == null ? "" : songEntity.getName());
            }

            // The remaining-time label stays hidden until updateProgress makes it visible.
            songTimeText.setVisibility(View.INVISIBLE);
            progressIndicator.setVisibility(View.VISIBLE);

            progressIndicator.setMax(maxProgress);
            // 更新播放时的状态
            if (songEntity.getYear() == playMsgId) {
                // Only the item whose getYear() equals playMsgId restores progress from the player
                // state, scaled by maxProgress in both the playing and paused case; the two cases
                // differ only in the album drawable. Every other item gets the pause drawable and
                // zero progress.
                if (!AppCleanup.isPaused()) {
                    albumImage.setImageResource(R.drawable.dongtai_play);
                    progressIndicator.setProgress((int) (AppCleanup.getPlayProgress() * maxProgress));
                    progressIndicator.setSecondaryProgress((int) (AppCleanup.getBufferProgress() * maxProgress));
                } else {
                    albumImage.setImageResource(R.drawable.dongtai_pause);
                    progressIndicator.setProgress((int) (AppCleanup.getPlayProgress() * maxProgress));
                    progressIndicator.setSecondaryProgress((int) (AppCleanup.getBufferProgress() * maxProgress));
                }
            } else {
                albumImage.setImageResource(R.drawable.dongtai_pause);
                progressIndicator.setProgress(0);
                progressIndicator.setSecondaryProgress(0);
            }

            flowerCountText.setVisibility(View.VISIBLE);
            // The flower label shows getCommentCount(), the second label getShitCount() and the
            // share label getFavoriteCount().
            flowerCountText.setText("" + songEntity.getCommentCount());
            shitCountText.setVisibility(View.VISIBLE);
            shitCountText.setText("" + songEntity.getShitCount());
            shareCountText.setText("" + songEntity.getFavoriteCount());

            // At most two preview comments are shown. A count above 2 shows the first two
            // previews.
            switch (songEntity.countTracks()) {
                case 0:
                    firstCommentText.setVisibility(View.GONE);
                    secondCommentText.setVisibility(View.GONE);
                    break;
                case 1:
                    // A preview slot is shown only when both getSubtitle(i) and getAudioTrack(i)
                    // are non-null, as "subtitle: audioTrack"; otherwise that slot is hidden. Case
                    // 1 also hides the second slot so that only one preview is visible.
                    if ((songEntity.getSubtitle(0) == null) || (songEntity.getAudioTrack(0) == null)) {
                        firstCommentText.setVisibility(View.GONE);
                    } else {
                        firstCommentText.setVisibility(View.VISIBLE);
                        String showValue = songEntity.getSubtitle(0) + ": " + songEntity.getAudioTrack(0);

                        if (showValue.contains("@")) {
                            showValue = showValue + " ";
                        }
                        SpanConfig spanConfig = null;
                        // FaceHelper receives the view, its current text and the new value, with a
                        // null SpanConfig in this branch.
                        FaceHelper.applyFaceInput(getContext(), this.firstCommentText, this.firstCommentText.getText().toString(), showValue, spanConfig);
                    }
                    secondCommentText.setVisibility(View.GONE);
                    break;
                case 2:
                default:
                    if ((songEntity.getSubtitle(0) == null) || (songEntity.getAudioTrack(0) == null)) {
                        firstCommentText.setVisibility(View.GONE);
                    } else {
                        firstCommentText.setVisibility(View.VISIBLE);
                        String showValue = songEntity.getSubtitle(0) + ": " + songEntity.getAudioTrack(0);
                        if (showValue.contains("@")) {
                            showValue = showValue + " ";
                        }
                        SpanConfig spanConfig = null;
                        FaceHelper.applyFaceInput(getContext(), this.firstCommentText, this.firstCommentText.getText().toString(), showValue, spanConfig);
                    }
                    if ((songEntity.getSubtitle(1) == null) || (songEntity.getAudioTrack(1) == null)) {
                        secondCommentText.setVisibility(View.GONE);
                    } else {
                        secondCommentText.setVisibility(View.VISIBLE);
                        String showValue = songEntity.getSubtitle(1) + ": " + songEntity.getAudioTrack(1);
                        if (showValue.contains("@")) {
                            showValue = showValue + " ";
                        }
                        SpanConfig spanConfig = null;
                        FaceHelper.applyFaceInput(getContext(), this.secondCommentText, this.secondCommentText.getText().toString(), showValue, spanConfig);
                    }
                    break;
            }

            // getDislikeCount() chooses the summary. Above 2, for example 5, it gives the count
            // with the prompt to see more; 1 or 2 gives the count alone; 0 or less gives a random
            // sentence from CacheImageUtil followed by "!".
            if (songEntity.getDislikeCount() > 2) {
                commentCountText.setText("共有 " + songEntity.getDislikeCount() + " 条评论，点击查看更多…");
            } else if ((songEntity.getDislikeCount() > 0) && (songEntity.getDislikeCount() <= 2)) {
                commentCountText.setText("共有 " + songEntity.getDislikeCount() + " 条评论");
            } else {
                commentCountText.setText(CacheImageUtil.getRandomSentence(getContext(), 1) + "!");
            }

            if (songEntity.getAlias() != null) {
                String alias = songEntity.getAlias();
                // The origin label is hidden when the alias is null or exactly "Android" or
                // "iphone" (case-sensitive equals); any other alias is shown after the 来自： prefix.
                if (!alias.equals("Android") && !alias.equals("iphone")) {
                    originText.setVisibility(View.VISIBLE);
                    originText.setText("来自：" + alias);
                } else {
                    originText.setVisibility(View.GONE);
                }
            } else {
                originText.setVisibility(View.GONE);
            }
        } else if (songEntity.getMessageType() == 1) {
            loadUserImage();
            userNameText.setText(songEntity.getUserName());
            timeText.setText(songEntity.getTime());
            albumImage.setVisibility(View.GONE);

            String content = songEntity.getContent();
            songNameText.setSingleLine(false);
            if (songEntity.getLyrics() != null && content != null) {

                // getLyrics() holds comma-separated substrings to color and getCredits() the
                // matching comma-separated colors, paired by position; Color.parseColor throws
                // IllegalArgumentException on an unrecognized color string. Example: lyrics
                // "Tom,Ann", credits "#ff0000,#00ff00" and content "Tom replied to Ann" color
                // characters 0–3 and 15–18.
                String[] uids = songEntity.getLyrics().split(",");

                String[] colors = songEntity.getCredits().split(",");

                SpannableString spa = new SpannableString(content);

                if (uids != null && colors != null) {
                    // If the two lists differ in length, no coloring is applied and the plain
                    // content is shown.
                    if (uids.length == colors.length) {
                        for (int i = 0; i < uids.length; i++) {
                            // Each substring is colored only at its first occurrence in the
                            // content; one that is not found (index -1) is skipped.
                            int startIndex = content.indexOf(uids[i]);
                            if (startIndex >= 0 && i < colors.length) {
                                spa.setSpan(new ForegroundColorSpan(Color.parseColor(colors[i])), startIndex, startIndex + uids[i].length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                        songNameText.setText(spa);
                    } else {
                        songNameText.setText(songEntity.getContent());
                    }

                } else {
                    songNameText.setText(songEntity.getContent());
                }
            } else if (songEntity.getContent() != null) {
                songNameText.setText(songEntity.getContent());
            } else {
                songNameText.setText("");
            }

            // The song-only controls are hidden, but the share count is still filled in.
            songTimeText.setVisibility(View.GONE);
            progressIndicator.setVisibility(View.GONE);
            flowerCountText.setVisibility(View.GONE);
            shitCountText.setVisibility(View.GONE);
            shareCountText.setText("" + songEntity.getFavoriteCount());

            switch (songEntity.countTracks()) {
                case 0:
                    firstCommentText.setVisibility(View.GONE);
                    secondCommentText.setVisibility(View.GONE);
                    break;
                case 1:

                    // Unlike type 0, previews here are built directly as spans. The commenter
                    // part, from 0 to the subtitle's length, takes the
                    // kongjian_commentnamefontcolor resource color, and neither FaceHelper nor the
                    // '@' space is used.
                    if ((songEntity.getSubtitle(0) == null) || (songEntity.getAudioTrack(0) == null)) {
                        firstCommentText.setVisibility(View.GONE);
                    } else {
                        firstCommentText.setVisibility(View.VISIBLE);
                        String showValue = songEntity.getSubtitle(0) + ": " + songEntity.getAudioTrack(0);
                        SpannableString spa = new SpannableString(showValue);
                        spa.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kongjian_commentnamefontcolor)), 0, songEntity.getSubtitle(0)
                                .length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        firstCommentText.setText(spa);
                    }
                    secondCommentText.setVisibility(View.GONE);
                    break;
                case 2:
                default:
                    if ((songEntity.getSubtitle(0) == null) || (songEntity.getAudioTrack(0) == null)) {
                        firstCommentText.setVisibility(View.GONE);
                    } else {
                        firstCommentText.setVisibility(View.VISIBLE);
                        String showValue = songEntity.getSubtitle(0) + ": " + songEntity.getAudioTrack(0);
                        SpannableString spa = new SpannableString(showValue);
                        spa.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kongjian_commentnamefontcolor)), 0, songEntity.getSubtitle(0)
                                .length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        firstCommentText.setText(spa);
                    }
                    if ((songEntity.getSubtitle(1) == null) || (songEntity.getAudioTrack(1) == null)) {
                        secondCommentText.setVisibility(View.GONE);
                    } else {
                        secondCommentText.setVisibility(View.VISIBLE);
                        String showValue = songEntity.getSubtitle(1) + ": " + songEntity.getAudioTrack(1);
                        SpannableString spa = new SpannableString(showValue);
                        spa.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kongjian_commentnamefontcolor)), 0, songEntity.getSubtitle(1)
                                .length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        secondCommentText.setText(spa);
                    }
                    break;
            }

            if (songEntity.getDislikeCount() > 2) {
                commentCountText.setText("共有 " + songEntity.getDislikeCount() + " 条评论，点击查看更多…");
            } else if ((songEntity.getDislikeCount() > 0) && (songEntity.getDislikeCount() <= 2)) {
                commentCountText.setText("共有 " + songEntity.getDislikeCount() + " 条评论");
            } else {
                commentCountText.setText(CacheImageUtil.getRandomSentence(getContext(), 1) + "!");
            }

            // A type 1 entry never shows an origin label.
            originText.setVisibility(View.GONE);

        }

    }

    /**
     * Passes the entity's getLogo(), or null when nothing is bound, to the rounded image view.
     */
    public void loadUserImage() {
        ImageSource imageSource = (songEntity == null) ? null : songEntity.getLogo();
        userImage.loadImage(imageSource);
    }

    private com.android.volley.toolbox.ImageLoader.ImageListener albumImageListener;

    /**
     * Uses the poster's toString() as the URL (null without an entity or poster) and routes the
     * result through the listener created in onFinishInflate.
     */
    public void loadAlbumImage() {
        ImageSource imageSource = (songEntity == null) ? null : songEntity.getPoster();
        String url = imageSource == null ? null : imageSource.toString();
        albumImage.loadUrlWithTarget(url, albumImageListener);
    }

    /**
     * aProgress goes straight to the indicator, whose maximum bind set to maxProgress, so callers
     * pass values on the 0..getProgressMaxValue() scale. The label shows aOrigin - aTotalSum
     * milliseconds as minutes and seconds: 200000 and 65000 leave 135000 ms, which is 2 min 15 s
     * and prints -02:15'.
     */
    public void updateProgress(int aProgress, int aTotalSum, int aOrigin) {
        progressIndicator.setProgress(aProgress);
        songTimeText.setVisibility(View.VISIBLE);

        // Integer division: 62000 ms left gives min 1 and sec 2, which the zero-padding branch
        // prints as -01:02'.
        int min = (aOrigin - aTotalSum) / 60000;
        int sec = ((aOrigin - aTotalSum) / 1000) % 60;

        // With 10 or more minutes left, this call does not change the label text.
        if (min < 10) {

            if (sec < 10) {
                String minStr = String.format("-0%d:0%d'", min, sec);
                songTimeText.setText(minStr);
            } else {
                String minStr = String.format("-0%d:%d'", min, sec);
                songTimeText.setText(minStr);
            }
        }
        // Calls the overridden requestLayout below, which re-measures this view in place.
        requestLayout();
    }

    /**
     * Buffered progress uses the same 0..maxProgress scale as the primary progress.
     */
    public void updateSecondaryProgress(int bProgress) {
        progressIndicator.setSecondaryProgress(bProgress);
        requestLayout();
    }

    /**
     * Zeroes only the primary progress and hides the label; the secondary progress is left as it
     * is.
     */
    public void resetProgress() {
        progressIndicator.setProgress(0);
        songTimeText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void requestLayout() {
        // Before any child is added, for example during inflation, the normal request goes up to
        // the parent. Once children exist, this view measures itself at its current width and an
        // unspecified height, lays itself out at the same left, top and right with bottom = top +
        // measured height, and posts a redraw. super.requestLayout is not called on this path, so
        // the parent does not lay out again.
        if (getChildCount() == 0) {
            super.requestLayout();
        } else {
            int w = getWidth();
            int h = getHeight();
            int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            // Mode 0 is MeasureSpec.UNSPECIFIED, so h is ignored and the children report their
            // natural height.
            int heightSpec = MeasureSpec.makeMeasureSpec(h, 0);
            // forceLayout marks this view so that measure and layout actually run instead of
            // reusing cached results.
            forceLayout();
            measure(widthSpec, heightSpec);
            int left = getLeft();
            int top = getTop();
            int right = getRight();
            int bottom = top + getMeasuredHeight();
            layout(left, top, right, bottom);
            postInvalidate();

        }
    }

    /**
     * Callers use this to scale progress values for updateProgress and updateSecondaryProgress.
     */
    public int getProgressMaxValue() {
        return maxProgress;
    }

    @Override
    protected void onDetachedFromWindow() {
        // CoverImageCache.reset() runs each time any item of this type is detached, before the
        // superclass handling.
        CoverImageCache.reset();
        super.onDetachedFromWindow();
    }

}
