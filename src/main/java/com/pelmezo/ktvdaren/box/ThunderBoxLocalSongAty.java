/*
 * Lists local songs and orders a tapped one onto the box, built through the base class's initData,
 * initViews, initListeners, loadData and setupContent hooks. Playback controls live in
 * ThunderBoxPlayControlFragment, which reports taps through the PlayControlListener methods; these
 * turn into dispatcher commands, toasts or the tone and more popups. Session notifications on bits
 * 7, 9 and 1 flow back into the fragment's button states or a list redraw. LoadLocalSongsTask
 * provides the data that the adapter reads from songs.
 */
package com.pelmezo.ktvdaren.box;

import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseFragmentActivity;
import com.pelmezo.ktvdaren.fragments.box.ThunderBoxPlayControlFragment;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.MoreMenuPopup;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

public class ThunderBoxLocalSongAty extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, STBSession.SessionListener, ThunderBoxPlayControlFragment.PlayControlListener {
	private PullToRefreshListView listView;
	private ThunderBoxPlayControlFragment playControlFragment;
	LoadingDataProgress loadingView;

	SongListAdapter adapter;

	/**
	 * Backing list for SongListAdapter; while it is null, the adapter reports zero rows.
	 */
	List<SongItem> songs;

	static final String[] PROJECTION = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addListener made in initListeners.
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			STBSession.removeListener(stbSession, this);
		}
	}

	@Override
	protected void initData() {
		// Sets the layout whose views initViews then looks up by id.
		setContentView(R.layout.activity_thunder_box_local_song_aty);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.topbar_txt_title)).setText("本地歌曲");
		findViewById(R.id.topbar_btn_back).setOnClickListener(this);
		listView = (com.pelmezo.ktvdaren.model.PullToRefreshListView) findViewById(R.id.lv);
		loadingView = (LoadingDataProgress) findViewById(R.id.loading);
		// The layout must declare the control fragment under frag_play_control. Its more button is
		// hidden, but showMore still opens the menu when called.
		playControlFragment = (ThunderBoxPlayControlFragment) getSupportFragmentManager().findFragmentById(R.id.frag_play_control);
		playControlFragment.setMoreVisible(false);
		listView.setBottomFooterHeight(ScreenUtil2.getBottomBarHeight(this));
	}

	@Override
	protected void initListeners() {
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			STBSession.ChangeMask mk = new STBSession.ChangeMask();
			// Bits 7, 9 and 1 are subscribed; bit 1 redraws the list when the playlist changes.
			mk.setBit(7);
			mk.setBit(9);
			mk.setBit(1);
			STBSession.addListener(this, stbSession, mk);
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {

		new LoadLocalSongsTask(this).executeParallel();

	}

	@Override
	protected void setupContent() {
		// The adapter is created here rather than in initViews; onSessionChanged checks it for
		// null in case a notification arrives before this runs.
		adapter = new SongListAdapter();
		listView.setAdapter(adapter);
	}

	class SongItem implements DisplayInfo {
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

	class SongListAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getSongItem(position);
		}

		@Override
		public int getCount() {
			return songs == null ? 0 : songs.size();
		}

		public SongItem getSongItem(int index) {
			// There is no range check, so callers must keep the index below getCount or List.get
			// throws.
			return songs == null ? null : songs.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(ThunderBoxLocalSongAty.this).inflate(R.layout.thunderbox_local_media_item, parent, false);
			} else {
				view = convertView;
			}

			SongItem item = getSongItem(position);
			if (item != null) {
				((TextView) view.findViewById(R.id.title)).setText(item.title);
				((TextView) view.findViewById(R.id.artist)).setText(item.artist);

				STBSession stbSession = STBSession.getInstance();
				// Matches by title only, so songs that share a title are all marked once any one
				// of them is ordered.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onSessionChanged(int mask) {
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			// Each case maps one session bit onto the fragment: 7 to paused or playing, 9 to
			// original or accompany (from isShuffle), and 1 to a list redraw.
			switch (mask) {
			case 7:
				Log.d("ThunderBoxLocalSongAty", "status isPaused = " + stbSession.isPaused());
				if (stbSession.isPaused()) {
					playControlFragment.setPausedState();
				} else {
					playControlFragment.setPlayingState();
				}
				break;
			case 9:
				Log.d("ThunderBoxLocalSongAty", "status isAccompany = " + stbSession.isShuffle());
				if (stbSession.isShuffle()) {
					playControlFragment.setOriginalState();
				} else {
					playControlFragment.setAccompanyState();
				}
				break;
			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void playNext() {
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			// Skipping goes through a status query, and LocalCutSongListener handles the result.
			dispatcher.queryStatus(new LocalCutSongListener(this));
		}
	}

	@Override
	public void resumePlayback() {
		ToastUtils.showShort(this, " 播放");

		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			// Resume and pause send the same reset command; only the toast text differs.
			dispatcher.reset();
		}
	}

	@Override
	public void pausePlayback() {
		ToastUtils.showShort(this, " 暂停");

		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			dispatcher.reset();
		}
	}

	@Override
	public void tuneChannel() {
		// The tone popup targets the HTTP server type and is anchored on the window's decor view.
		TonePopupController popup = new TonePopupController(this, ServiceBridge.ServerType.HTTP_SERVER);
		popup.show(getWindow().getDecorView());
	}

	@Override
	public void switchToAccompany() {
		ToastUtils.showShort(this, " 要求原唱");

		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			// Both channel switches send the same refresh command; the fragment's icon changes
			// only when a bit 9 notification arrives.
			dispatcher.refresh();
		}
	}

	@Override
	public void switchToOriginal() {
		ToastUtils.showShort(this, " 要求伴唱");
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			dispatcher.refresh();
		}
	}

	@Override
	public void showMore() {

		new MoreMenuPopup(ThunderBoxLocalSongAty.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		STBSession stbSession = STBSession.getInstance();
		if (stbSession != null) {
			// Removes the header count from the position; with one header, position 1 maps to
			// adapter index 0.
			int pos = position - listView.getHeaderViewsCount();
			if (pos < adapter.getCount()) {
				SongItem item = adapter.getSongItem(pos);
				// Titles already in the server playlist are skipped; otherwise a one-item batch is
				// sent, and LocalOrderSongListener handles the reply.
				if (item != null && !stbSession.isInServerPlaylist(item.title)) {
					CallbackAdapter dispatcher = ServiceBridge.getInstance(this).getCallbackAdapter();
					if (dispatcher != null) {
						ArrayList<DisplayInfo> items = new ArrayList<DisplayInfo>();
						items.add(item);
						dispatcher.sendBatch(items, new LocalOrderSongListener(this));
					}
				}
			}
		}
	}
}
