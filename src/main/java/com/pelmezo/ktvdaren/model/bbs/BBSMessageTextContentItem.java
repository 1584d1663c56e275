/*
 * Lays out one forum post row with up to two reply previews. onFinishInflate looks up the post
 * header views, the reply container, two fixed reply slots and a footer, and throws
 * IllegalArgumentException if any id is missing. bindItem then fills them from a SongHistory:
 * artist as the poster name, formatted time, album as the text passed through FaceHelper, song as
 * the head image, songs as the reply list and rank as the total reply count. The footer reports
 * how many replies remain beyond the list.
 */
package com.pelmezo.ktvdaren.model.bbs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.history.SongHistory;
import com.pelmezo.ktvdarenlib.model.history.SongItem;

import java.util.ArrayList;

public class BBSMessageTextContentItem extends LinearLayout {

    private String TAG = "BBSMessageTextContentItemLOG";
    private float density = getResources().getDisplayMetrics().density / 1.5f;

    private LinearLayout textContentLayout;
    private RoundCornerImageView textContentImage;
    private TextView textContentName;
    private TextView textContentTime;
    private TextView textContentOrder;
    private TextView textContentText;
    private TextView textContentReply;

    private LinearLayout replyLayout;
    /**
     * Reply slots, two of each, filled in onFinishInflate; index 0 holds the first reply shown and
     * index 1 the second.
     */
    private RelativeLayout[] replyLayouts;
    private RoundCornerImageView[] replyImages;
    private TextView[] replyNames;
    private TextView[] replyTimes;
    private TextView[] replyContents;
    private TextView replyMore;

    /**
     * Position passed to bindItem; it also picks the order label.
     */
    private int itemId;
    private SongHistory data;

    private boolean expanded = false;

    public BBSMessageTextContentItem(Context context) {
        super(context);
    }

    public BBSMessageTextContentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemId() {
        return itemId;
    }

    public ImageView getBBSMsgTextContentImage() {
        return textContentImage;
    }

    /**
     * Returns null for positions outside 0..1; replyImages is null until onFinishInflate, so an
     * earlier call throws NullPointerException.
     */
    public ImageView getReplyImage(int position) {
        if (position >= 0 && position < replyImages.length) {
            return replyImages[position];
        }
        return null;
    }

    public TextView getBBSMsgReplyMore() {
        return replyMore;
    }

    public LinearLayout getBBSMsgTextContent() {
        return textContentLayout;
    }

    public LinearLayout getBBSMsgReply() {
        return replyLayout;
    }

    @Override
    protected void onFinishInflate() {
        // Each lookup throws IllegalArgumentException when its id is absent; a view of the wrong
        // type already fails at the cast with ClassCastException. The fields stay null until this
        // runs, so bindItem must only be called after inflation.
        super.onFinishInflate();
        //先设置textContent的子视图
        textContentLayout = (LinearLayout) this.findViewById(R.id.bbs_message_textcontent);
        if (textContentLayout == null || !(textContentLayout instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mBBSMsgTextContent must refer to an existing LinearLayout");
        }
        textContentImage = (RoundCornerImageView) this.findViewById(R.id.bbs_message_textcontent_head);
        if (textContentImage == null || !(textContentImage instanceof RoundCornerImageView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentImage must refer to an existing RoundCornerImageView");
        }
        textContentName = (TextView) this.findViewById(R.id.bbs_message_textcontent_name);
        if (textContentName == null || !(textContentName instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentName must refer to an existing TextView");
        }
        textContentTime = (TextView) this.findViewById(R.id.bbs_message_textcontent_time);
        if (textContentTime == null || !(textContentTime instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentTime must refer to an existing TextView");
        }
        textContentOrder = (TextView) this.findViewById(R.id.bbs_message_textcontent_order);
        if (textContentOrder == null || !(textContentOrder instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentOrder must refer to an existing TextView");
        }
        textContentText = (TextView) this.findViewById(R.id.bbs_message_textcontent_content);
        if (textContentText == null || !(textContentText instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentText must refer to an existing TextView");
        }
        textContentReply = (TextView) this.findViewById(R.id.bbs_message_textcontent_reply);
        if (textContentReply == null || !(textContentReply instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgTextContentReply must refer to an existing TextView");
        }
        //再设置replyLayout的子视图
        replyLayout = (LinearLayout) this.findViewById(R.id.bbs_message_reply);
        if (replyLayout == null || !(replyLayout instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mBBSMsgReply must refer to an existing LinearLayout");
        }
        //根据子视图ID找到多个相同的视图
        replyLayouts = new RelativeLayout[2];
        replyLayouts[0] = (RelativeLayout) this.findViewById(R.id.bbs_message_reply_first);
        if (replyLayouts[0] == null || !(replyLayouts[0] instanceof RelativeLayout)) {
            throw new IllegalArgumentException("the mBBSMsgReplyLayout[0] must refer to an existing RelativeLayout");
        }
        replyLayouts[1] = (RelativeLayout) this.findViewById(R.id.bbs_message_reply_second);
        if (replyLayouts[1] == null || !(replyLayouts[1] instanceof RelativeLayout)) {
            throw new IllegalArgumentException("the mBBSMsgReplyLayout[1] must refer to an existing RelativeLayout");
        }
        replyImages = new RoundCornerImageView[2];
        replyImages[0] = (RoundCornerImageView) this.findViewById(R.id.bbs_message_reply_first_heard);
        if (replyImages[0] == null || !(replyImages[0] instanceof RoundCornerImageView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyImage[0] must refer to an existing RoundCornerImageView");
        }
        replyImages[1] = (RoundCornerImageView) this.findViewById(R.id.bbs_message_reply_second_heard);
        if (replyImages[1] == null || !(replyImages[1] instanceof RoundCornerImageView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyImage[1] must refer to an existing RoundCornerImageView");
        }
        replyNames = new TextView[2];
        replyNames[0] = (TextView) this.findViewById(R.id.bbs_message_reply_first_name);
        if (replyNames[0] == null || !(replyNames[0] instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyName[0] must refer to an existing TextView");
        }
        replyNames[1] = (TextView) this.findViewById(R.id.bbs_message_reply_second_name);
        if (replyNames[1] == null || !(replyNames[1] instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyName[1] must refer to an existing TextView");
        }
        replyTimes = new TextView[2];
        replyTimes[0] = (TextView) this.findViewById(R.id.bbs_message_reply_first_time);
        if (replyTimes[0] == null || !(replyTimes[0] instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyTime[0] must refer to an existing TextView");
        }
        replyTimes[1] = (TextView) this.findViewById(R.id.bbs_message_reply_second_time);
        if (replyTimes[1] == null || !(replyTimes[1] instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyTime[1] must refer to an existing TextView");
        }
        replyContents = new TextView[2];
        replyContents[0] = (TextView) this.findViewById(R.id.bbs_message_reply_first_content);
        if (replyContents[0] == null || !(replyContents[0] instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyContent[0] must refer to an existing TextView");
        }
        replyContents[1] = (TextView) this.findViewById(R.id.bbs_message_reply_second_content);
        if (replyContents[1] == null || !(replyContents[1] instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyContent[1] must refer to an existing TextView");
        }
        replyMore = (TextView) this.findViewById(R.id.bbs_message_replymore);
        if (replyMore == null || !(replyMore instanceof TextView)) {
            throw new IllegalArgumentException("the mBBSMsgReplyMore must refer to an existing TextView");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * A null item is ignored, and the view keeps whatever it showed before.
     */
    public void bindItem(SongHistory songHistoryItem, int position) {
        if (songHistoryItem == null) {
            return;
        }
        this.itemId = position;
        data = songHistoryItem;
        // Null strings become empty so that text from an earlier bind is cleared.
        textContentName.setText(data.getArtist() == null ? "" : data.getArtist());
        textContentTime.setText(data.formatTime() == null ? "" : data.formatTime());
        String string;
        // Positions 1, 2 and 3 get fixed words; every other position shows position + 1 followed
        // by '楼', e.g. 0 gives '1楼' and 4 gives '5楼'.
        switch (position) {
            case 1:
                string = "沙发";
                break;
            case 2:
                string = "板凳";
                break;
            case 3:
                string = "地板";
                break;
            default:
                string = (position + 1) + "楼";
                break;
        }
        textContentOrder.setText(string);
        // FaceHelper receives the content view, its current text and the album string, which is
        // empty when null.
        FaceHelper.applyFaceInput(this.getContext(), textContentText, textContentText.getText().toString(), data.getAlbum() == null ? "" : data.getAlbum(), null);
        loadImage(textContentImage, data.getSong());
        ArrayList<SongItem> replys = data.getSongs();
        // Reset before filling: a reused view would otherwise keep reply slots and the footer from
        // an earlier item visible.
        replyLayouts[0].setVisibility(GONE);
        replyLayouts[1].setVisibility(GONE);
        replyMore.setVisibility(GONE);
        // No replies in the list and a rank of zero or less: plain background, all slots and the
        // footer stay hidden, and there is nothing more to fill.
        if ((replys == null || replys.size() <= 0) && data.getRank() <= 0) {
            this.replyLayout.setBackgroundResource(R.drawable.bbs_message_bg_below_width);
            return;
        }
        // Any reply in the list or a positive rank switches to the grey background.
        this.replyLayout.setBackgroundResource(R.drawable.bbs_message_bg_below_grey);
        if (replys != null && replys.size() > 0) {
            // At most two entries are shown, and a null entry leaves its slot hidden. Each reply
            // uses singer as the image, cate as the name, language as the time and name as the
            // text.
            for (int i = 0; i < replys.size() && i < 2; i++) {
                SongItem song = replys.get(i);
                if (song != null) {
                    replyLayouts[i].setVisibility(VISIBLE);
                    loadImage(replyImages[i], song.getSinger());
                    replyNames[i].setText(song.getCate() == null ? "" : song.getCate());
                    replyTimes[i].setText(song.getLanguage() == null ? "" : song.getLanguage());
                    FaceHelper.applyFaceInput(this.getContext(), replyContents[i], replyContents[i].getText().toString(), song.getName() == null ? "" : song.getName(), null);
                }
            }
        }
        // The footer shows whenever there are replies or the rank is positive. rest subtracts the
        // whole list size, not just the two shown: rank 5 with 3 listed gives '查看剩余的 2 条回复', while
        // rank 1 with 2 listed gives -1 and '没有更多回复'.
        replyMore.setVisibility(VISIBLE);
        int rest = data.getRank() - (data.getSongs() != null ? data.getSongs().size() : 0);
        if (rest > 0) {
            replyMore.setText("查看剩余的 " + rest + " 条回复");
        } else {
            replyMore.setText("没有更多回复");
        }
        return;
    }

    /**
     * Delegates to BaseImageView.loadImage; the head and reply views are RoundCornerImageView
     * instances passed here as BaseImageView.
     */
    public void loadImage(BaseImageView imageView, ImageSource imageSource) {
        imageView.loadImage(imageSource);
    }

}
