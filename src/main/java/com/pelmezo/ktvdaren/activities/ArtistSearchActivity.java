/*
 * Shows singers grouped by a per-singer key, four to a row, with a letter bar that jumps to each
 * group, and swaps in a flat search-result list when the user searches. ArtistAdapter loads the
 * grouped singers when it is built and turns them into section records; sectionList shares those
 * records with the letter bar. showTab switches the list between ArtistAdapter (tab 0) and
 * SingerAdapter (tab 1), whose searchSingers queues a local query. A tap on a singer opens a song
 * screen chosen by forBox and the server type, or AccompanyListActivity. Analytics pause/resume
 * calls depend on window selection and on statsPending, which onBackPressed sets.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.PickingManager;
import com.pelmezo.ktvdaren.box.ThunderBoxArtistSongActivity;
import com.pelmezo.ktvdaren.box.ThunderBoxLKArtistSongActivity;
import com.pelmezo.ktvdaren.box.ThunderBoxMakeMVOrderSongAty;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.ArtistItemView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.MyLetterListView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SingerItemView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.database.SingerInfoHelper;
import com.pelmezo.ktvdarenlib.model.ContactInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.RecordItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ArtistSearchActivity extends BasicActivity {
	private InputMethodManager inputMethodManager;
	private ArtistAdapter artistAdapter;
	SingerAdapter singerAdapter;
	
	private ImageView clearButton;
	private boolean keyboardHidden;
	private PullToRefreshListView listView;
	private MyLetterListView letterBar;
	private TextView titleView;
	/**
	 * Allocated in onCreate; nothing in this class reads or writes it after that.
	 */
	private HashMap<String, Integer[]> sectionIndexes;
	private LoadingDataProgress loadingView;
	/**
	 * Section records of the grouped list. The ArtistAdapter constructor sets this, and
	 * LetterTouchListener reads it to map a letter to a row.
	 */
	ArrayList<RecordItem> sectionList;
	
	String searchText = "";
	Handler handler = new Handler();
	/**
	 * The SingerAdapter footer shows the "no singer" message only when this is false and there are
	 * no results; showTab(1) resets it to true.
	 */
	boolean searchFinished = true;
	
	private Bundle extras;
	private String className = "";
	private int activityStatus = 0;
	String queryArgs, queryArgsValue;
	/**
	 * Read only from the extras. When true, a tapped singer opens a box song screen instead of
	 * AccompanyListActivity.
	 */
	private boolean forBox;
	/**
	 * Only target 1 registers this activity with PickingManager. The value and targetStr are
	 * passed on to AccompanyListActivity.
	 */
	private int target = 0;
	private String targetStr = null;
	
	Runnable loader = new ArtistSearchRunnable(this); 
	
	/**
	 * initViews must run before the intent's target is read, because it reads the extras that the
	 * ArtistAdapter constructor uses as its query arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.artistsearch_activity);
		sectionIndexes = new HashMap<String, Integer[]>();
		initViews();
		
		Intent intent = getIntent();
		target = intent.getIntExtra("target", 0);
		if (target == 1) {
			targetStr = intent.getStringExtra("targetStr");
			PickingManager.pushActivity(this);
		}	
	}
	
	/**
	 * Set by onBackPressed. While it is set, the activity lifecycle reports pause/resume to
	 * MobclickAgent, and onWindowSelected stops reporting resume. onResume clears it after one
	 * report.
	 */
	private boolean statsPending = false;
	@Override
	protected void onResume() {
		super.onResume();
		if (statsPending) {
			Log.d("MobclickAgent", "歌星搜索onResume");
			MobclickAgent.onResume(this);
			statsPending = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (statsPending) {
			Log.d("MobclickAgent", "歌星搜索onPause");
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * Reports a resume when the window is selected, unless statsPending already routed reporting
	 * through onResume. Deselecting always reports a pause.
	 */
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		if (!statsPending) {
			Log.d("MobclickAgent", "歌星搜索onWindowsSelected");
			MobclickAgent.onResume(this);
		}
	};
	
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		Log.d("MobclickAgent", "歌星搜索onWindowsLostSelected");
		MobclickAgent.onPause(this);
	};
	
	
	@Override
	protected void onStackPush(int depth) {
		
	}
	@Override
	protected void onStackPop(int depth) {
		
	}
	@Override
	protected void onStackClear(int depth) {
		
	}
	
	/**
	 * Jumps the list to the first row of the group whose section key matches the touched letter.
	 */
	private class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onCancel() {
		}
		@Override
		public void onLetterChanged(String s, float screenHeight, float lastY) {
			Log.d("ArtistSearchTabActivityLOG","s = "+s);
			float density = ScreenUtil.getInstance(ArtistSearchActivity.this).getDensity();
			// The loop does not stop at the first match, so if two sections share a key the last
			// one decides the row.
			if (sectionList!=null) {
				for (int i = 0; i < sectionList.size(); i++) {
					if (sectionList.get(i).getInfo().equals(s)) {
						// "#" scrolls its row to the very top. Other letters leave a 45dp gap,
						// e.g. 90px at density 2, presumably so the row clears something drawn
						// over the list top.
						if(s.equals("#")){
							int position = sectionList.get(i).getType();
							listView.setSelection(position);
						}else{
							int position = sectionList.get(i).getType();
							listView.setSelectionFromTop(position, (int)(45*density));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the launch extras and wires up the views. Without extras every query argument becomes
	 * the empty string and forBox stays false.
	 */
	private void initViews() {
		extras = getIntent().getExtras();
		if (extras!=null) {
			activityStatus = extras.getInt("ActivityStatus");
			className = extras.getString("class_name");
			queryArgs = extras.getString("query_args");
			queryArgsValue = extras.getString("query_args_value");
			forBox = extras.getBoolean("for_box", false);
		}else {
			activityStatus = 0;
			className = "";
			queryArgs = "";
			queryArgsValue = "";
		}
		titleView = (TextView)findViewById(R.id.topbar_txt_title);
		
		// Only ActivityStatus 3 replaces the layout's title with the class_name extra.
		switch (activityStatus) {
		case 3:
			titleView.setText(className);
			break;
		default:
			break;
		}
		
		listView = (PullToRefreshListView)findViewById(R.id.artistsearch_listview);
		// Creating ArtistAdapter already loads the singers and fills sectionList, so queryArgs and
		// queryArgsValue must be set above this line.
		artistAdapter = new ArtistAdapter();
		listView.setAdapter(artistAdapter);
		listView.setSelection(0);
		
		SearchClickListener searchClickListener = new SearchClickListener();
		searchInput = (EditText) findViewById(R.id.artist_search_py);
		searchInput.setOnClickListener(searchClickListener);
		clearButton = (ImageView)findViewById(R.id.artist_search_clear);
		clearButton.setOnClickListener(searchClickListener);
		
		backButton = findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(searchClickListener);
		letterBar = (MyLetterListView)findViewById(R.id.artistsearch_letterbar);
		letterBar.setOnTouchingLetterChangedListener(new LetterTouchListener());
		searchInput.setSelection(0);
		
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The focus and text listeners get the activity itself; the search tab and searchSingers
		// are presumably driven from them.
		searchInput.setOnFocusChangeListener(new ArtistFocusChangeListener(this));
		searchInput.addTextChangedListener(new ArtistSearchTextWatcher(this));
		
		loadingView = (LoadingDataProgress)findViewById(R.id.artistsearch_loading);
		loadingView.setVisibility(View.INVISIBLE);	
		loadingView.postShowLoading("", 0);
	}
	
	
	/**
	 * Switches the list between the grouped view and the search results. Each branch swaps
	 * adapters only when the other one is installed, so repeated calls keep the current adapter
	 * and its data.
	 */
	public void showTab(int currentTab) {
		this.currentTab = currentTab;
		switch (currentTab) {
		case 0:
			Log.d("ArtistSearchTabActivityLOG","设置区域adapter");
			if (!(listView.getAdapter() instanceof ArtistAdapter)) {
				// Leaving search empties the old results so they do not flash up when tab 1 is
				// shown again. The letter bar comes back because it only applies to grouped rows.
				if (singerAdapter != null) {
					singerAdapter.clearSingers();
				}

				if (artistAdapter == null) {
					artistAdapter = new ArtistAdapter();
				}
				listView.setAdapter(artistAdapter);
				Log.d("ArtistSearchTabActivityLOG","设置好友adapter 1 ");
				Log.d("ArtistSearchTabActivityLOG","设置好友adapter 2 ");
				if (letterBar!=null) {
					letterBar.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1:
			Log.d("ArtistSearchTabActivityLOG","ADAPTER_SEARCH_LOCAL 1");
			if (!(listView.getAdapter() instanceof SingerAdapter)) {
				Log.d("ArtistSearchTabActivityLOG","ADAPTER_SEARCH_LOCAL 2");
				if (singerAdapter == null) {
					Log.d("ArtistSearchTabActivityLOG","ADAPTER_SEARCH_LOCAL 3");
					singerAdapter = new SingerAdapter();
				}
				listView.setAdapter(singerAdapter);
				// A freshly installed result list starts as "finished", which keeps the no-result
				// footer hidden until a search changes the flag.
				searchFinished = true;
			}
			if (letterBar!=null) {
				letterBar.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Request code 101 comes only from the make_mv path of the singer click handlers. The chosen
	 * make_mv_song extra is passed back to this activity's caller, and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 101
				&& resultCode == RESULT_OK) {
			Intent intent = new Intent(ArtistSearchActivity.this, ThunderBoxMakeMVOrderSongAty.class);
			intent.putExtra("make_mv_song", data.getSerializableExtra("make_mv_song"));
			setResult(RESULT_OK, intent);
			finish();
		}

	}
	
	private int currentTab = 0;
	private View backButton;
	
	EditText searchInput;
	/**
	 * Handles the back button, taps on the search field and the clear icon, all sharing one
	 * listener set in initViews.
	 */
	public class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				onBackPressed();
				break;
			case R.id.artist_search_py:
				Logger2.log("ArtistSearchTabActivityLOG", "搜索!");
				if (inputMethodManager != null && searchInput != null) {
					
					Logger2.log("ArtistSearchTabActivityLOG", "点击检索框拼音窗口选中，焦点获取");
					// dispatchTouchEvent makes the field unfocusable whenever it hides the
					// keyboard, so a tap must make it focusable again before focus and the
					// keyboard can return.
					searchInput.setFocusable(true);
					searchInput.requestFocus();
					searchInput.requestFocusFromTouch();
					inputMethodManager.showSoftInput(searchInput, 0);
				}					
				
				// Writing the same text back and selecting its length leaves the cursor at the end
				// of what was typed.
				searchText = searchInput.getText().toString();
				searchInput.setText(searchText);
				searchInput.setSelection(searchText.length());
				
				break;
			case R.id.artist_search_clear:
				
				// Clearing the text returns to the grouped singer list (tab 0).
				searchText = "";
				searchInput.setText(searchText);
				searchInput.setSelection(searchText.length());
				showTab(0);
				break;
			default:
				break;
			}
		}
	}
	

	
	/**
	 * Any touch below the top bar first tries to hide the keyboard. Touches on the top bar itself,
	 * such as the back button, are always passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		
		float endY = ev.getY();
		final int topBarBottom = findViewById(R.id.topbar).getBottom();
		if (endY > topBarBottom) {
			keyboardHidden = false;
			if (inputMethodManager != null) {
				// hideSoftInputFromWindow returns true only when a keyboard was actually hidden,
				// so only a touch that closes the keyboard is consumed.
				keyboardHidden = inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				searchInput.setFocusable(false);
			}
			
			// 收起软键盘的这次触摸不再向下分发
			consumed = keyboardHidden;
		}
		
		
		if (!consumed) {
			consumed = super.dispatchTouchEvent(ev);
		}
		
		return consumed;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		Logger2.log("ArtistSearchTabActivityLOG","finish");
		// Hides the keyboard before the window goes away so it does not stay open over the next
		// screen.
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
	}
	
	@Override
	public void clearSelection() {
		super.clearSelection();
		
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}
	
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}
	/**
	 * Marks analytics to follow the activity lifecycle from now on, and removes this activity from
	 * PickingManager only if it is the top entry there, matching the push done in onCreate for
	 * target 1.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		statsPending = true;
		
		if (this == PickingManager.peekActivity()) {
			PickingManager.popActivity();
		}
	}
	
	/**
	 * Flat list of search results plus one trailing footer row. The footer shows a "no singer"
	 * message when a search gave nothing.
	 */
	public class SingerAdapter extends BaseAdapter {
		final ArtistSearchActivity outer = ArtistSearchActivity.this;
		ArrayList<ContactInfo> singers;
		int offset = 0;
		
		public SingerAdapter () {
			if (singers == null) {
				singers = new ArrayList<ContactInfo>();
			}
			else {
				singers.clear();
			}
		}

		/**
		 * Type 0 is a singer row; type 1 is the footer. Example: with 3 singers getCount is 4,
		 * positions 0–2 are singers and position 3 is the footer.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position >= 0 && position < getSingerCount()) {
				return 0;
			} else {
				return 1;
			}
		}

		public int getSingerCount() {
			return singers == null ? 0 : singers.size();
		}
		
		@Override
		public int getCount() {
			return getSingerCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position >= 0 && position < getSingerCount() && singers != null ? singers.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends results and refreshes the list, returning the new total. A null batch changes
		 * nothing and returns the current size without a refresh.
		 */
		public int addSingers(ArrayList<ContactInfo> singers) {
			if (this.singers == null) {
				this.singers = new ArrayList<ContactInfo>();
			}
			if (singers == null) {
				return this.singers.size();
			}
			for (int i = 0; i < singers.size(); i++) {
				this.singers.add(singers.get(i));
			}
			notifyDataSetChanged();
			
			return this.singers.size();
		}
		
		public void clearSingers() {
			if (singers != null) {
				singers.clear();
			} else {
				singers = new ArrayList<ContactInfo>();
			}
		}
		
		/**
		 * Blank or null keys are ignored. Otherwise it builds one command string for the local
		 * loader: the trimmed key, then queryArgs with spaces turned into [NULL], then
		 * queryArgsValue with spaces removed. Example: key " zh " with both arguments null gives
		 * "SearchStr:zh Condition: SingerType:".
		 */
		public void searchSingers(String key) {
			if (key == null || key!=null && "".equals(key.trim())) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("SearchStr:").append(key.trim());
			sb.append(" Condition:").append(queryArgs == null ? ""
					: queryArgs.replace(" ", "[NULL]")); // 条件中的空格用[NULL]标记替换
			sb.append(" SingerType:")
					.append(queryArgsValue == null ? ""
							: queryArgsValue.replace(" ", ""));
			// The query runs through LocalDataLoader under the
			// "LocalService_SearchSingerInfo_Types" name, and its results go to
			// ArtistSearchResultCallback, which is given this adapter.
			new LocalDataLoader<ContactInfo>(ArtistSearchActivity.this, "LocalService_SearchSingerInfo_Types", sb.toString())
			.execute(new ArtistSearchResultCallback(this));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case 0:
				SingerItemView itemView = null;
				// With two view types, a recycled view may be either kind, so the type is checked
				// before the view is reused.
				if (convertView == null || !(convertView instanceof SingerItemView)) {
					Log.d("ArtistSearchTabActivityLOG","convertView == null");
					itemView = (SingerItemView)LayoutInflater.from(ArtistSearchActivity.this).inflate(
							R.layout.gexing_listitem, parent, false);
					convertView = itemView;
				} else {
					Log.d("ArtistSearchTabActivityLOG","convertView != null");
					itemView = (SingerItemView)convertView;
				}
				ContactInfo appInfo = (ContactInfo) getItem(position);
				if (appInfo != null) {
					Log.d("ArtistSearchTabActivityLOG","appInfo != null");
				}else {
					Log.d("ArtistSearchTabActivityLOG","appInfo == null");
				}
				
				itemView.setItem(appInfo);
			
				itemView.setOnClickListener(new SingerClickListener(position));
					
				break;
			case 1:
				LinearLayout noDataView = null;
				if (convertView == null || !(convertView instanceof LinearLayout)) {
					noDataView = (LinearLayout)LayoutInflater.from(ArtistSearchActivity.this).inflate(
							R.layout.areasearch_nodata, parent, false);
					convertView = noDataView;
				} else {
					noDataView = (LinearLayout) convertView;
				}
				TextView resultTextView = (TextView) noDataView.findViewById(R.id.areasearch_nodata_text);
				// The footer row stays in the list even when hidden; only its visibility changes.
				if(getSingerCount() == 0 && !searchFinished) {
					resultTextView.setText("没有您要找的歌星");
					noDataView.setVisibility(View.VISIBLE);
				}else {
					noDataView.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			return convertView;
		}
		
		/**
		 * Opens the songs of the singer at the given result position.
		 */
		public class SingerClickListener implements View.OnClickListener {
			
			private int position;
			
			public SingerClickListener(int position) {
				super();
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.gexing_listitem:
					Logger2.log("ArtistSearchTabActivityLOG", "点击歌星");
					ContactInfo artist = (ContactInfo) singerAdapter.getItem(position);
					if (artist != null) {
						// Box mode picks a screen by server type: standalone uses the LK song
						// screen, HTTP uses the other one, and any other type does nothing. The
						// break below leaves the outer switch, so box mode never reaches
						// AccompanyListActivity.
						if (forBox) {
							ServiceBridge.ServerType type = ServiceBridge.getInstance(KtvDarenApplication.application).getServerType();
							switch (type) {
							case STB_STANDALONE:
								Intent intent = new Intent(ArtistSearchActivity.this, ThunderBoxLKArtistSongActivity.class);
								intent.putExtra("artist_id", artist.getKind());
								intent.putExtra("artist_name", artist.getName());
								startActivity(intent);
								break;
							case HTTP_SERVER:
								Intent artistSongIntent = new Intent(ArtistSearchActivity.this, ThunderBoxArtistSongActivity.class);
								artistSongIntent.putExtra("artist_id", artist.getKind());
								artistSongIntent.putExtra("artist_name", artist.getName());
								
								boolean makeMv = getIntent().getBooleanExtra("make_mv", false);
								artistSongIntent.putExtra("make_mv", makeMv);
								// In make_mv mode the song screen is started for result 101, which
								// onActivityResult forwards and closes on.
								if (makeMv) {
									startActivityForResult(artistSongIntent, 101);
								}
								else {
									startActivity(artistSongIntent);
								}
								break;
							default:
								break;
							}
							
							break;
						}
						
						// Outside box mode the accompaniment list is opened with ActivityStatus 1
						// and list_type 1, the singer's name, getKind as its id, and this screen's
						// target values.
						Bundle bundles = new Bundle();
						bundles.putInt("ActivityStatus",
								1);
						bundles.putInt("list_type",
								1);
						bundles.putString("artist_name", artist.getName());
						bundles.putInt("artist_id", artist.getKind());
						bundles.putInt("target", target);
						bundles.putString("targetStr", targetStr);
						Intent intent = new Intent(ArtistSearchActivity.this, AccompanyListActivity.class);
						intent.putExtras(bundles);
						startActivity(intent);
						
					}
					
					break;
				default:
					break;
				}
			}
		}
	}
	
	// 按首字母分组、每行显示四个歌星的Adapter
	public class ArtistAdapter extends BaseAdapter {
		final ArtistSearchActivity outer = ArtistSearchActivity.this;

		Runnable listRunnable = new ArtistDataLoadTask(this);
		ArrayList<ContactInfo> singers;
		ArrayList<RecordItem> sections;
		
		/**
		 * The singers field is still null when this body starts, so the clear branch does not run.
		 * The first load asks SingerInfoHelper.getSingersPage with arguments 0 and 200, and a null
		 * result becomes an empty list.
		 */
		public ArtistAdapter() {
			if (singers != null) {
				singers.clear();
				singers = null;
			}
			
			Log.d("ArtistSearchTabActivityLOG","tiaojian="+queryArgs+"  tiaojianVal = "+queryArgsValue);
			singers = SingerInfoHelper.getSingersPage(ArtistSearchActivity.this, queryArgs, queryArgsValue, 0, 200);
			if (singers == null){
				singers = new ArrayList<ContactInfo>();
			}
			
			sections = buildSections(singers);
			
			// The letter bar works from the same section records as this adapter. The thread then
			// runs ArtistDataLoadTask for this adapter.
			sectionList = sections;
			new Thread(listRunnable).start();
			
		}
		
		
		/**
		 * Walks the list, which must be grouped by getWebsite, and emits one record per run of
		 * equal keys. info is the key, status the run length, level the index in singers of the
		 * first member, and type the first list row of the group. Returns null for an empty list.
		 */
		ArrayList<RecordItem> buildSections(ArrayList<ContactInfo> list) {
			if (list == null || list.size() == 0) {
				return null;
			}
			
			String currentKey = list.get(0).getWebsite();
			ArrayList<RecordItem> sections = new ArrayList<RecordItem>();
			RecordItem item;
			int level = 0;
			int type = 0;
			int count = 0;
			for (int i = 0; i < list.size(); i++) {
				
				String key = list.get(i).getWebsite();
				
				// Example: keys A,A,A,A,A,B,B. At index 5 the A record is closed as status 5,
				// level 0, type 0, and type advances by (5+3)/4 = 2. The final record is B with
				// status 2, level 5, type 2, giving 3 rows in all.
				if (!key.equals(currentKey)) {
					item = new RecordItem();
					item.setInfo(currentKey);
					item.setStatus(count);
					item.setLevel(level);					
					item.setType(type);
                    
					// (count+3)/4 is the row count of a group of count singers rounded up to whole
					// rows of four; e.g. 5 singers need 2 rows.
					type += (count + 3) / 4;
					
					sections.add(item);
					level += count;
					count = 1;
					currentKey = key;
				} else {
					count++;
				}
			
			}
			
			// The last run never meets a different key inside the loop, so it is closed here.
			item = new RecordItem();
			item.setInfo(currentKey);
			item.setStatus(count == 0 ? 1 : count);
			item.setLevel(level);
			item.setType(type);
			
			type += (count + 3) / 4;
			sections.add(item);
			
			return sections;
			
		}
		
		/**
		 * Returns the up-to-four singers shown on a list row. It finds the section whose rows
		 * contain position, then reads singers from level + 4 × (row within section). It returns
		 * an empty list when no section covers the row.
		 */
		private ArrayList<ContactInfo> getRowItems (int position) {
			ArrayList<ContactInfo> songs = new ArrayList<ContactInfo> ();
			if(sections==null){
				
			}else{
				for (int i = 0; i < sections.size(); i++) {
					if (i < sections.size() - 1) {
						if (position >= sections.get(i).getType() && position < sections.get(i + 1).getType()) {
							int lev = sections.get(i).getLevel();
							int count = position - sections.get(i).getType() + 1;
							
							// A section's last row may be partial. Example: section A (status 5,
							// level 0, type 0), row 1: count is 2, 8 > 5, so only 5 − 4 = 1 singer
							// is taken, index 4.
							if (count * 4 > sections.get(i).getStatus()) {
								for (int j = 0; j < sections.get(i).getStatus() - (position - sections.get(i).getType()) * 4; j++) {
									songs.add(singers.get((position - sections.get(i).getType()) * 4 +(lev +j)));
								}
							} else {
								for (int j = 0; j < 4; j++) {
									songs.add(singers.get((position - sections.get(i).getType()) * 4 + (lev + j)));
								}
							}
							break;
						}
					} else if (i == sections.size() - 1) {
						Log.d("ArtistSearchTabActivityLOG","singerslist last one");
						if (position >= sections.get(i).getType()) {
							int cnt = (sections.get(i).getStatus() + 3) / 4;
							if (position < sections.get(i).getType()  + cnt) {
								final int lev = sections.get(i).getLevel();
								int count = position - sections.get(i).getType() + 1;
								if (count * 4 > sections.get(i).getStatus()) {
									Log.d("ArtistSearchTabActivityLOG","singerslist last one1 count="+sections.get(i).getStatus()+"position="+position+"startposition="+sections.get(i).getType());
									for (int j = 0; j < sections.get(i).getStatus() - (position - sections.get(i).getType()) * 4; j++) {
										Log.d("ArtistSearchTabActivityLOG","singerslist last one2 index="+lev+"position="+position+"startposition="+sections.get(i).getType());
										if ((position - sections.get(i).getType()) * 4 + (lev +j) < singers.size()) {
											Log.d("ArtistSearchTabActivityLOG","singerslist 3"+singers.get((position - sections.get(i).getType()) * 4 +(lev +j)).getName()+"position="+position+"index="+((position - sections.get(i).getType()) * 4 +(lev +j)));
											songs.add(singers.get((position - sections.get(i).getType()) * 4 +(lev+j)));
										}
										
									}
								} else {
									for (int j = 0; j < 4; j++) {
										Log.d("ArtistSearchTabActivityLOG","singerslist last one3 index="+lev+"position="+position+"startposition="+sections.get(i).getType()+"listsize="+singers.size());
										
										if ((position - sections.get(i).getType()) * 4 + (lev + j) < singers.size()) {
											Log.d("ArtistSearchTabActivityLOG","singerslist 4"+singers.get((position - sections.get(i).getType()) * 4 +(lev +j)).getName()+"position="+position+"index="+((position - sections.get(i).getType()) * 4 +(lev +j)));
											songs.add(singers.get((position - sections.get(i).getType()) * 4 +(lev+j)));
										}
										
									}
								}
								break;
							}
						}
						break;
					}
				}
			}
			return songs;
		}
		

		/**
		 * Loads and groups the singers on demand if the constructor left them unset. The row count
		 * is the last section's first row plus its own row count, e.g. 2 + (2+3)/4 = 3 for the
		 * example in buildSections.
		 */
		@Override
		public int getCount() {
			if(singers == null) {
				
				singers = SingerInfoHelper.getSingers(ArtistSearchActivity.this, queryArgs, queryArgsValue);
				
			}
			
			if (sections == null) {
				sections = buildSections(singers);
			}
			
			int count = 0;
			if (sections == null) {
				count = 0;
			} else {
				int level = (sections.get(sections.size() - 1).getStatus() + 3) / 4;
				count = sections.get(sections.size() - 1).getType() + level;
			}
			return count;
		}

		/**
		 * Returns the row's singer list, not a single singer. The position is compared with the
		 * number of singers, not with getCount.
		 */
		@Override
		public Object getItem(int position) {
			Object result = null;
			if (singers == null) {
				singers = SingerInfoHelper.getSingers(ArtistSearchActivity.this, queryArgs, queryArgsValue);
			}
			if (singers != null && position >=0 && position < singers.size()) {
				result = getRowItems(position);
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		/**
		 * Opens the songs of one tapped singer image. The routing is the same as
		 * SingerClickListener: box screens by server type, otherwise AccompanyListActivity.
		 */
		public class ArtistClickListener implements View.OnClickListener {
			private ContactInfo artist;
			
			public ArtistClickListener(ContactInfo artist) {
				super();
				this.artist = artist;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.artist_listitem_image1:
				case R.id.artist_listitem_image2:
				case R.id.artist_listitem_image3:
				case R.id.artist_listitem_image4:
					if (forBox) {
						ServiceBridge.ServerType type = ServiceBridge.getInstance(KtvDarenApplication.application).getServerType();
						switch (type) {
						case STB_STANDALONE:
							Intent intent = new Intent(ArtistSearchActivity.this, ThunderBoxLKArtistSongActivity.class);
							intent.putExtra("artist_id", artist.getKind());
							intent.putExtra("artist_name", artist.getName());
							startActivity(intent);
							break;
						case HTTP_SERVER:
							Intent artistSongIntent = new Intent(ArtistSearchActivity.this, ThunderBoxArtistSongActivity.class);
							artistSongIntent.putExtra("artist_id", artist.getKind());
							artistSongIntent.putExtra("artist_name", artist.getName());
							
							boolean makeMv = getIntent().getBooleanExtra("make_mv", false);
							artistSongIntent.putExtra("make_mv", makeMv);
							if (makeMv) {
								startActivityForResult(artistSongIntent, 101);
							}
							else {
								startActivity(artistSongIntent);
							}
							break;
						default:
							break;
						}
						break;
					}
					
					Bundle bundles = new Bundle();
					bundles.putInt("ActivityStatus",
							1);
					bundles.putInt("list_type",
							1);
					bundles.putString("artist_name", artist.getName());
					bundles.putInt("artist_id", artist.getKind());
					bundles.putInt("target", target);
					bundles.putString("targetStr", targetStr);
					Intent intent = new Intent(ArtistSearchActivity.this, AccompanyListActivity.class);
					intent.putExtras(bundles);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
		
		
		/**
		 * Rows are only requested when getCount is positive, which needs sections to be non-null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArtistItemView itemView = null;
			if (convertView == null) {
				itemView = (ArtistItemView)LayoutInflater.from(
						ArtistSearchActivity.this).inflate(R.layout.artistsearch_listitem,
						parent, false);
			} else {
				itemView = (ArtistItemView) convertView;
			}

			boolean lineView = false;
			// A row that starts a section is flagged so the item view can draw it as the group's
			// first line.
			for (int i = 0; i < sections.size(); i++) {
				if (position == sections.get(i).getType()) {
					lineView = true;
				}
			}
			ArrayList<ContactInfo> statusList = getRowItems(position);
			itemView.bind(statusList,lineView,position);
			
			// Only images that have a singer get a click listener. On a partial last row the
			// remaining slots keep whatever listener a recycled view already had.
			for (int i = 0; i < 4; i++) {
				if (i < statusList.size()) {
					itemView.getAlbumImageView(i).setOnClickListener(new ArtistClickListener(statusList.get(i)));
				}
			}
			
			return itemView;
		}
	}
}
