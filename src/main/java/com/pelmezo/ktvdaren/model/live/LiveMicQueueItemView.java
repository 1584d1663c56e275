/*
 * Shows one RoomSessionInfo of the mic queue and routes its taps. onFinishInflate looks up the
 * views, registers this row for clicks on the head picture and the operation button, and adds a
 * pre-draw listener that is given the row. bind then fills the texts and, depending on the
 * member's state, sets up or tears down the singing animation stored in animation. The list owner
 * sets the delegate, isMySelf and the button's visibility separately. onClick passes the model,
 * the position, whether this is the first row, and isMySelf as left by the last calls.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;

/**
 * Row of the mic queue: the member's head picture, nick, song and place in the queue. The first
 * row is the current singer; a member on the mic (state 2) shows a running "singing" animation.
 * Taps on the head picture and on the operation button go to the OnClickDelegate.
 */
public class LiveMicQueueItemView extends LinearLayout implements View.OnClickListener {

	/** Receives the taps on a row's head picture and operation button. */
	public interface OnClickDelegate {
		void onItemChildClick(View childView, RoomSessionInfo model, int position, boolean isFirst, boolean isMySelf);
	}

	/** The singing animation while the row's member is on the mic, else null. */
	AnimationDrawable animation;

	private BaseImageView headerImage;
	private TextView indexText;
	private TextView nickText;
	private TextView songText;
	private TextView stateText;
	private ImageView singingImage;
	private Button moreButton;

	private OnClickDelegate delegate;
	private RoomSessionInfo model;
	/**
	 * Index in the queue; 0 is the first row and is shown as 1.
	 */
	private int position;
	private boolean isMySelf;

	public LiveMicQueueItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headerImage = (BaseImageView) findViewById(R.id.mic_queue_item_img_header);
		indexText = (TextView) findViewById(R.id.mic_queue_item_tv_index);
		nickText = (TextView) findViewById(R.id.mic_queue_item_tv_nick);
		songText = (TextView) findViewById(R.id.mic_queue_item_tv_song);
		stateText = (TextView) findViewById(R.id.mic_queue_item_tv_state);
		singingImage = (ImageView) findViewById(R.id.mic_queue_item_img_singing);
		moreButton = (Button) findViewById(R.id.mic_queue_item_bttn_more_operate);
		headerImage.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		// An AnimationDrawable only runs once its view is attached, so it is started before a
		// frame is drawn.
		getViewTreeObserver().addOnPreDrawListener(new LiveMicQueuePreDrawListener(this));
	}

	public void setOnClickDelegate(OnClickDelegate delegate) {
		this.delegate = delegate;
	}

	public void bind(RoomSessionInfo model, int position) {
		this.model = model;
		this.position = position;
		// With a null model only the stored model and position change; the views keep what they
		// showed before.
		if (model == null) {
			return;
		}
		// The index is shown one-based, so position 0 reads 1 and position 4 reads 5.
		indexText.setText(String.valueOf(position + 1));
		nickText.setText(model.getUserNick());
		songText.setText(model.getCaption());
		headerImage.loadUrlWithResource(model.getUserHeader(), R.drawable.personalinfo_defaultheadimage_style2);
		if (model.getState() == 2) {
			stateText.setText("演唱中");
			singingImage.setVisibility(View.VISIBLE);
			// The background resource is set before it is read back, so animation refers to the
			// drawable the image now shows.
			singingImage.setBackgroundResource(R.drawable.live_mic_singing);
			Drawable background = singingImage.getBackground();
			// A drawable that is not an AnimationDrawable leaves animation null, so nothing tries
			// to start it.
			animation = background instanceof AnimationDrawable ? (AnimationDrawable) background : null;
		} else {
			// Among rows not on the mic, position 0 gets its own label and every later row gets
			// another.
			stateText.setText(position == 0 ? "准备中" : "排麦中");
			// The animation from an earlier bind of this recycled row is stopped before it is
			// dropped, so it does not keep running.
			if (animation != null) {
				animation.stop();
			}
			animation = null;
			singingImage.setBackgroundDrawable(null);
			singingImage.setVisibility(View.GONE);
		}
	}

	public void setIsMySelf(boolean isMySelf) {
		this.isMySelf = isMySelf;
	}

	/** Only a row the viewer may manage shows the operation button. */
	public void setHasAuthorityOver(boolean hasAuthority) {
		// INVISIBLE keeps the button's space, so rows line up whether or not they show it.
		moreButton.setVisibility(hasAuthority ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (delegate != null) {
			delegate.onItemChildClick(v, model, position, position == 0, isMySelf);
		}
	}
}
