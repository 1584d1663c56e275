/*
 * Shows songs on the device and sends a tapped song to the box's server playlist. onCreate builds
 * the views, registers for session change bits 7, 9 and 1, and starts LocalMusicLoadTask; the
 * adapter reads the shared mediaItems list. onItemClick sends an item through the command
 * dispatcher unless its title is already in the server playlist. The bottom bar buttons map to
 * dispatcher calls or popups. onSessionChanged updates the play and channel icons and redraws the
 * row marks, and onDestroy unregisters the listener.
 */
package com.pelmezo.ktvdaren.box;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.MoreMenuPopup;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

public class ThunderBoxLocalMediaAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener, STBSession.SessionListener {

	private TextView loadingText;

	private ListView listView;
	MediaListAdapter adapter;

	/**
	 * Backing list for MediaListAdapter; while it is null, the adapter reports zero rows.
	 */
	List<MediaItem> mediaItems;

	private ImageView tuneButton;
	private ImageView shiftChannelButton;
	private ImageView playStatusButton;
	private ImageView nextButton;
	private ImageView moreButton;

	/**
	 * MediaStore audio columns: row id, title and artist.
	 */
	static final String[] PROJECTION = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thunderbox_local_media_aty);

		initViews();

		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			STBSession.ChangeMask mk = new STBSession.ChangeMask();
			mk.setBit(7);
			mk.setBit(9);
			mk.setBit(1);
			STBSession.addListener(this, stbSession, mk);
		}

		loadMedia();
	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_txt_title)).setText("本地歌曲");
		loadingText = (TextView) findViewById(R.id.loading);
		findViewById(R.id.topbar_btn_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);

		listView.setOnItemClickListener(this);

		adapter = new MediaListAdapter();
		listView.setAdapter(adapter);

		((PullToRefreshListView) listView).setBottomFooterHeight( ScreenUtil2.getBottomBarHeight(this));

		shiftChannelButton = (ImageView) findViewById(R.id.thunderbox_bottombar_shift_channel);
		shiftChannelButton.setOnClickListener(this);
		playStatusButton = (ImageView) findViewById(R.id.thunderbox_bottombar_playstatus);
		// Shows the stop icon until a bit 7 notification reports the paused state.
		playStatusButton.setImageResource(R.drawable.thunderbox_bottombar_stop);
		playStatusButton.setOnClickListener(this);

		nextButton = (ImageView) findViewById(R.id.thunderbox_bottombar_next);
		nextButton.setOnClickListener(this);

		tuneButton = (ImageView) findViewById(R.id.thunderbox_bottombar_tune);
		tuneButton.setOnClickListener(this);

		moreButton = (ImageView) findViewById(R.id.thunderbox_bottombar_more);
		moreButton.setOnClickListener(this);
	}

	private void loadMedia() {

		new LocalMusicLoadTask(this).executeParallel();

	}

	/**
	 * Only the first (left) compound drawable is animated, and only when it is an
	 * AnimationDrawable; setOneShot(false) makes it loop until hideLoading stops it.
	 */
	final void showLoading() {
		Drawable leftDrawable = loadingText.getCompoundDrawables()[0];
		if (leftDrawable != null && leftDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) leftDrawable).setOneShot(false);
			((AnimationDrawable) leftDrawable).start();
		}
		loadingText.setVisibility(View.VISIBLE);
	}

	final void hideLoading() {
		Drawable leftDrawable = loadingText.getCompoundDrawables()[0];
		if (leftDrawable != null && leftDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) leftDrawable).stop();
		}
		// INVISIBLE keeps the view's layout space, so surrounding views do not shift when loading
		// ends.
		loadingText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Row model that is sent through sendBatch as a DisplayInfo; its title is also the key for the
	 * server playlist check.
	 */
	class MediaItem implements DisplayInfo {
		String title;
		String artist;

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getSubtitle() {
			return artist;
		}

		@Override
		public String getUrl() {
			return "";
		}

	}

	class MediaListAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getMediaItem(position);
		}

		@Override
		public int getCount() {
			return mediaItems == null ? 0 : mediaItems.size();
		}

		public MediaItem getMediaItem(int index) {
			// There is no range check, so callers must keep the index below getCount or List.get
			// throws.
			return mediaItems == null ? null : mediaItems.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(ThunderBoxLocalMediaAty.this).inflate(R.layout.thunderbox_local_media_item, parent, false);
			} else {
				view = convertView;
			}

			MediaItem item = getMediaItem(position);
			if (item != null) {
				((TextView) view.findViewById(R.id.title)).setText(item.title);
				((TextView) view.findViewById(R.id.artist)).setText(item.artist);

				STBSession stbSession = STBSession.getInstance();
				// Matching is by title only, so local songs that share a title are all marked once
				// any one of them is in the server playlist.
				if (stbSession != null && stbSession.isInServerPlaylist(item.title)) {
					((ImageView) view.findViewById(R.id.status)).setImageResource(R.drawable.thunderbox_diange_item_selected);
				} else {
					((ImageView) view.findViewById(R.id.status)).setImageResource(R.drawable.thunderbox_diange_item_unselected);
				}
			}

			return view;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			STBSession.removeListener(stbSession, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		case R.id.thunderbox_bottombar_tune:
			// The tone popup targets the HTTP server type and is anchored on the window's decor
			// view.
			TonePopupController popup = new TonePopupController(this, ServiceBridge.ServerType.HTTP_SERVER);
			popup.show(getWindow().getDecorView());
			break;
		case R.id.thunderbox_bottombar_shift_channel:
			CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
			if (dispatcher != null) {
				dispatcher.refresh();
			}
			break;
		case R.id.thunderbox_bottombar_next:
			dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
			if (dispatcher != null) {
				// Skipping goes through a status query, and SongCutCallback handles the result.
				dispatcher.queryStatus(new SongCutCallback(this));
			}
			break;
		case R.id.thunderbox_bottombar_playstatus:
			dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
			if (dispatcher != null) {
				dispatcher.reset();
			}
			break;
		case R.id.thunderbox_bottombar_more:
			new MoreMenuPopup(this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			// List positions count header views, so with one header, position 1 maps to adapter
			// index 0.
			int pos = position - listView.getHeaderViewsCount();
			if (pos < adapter.getCount()) {
				MediaItem item = adapter.getMediaItem(pos);
				// A title already in the server playlist is not sent again, and tapping it does
				// nothing.
				if (item != null && !stbSession.isInServerPlaylist(item.title)) {
					CallbackAdapter dispatcher = ServiceBridge.getInstance(this).getCallbackAdapter();
					if (dispatcher != null) {
						ArrayList<DisplayInfo> items = new ArrayList<DisplayInfo>();
						items.add(item);
						// Sends a one-element batch; SongOrderCallback receives the result.
						dispatcher.sendBatch(items, new SongOrderCallback(this));
					}
				}
			}
		}
	}

	@Override
	public void onSessionChanged(int mask) {
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			switch (mask) {
			case 1:
				// Redraws the rows so their selected marks follow playlist changes; mediaItems
				// itself is not reloaded.
				adapter.notifyDataSetChanged();
				break;
			case 7:
				// A paused session shows the play icon, and otherwise the stop icon.
				if (stbSession.isPaused()) {
					playStatusButton.setImageResource(R.drawable.thunderbox_bottombar_play);
				} else {
					playStatusButton.setImageResource(R.drawable.thunderbox_bottombar_stop);
				}
				break;
			case 9:
				// Shuffle on shows the origin icon, and off shows the accompany icon.
				if (stbSession.isShuffle()) {
					shiftChannelButton.setImageResource(R.drawable.thunderbox_bottombar_origin);
				} else {
					shiftChannelButton.setImageResource(R.drawable.thunderbox_bottombar_accompany);
				}
				break;
			}
		}
	}
}
