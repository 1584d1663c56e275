/*
 * Shows one category of a song catalogue as a list whose rows each hold three tiles, keyed by the
 * class_id extra. Setup first loads that class's cached XML from the offline data directory into
 * the adapter, then posts a remote fetch 200 ms later through the handler. Tapping a tile reads
 * the item's getDuration value to open a nested copy of this activity, an AccompanyListActivity or
 * an ArtistSearchActivity, forwarding target and targetStr each time. When target is 1 the
 * activity is pushed on PickingManager and popped again on back. In make_mv mode a result from the
 * artist search is passed back to this activity's caller.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.PickingManager;
import com.pelmezo.ktvdaren.box.ThunderBoxMakeMVOrderSongAty;
import com.pelmezo.ktvdaren.model.AccompanyTypeItemView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.BzClassInfoHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.GroupedItems;
import com.pelmezo.ktvdarenlib.model.Track;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

public class FenleidiangeTabActivity extends BasicActivity {

	private PullToRefreshListView listView;
	ClassListAdapter adapter;
	/**
	 * Category id from the class_id extra; -1 means the extra was missing.
	 */
	int classId;
	LoadingDataProgress loadingProgress;
	private View backButton;
	private boolean analyticsStarted = false;
	private Handler handler = new Handler();
	private Runnable loadRunnable = new FenleiRefreshRunnable(this);
	private boolean forBox;
	/**
	 * target and targetStr come from the launching intent and are copied into every intent a tile
	 * click starts.
	 */
	private int target;
	private String targetStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenleidiange_activity);
		initViews();
		Intent intent = getIntent();
		// target is read after initViews has run, so only later tile clicks see it.
		target = intent.getIntExtra("target", 0);
		if (target == 1) {
			targetStr = intent.getStringExtra("targetStr");
			PickingManager.pushActivity(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 is the artist search started in make_mv mode. Its make_mv_song extra is
		// rewrapped in an intent naming ThunderBoxMakeMVOrderSongAty and set as this activity's
		// result, then the activity finishes.
		if (requestCode == 101
				&& resultCode == RESULT_OK) {
			Intent result = new Intent(this, ThunderBoxMakeMVOrderSongAty.class);
			result.putExtra("make_mv_song",
					data.getSerializableExtra("make_mv_song"));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	private void initViews() {
		Intent intent = getIntent();
		classId = intent.getIntExtra("class_id", -1);
		// Without a class id the activity shows a toast and stops here: no list, adapter or button
		// is set up and nothing is loaded.
		if (classId == -1) {
			ToastUtils.showShort(this, "数据有误，请刷新后重试");
			return;
		}
		forBox = intent.getBooleanExtra("for_box", false);

		TextView txtTitle = (TextView) findViewById(R.id.topbar_txt_title);
		String classTitle = intent.getStringExtra("class_title");
		if (!MiscUtils.isEmptyString(classTitle, false)) {
			txtTitle.setText(classTitle);
		}

		listView = (PullToRefreshListView) findViewById(R.id.fenleidiange_listview);
		// add adapter
		adapter = new ClassListAdapter();
		listView.setAdapter(adapter);

		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingProgress = (LoadingDataProgress) findViewById(R.id.fenleidiange_loading);
		loadingProgress.setVisibility(View.GONE);
		// The loading indicator is enabled only when no usable cached data was found.
		boolean hasLocalData = adapter.loadLocalData();
		if (hasLocalData) {
			Logger2.log("FenleidiangeTabActivity", "载入本地数据成功");
			if (loadingProgress != null) {
				loadingProgress.setEnable(false);
			}
		} else {
			Logger2.log("FenleidiangeTabActivity", "载入本地数据失败");
			if (loadingProgress != null) {
				loadingProgress.setEnable(true);
			}
		}
		scheduleLoad();
	}

	/**
	 * Removing any pending copy first means repeated calls within 200 ms collapse into one run,
	 * 200 ms after the last call.
	 */
	public void scheduleLoad() {
		if (loadRunnable != null) {
			handler.removeCallbacks(loadRunnable);
			handler.postDelayed(loadRunnable, 200);
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		// The analytics resume here is skipped while analyticsStarted is true; onResume handles
		// that case and clears the flag.
		if (analyticsStarted == false) {
			Log.d("MobclickAgent", "歌星搜索onWindowsSelected");
			com.umeng.analytics.MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onStackPush(int index) {
		// Only a push of this activity's own id is reported, and only when a parent group exists.
		if (index == getActivityId()) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowCreated(index);
			}
		}
	}

	@Override
	protected void onStackPop(int index) {
	}

	@Override
	protected void onStackClear(int index) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (analyticsStarted == true) {
			Log.d("MobclickAgent", "歌星搜索onResume");
			com.umeng.analytics.MobclickAgent.onResume(this);
			analyticsStarted = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (analyticsStarted == true) {
			Log.d("MobclickAgent", "歌星搜索onPause");
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		// Restores the decor view's bitmaps, the reverse of the recycle done in
		// notifySelectionChanged.
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pops only if this instance is on top, matching the push made in onCreate when target is
		// 1.
		if (this == PickingManager.peekActivity()) {
			PickingManager.popActivity();
		}
	}

	/**
	 * Lays out group 0 of a GroupedItems in rows of three; rows are addressed by position and
	 * tiles by the row start plus the column.
	 */
	public class ClassListAdapter extends BaseAdapter {
		final FenleidiangeTabActivity activity = FenleidiangeTabActivity.this;
		private GroupedItems data;
		private final int columns = 3;

		public ClassListAdapter() {
			data = new GroupedItems();
		}

		public void setData(GroupedItems data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public GroupedItems getData() {
			return data;
		}

		@Override
		public int getCount() {
			// Example: 7 items in group 0 give (7 + 2) / 3 = 3 rows, the last holding one item;
			// with no groups there are 0 rows.
			if (data == null || data.getGroupCount() == 0)
				return 0;
			// 行数 = 本组对象总数 / 每行个数，向上取整
			return (data.getItemCount(0) + columns - 1) / columns;
		}

		// 用于GridView的数据项有分组结构时，取得某一行的起始ItemIndex
		public int getRowStart(int position) {
			// Row 2 starts at item 6.
			return position * columns;
		}

		@Override
		public Object getItem(int position) {
			// Items are read through getData instead, so this always returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 所有行都取第0组的数据
		public int getGroupIndex(int position) {
			return 0;
		}

		/**
		 * Requests this class's data with dirtype 2; the callback receives the adapter and the
		 * given runnable.
		 */
		void fetchRemoteData(final Runnable callback) {
			String args = String.format("dirtype=%d&pageindex=0&pagesize=0&classid=%d",
					Integer.valueOf(2), Integer.valueOf(classId));
			new ServiceRequest("NewBzClass.aspx", "getclassdata",
					args).execute(new FenleiInfoCallback(ClassListAdapter.this, callback));
		}

		/**
		 * Each cached record is parsed and passed to setData, so the last non-null result is the
		 * one that stays shown. Returns true only if records exist and none parsed to null; an
		 * exception returns false and keeps any data already set.
		 */
		public boolean loadLocalData() {
			boolean isCompleted = false;
			Logger2.log("FenleidiangeTabActivity", "开始取本地数据结束 " + System.currentTimeMillis());
			ArrayList<?> cached = CacheImageUtil.readCachedRecords(
					StoragePaths.offlineDataDir, classId + "_changgefenleidiangeinfo.xml");
			Logger2.log("FenleidiangeTabActivity", "取出本地数据结束 " + (cached == null ? null : cached.size())
					+ "   time = " + System.currentTimeMillis());
			if (cached != null && cached.size() > 0) {
				boolean ok = true;
				try {
					for (int i = 0; i < cached.size(); i++) {
						BzClassInfoHandler parser = new XmlParser<BzClassInfoHandler>().parse(
								new BzClassInfoHandler(),
								(byte[]) cached.get(i));
						GroupedItems db = parser.getBzClassData();
						if (db != null) {
							adapter.setData(db);
						} else {
							ok = false;
						}
					}
					isCompleted = ok;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			return isCompleted;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccompanyTypeItemView v = null;
			if (convertView == null) {
				LayoutInflater vi = LayoutInflater
						.from(FenleidiangeTabActivity.this);
				v = (AccompanyTypeItemView) vi.inflate(R.layout.fenleidiange_listitem, parent, false);
			} else {
				v = (AccompanyTypeItemView) convertView;
			}

			if (getData() != null) {
				// A fresh listener is attached on every bind so recycled rows report their current
				// position.
				v.bindTypeItems(getData(), getGroupIndex(position),
						getRowStart(position));

				ItemClickListener clickListener = new ItemClickListener(
						position);
				v.getTypeImage(0).setOnClickListener(clickListener);
				v.getTypeImage(1).setOnClickListener(clickListener);
				v.getTypeImage(2).setOnClickListener(clickListener);
			}
			return v;
		}

		/**
		 * Maps a tapped tile back to its Track: the tile's column plus the row's start index
		 * within group 0.
		 */
		public class ItemClickListener implements OnClickListener {
			private int position;

			public ItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				int index = 0;
				// An unrecognised view id falls back to column 0. Example: the third tile of row 2
				// gives item 2 + 6 = 8.
				switch (v.getId()) {
				case R.id.fenlei_listitem_type1:
					index = 0;
					break;
				case R.id.fenlei_listitem_type2:
					index = 1;
					break;
				case R.id.fenlei_listitem_type3:
					index = 2;
					break;
				}
				Track entity = adapter.getData().getItem(
						adapter.getGroupIndex(position),
						index + adapter.getRowStart(position));
				if (entity != null) {
					Log.d("FenleidiangeTabActivity", "AccompanyClassEntity onClick "
							+ entity.getSongId());
					Intent intent;
					Bundle addtionalParms;
					// getDuration selects the screen to open: 2 opens this activity for a
					// sub-category, 1 an accompaniment list, 0 an artist search; other values do
					// nothing.
					switch (entity.getDuration()) {
					case 2:
						addtionalParms = new Bundle();
						addtionalParms.putInt("class_id", entity.getSongId());
						addtionalParms.putString("class_title", entity.getTitle());
						intent = new Intent(FenleidiangeTabActivity.this,
								FenleidiangeTabActivity.class);
						intent.putExtras(addtionalParms);
						// target and targetStr are carried into the nested category so deeper
						// levels keep the same picking target.
						intent.putExtra("target", target);
						intent.putExtra("targetStr", targetStr);
						startActivity(intent);
						break;
					case 1:
						addtionalParms = new Bundle();
						addtionalParms.putInt("class_id", entity.getSongId());
						int[] d = entity.getFrameSizes();
						// Banner width and height are sent only when getFrameSizes returns an
						// array; its first two entries are used.
						if (d != null) {
							addtionalParms.putInt("banner_img_w", d[0]);
							addtionalParms.putInt("banner_img_h", d[1]);
						}
						addtionalParms.putString("class_remark", entity.getArtist());
						addtionalParms.putString("class_remark_url",
								entity.getAlbum());
						addtionalParms.putString("class_title", entity.getTitle());
						addtionalParms.putInt("showstyle", entity.getPlays());
						final ImageSource s = entity.getPreview();
						if (s != null) {
							addtionalParms.putString("banner_img_url", s.toString());
						}
						intent = new Intent(FenleidiangeTabActivity.this,
								AccompanyListActivity.class);
						intent.putExtras(addtionalParms);
						intent.putExtra("target", target);
						intent.putExtra("targetStr", targetStr);
						startActivity(intent);
						break;
					case 0:
						addtionalParms = new Bundle();
						addtionalParms.putInt("class_id", entity.getSongId());
						addtionalParms.putString("class_name", entity.getTitle());
						addtionalParms.putString("query_args", entity.getLyricsUrl());
						addtionalParms.putString("query_args_value",
								entity.getLyricsPath());
						addtionalParms.putInt("ActivityStatus", 3);
						addtionalParms.putBoolean("for_box", forBox);
						intent = new Intent(FenleidiangeTabActivity.this,
								ArtistSearchActivity.class);
						intent.putExtras(addtionalParms);
						intent.putExtra("target", target);
						intent.putExtra("targetStr", targetStr);

						// make_mv comes from this activity's own intent. When it is true the
						// search is started for result 101, so onActivityResult can forward the
						// chosen song.
						boolean isMakeMv = getIntent().getBooleanExtra(
								"make_mv", false);
						intent.putExtra("make_mv",
								isMakeMv);
						if (isMakeMv) {
							startActivityForResult(intent,
									101);
						} else {
							startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
