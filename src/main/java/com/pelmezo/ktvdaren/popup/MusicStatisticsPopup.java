/*
 * Builds an animated popup that asks for a song name and a singer. It calls onConfirm when the
 * name is not blank and onCancelled when the popup is cancelled. The MusicStatisticsWindow it
 * creates calls onCancelled when the popup closes while answered is still false. The buttons set
 * answered before dismissing, so no second report is made.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public abstract class MusicStatisticsPopup implements OnClickListener {
	private View contentView;
	private EditText nameEdit;
	private EditText singerEdit;
	private Context context;
	private AnimatedPopup popup;
	/** Set once a button has answered, so the window's dismissal reports no cancel of its own. */
	boolean answered;
	
	/**
	 * The popup is built here but not shown; call show() to display it.
	 */
	public MusicStatisticsPopup(Context c) {
		context = c;
		LayoutInflater inflater = LayoutInflater.from(c);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.musicstatistics_popupwindow, null);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);		
		popup = new MusicStatisticsWindow(this, c, layout, flp, R.anim.trans_down_in, R.anim.trans_up_out);
		contentView = layout;
		bindViews(contentView);
	}
	
	public void show() {
		if (popup != null) {
			popup.showAtLocation(contentView, Gravity.CENTER, 0, 0);	
		}		
	}
	
	public void bindViews(View v) {
		v.findViewById(R.id.musicstatistics_ok).setOnClickListener(this);
		v.findViewById(R.id.musicstatistics_cancel).setOnClickListener(this);
		
		nameEdit = (EditText) v.findViewById(R.id.musicname_edittext);
		nameEdit.setSelection(0);
		singerEdit = (EditText) v.findViewById(R.id.musicsinger_edittext);	
	}
	
	public abstract void onConfirm(String musicName, String musicSinger);
	/**
	 * Invoked by the cancel button, or by the window's dismissal hook when the popup closes
	 * without a button (outside tap, back key).
	 */
	public void onCancelled() {}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.musicstatistics_ok:
			String musicName = nameEdit.getText().toString();
			String musicSinger = singerEdit.getText().toString();
			// Only the trimmed name is checked; the untrimmed name and singer are passed on. A
			// blank name leaves the popup open.
			if (musicName == null || musicName.trim().equals("")) {
				ToastUtils.showShort(context, "歌曲名称不能为空!");
			}
			else {				
				onConfirm(musicName, musicSinger);
				// Set before dismiss so the window's dismissal hook does not also report a cancel.
				answered = true;
				popup.dismiss();
			}
			break;
		case R.id.musicstatistics_cancel:
			answered = true;
			popup.dismiss();
			// Called directly after dismiss. The hook stays silent because answered is already
			// true, so onCancelled runs once.
			onCancelled();
			break;
		}
	}
}
