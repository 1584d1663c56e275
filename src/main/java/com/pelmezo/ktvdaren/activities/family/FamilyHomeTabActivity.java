/*
 * Builds the home tab of a family screen: a pull-to-refresh list with five fixed rows (managers,
 * introduction, music albums, members, photos) backed by FamilyHomeAdapter. The family arguments
 * come from the intent extras that putFamilyArgs writes. onCreate then wires the list and starts
 * two background tasks that fetch the family's music albums and photo albums by family id.
 * Introduction and member data arrive separately through updateFamilyInfo, which fills the adapter
 * and redraws it. While this tab is the group's current child, its scroll offsets go to
 * FamilyActivityGroup, and setTopMargin lets the group set how far the list sits from the top.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.family.FamilyHomeAlbumItemView;
import com.pelmezo.ktvdaren.model.family.FamilyHomeInfoItemView;
import com.pelmezo.ktvdaren.model.family.FamilyHomeManagerItemView;
import com.pelmezo.ktvdaren.model.family.FamilyHomeMemberItemView;
import com.pelmezo.ktvdaren.model.family.FamilyHomePhotoItemView;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;

public class FamilyHomeTabActivity extends BasicActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		FamilyActivityGroup.TopMarginAware {

	/**
	 * These are defaults, used only when the intent carries no extras. When extras exist both
	 * values are replaced, and Bundle.getString yields null for a missing key.
	 */
	private String familyId = "TYundLFgzpQE";
	private String familyName = "贵族家族";
	/**
	 * Family session id. loadArguments falls back to -1 when the extra is absent, and
	 * updateFamilyInfo overwrites it on every call.
	 */
	private int sessionId;

	/**
	 * The caller's role in the family, passed on to the album and member rows. It stays null
	 * unless a MemberRole arrives through the extras or through updateFamilyInfo.
	 */
	private FamilyAlbumAty.MemberRole familyLevel;

	private Bundle extras;

	/**
	 * Pixel height reserved above the list. It is computed in initViews and handed to the list.
	 */
	private int topHeadHeight;

	private int bottomFootHeight;

	private FrameLayout container;

	private TextView noSdcardText;
	private TextView noDataText;

	PullToRefreshListView listView;
	FamilyHomeAdapter adapter;

	final int tabIdHome = 1;
	final int tabIdIM = 2;
	final int tabIdAlbum = 3;

	final int tabIdMusic = 1;
	final int tabIdPhoto = 2;
	final int tabIdMember = 3;

	/**
	 * Writes the four keys that loadArguments reads back. The key strings in both methods must
	 * stay identical, or the tab silently keeps its defaults.
	 */
	public static void putFamilyArgs(Bundle bundle, String familyId,
			String familyName, Serializable familyLevel, int sessionId) {
		bundle.putString("familyId", familyId);
		bundle.putString("familyName", familyName);
		bundle.putSerializable("familyLevel", familyLevel);
		bundle.putInt("familySessionId", sessionId);
	}

	private void loadArguments() {
		extras = getIntent().getExtras();
		if (extras != null) {
			familyId = extras.getString("familyId");
			familyName = extras.getString("familyName");
			sessionId = extras.getInt("familySessionId", -1);
			Log.d("FamilyHomeTabActivityLog", "getSessionInfo = " + familyId + "  mFamilyName = "+familyName);
			// The role is taken only if it is a MemberRole. A missing key or any other
			// serializable type leaves familyLevel as it was.
			Serializable serializable = extras.getSerializable("familyLevel");
			if (serializable != null
					&& serializable instanceof FamilyAlbumAty.MemberRole)
				familyLevel = (FamilyAlbumAty.MemberRole) serializable;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_home_activity);
		// Arguments must be loaded before initViews, because initViews starts the network tasks
		// with familyId. setContentView must come first as well, since initViews looks up views in
		// that layout.
		loadArguments();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		// Scales 324 by the screen density relative to 1.5. At density 1.5 the result is 324 px,
		// and at density 3.0 it is 648 px.
		topHeadHeight = (int) (324 * (getResources().getDisplayMetrics().density / 1.5f));
		bottomFootHeight = ScreenUtil2.getBottomBarHeight(this);
		container = (FrameLayout) findViewById(R.id.family_home_container);
		container.setBackgroundResource(R.drawable.new_set_bg);
		noSdcardText = (TextView) findViewById(R.id.family_home_no_sdcard);
		// The no-data text is looked up inside the container, so it is hidden together with the
		// list when showNoSdcard hides the container.
		noDataText = (TextView) container.findViewById(R.id.family_home_no_data);
		
		listView = (PullToRefreshListView) container
				.findViewById(R.id.family_home_listview);
		listView.setTopHeadHeight(topHeadHeight);
		listView.setBottomFooterHeight(bottomFootHeight);

		// The adapter is created before loadMusicAndPhotos runs below, so it already exists when
		// the fetched lists are delivered.
		adapter = new FamilyHomeAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new HomeTabItemClickListener(this));
		listView.setCallbacks(new HomeTabRefreshListener(this));
		loadMusicAndPhotos();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops, and only if this tab is the group's current child.
		// Events from tabs that are not in front never make the group realign its subpage margins.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (getParentGroup() != null
					&& getParentGroup() instanceof FamilyActivityGroup
					&& this.getActivityId() == ((FamilyActivityGroup) getParentGroup())
							.getCurrentChildId()) {
				Log.d("FamilyHomeTabActivityLog", "SCROLL_STATE_IDLE  id = "
						+ getActivityId());
				((FamilyActivityGroup) getParentGroup()).refreshSubpageMargins();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View firstVisibleChild = view.getChildAt(0);

		Log.d("FamilyHomeTabActivityLog", "onScroll activityid = "
				+ getActivityId());
		// An empty list has no child at index 0, so no offset is reported at all.
		if (firstVisibleChild != null) {

			// While row 0 is still partly on screen, the group receives that child's bottom edge.
			// For example, it gets 120 when the row's bottom sits 120 px below the list top. Once
			// row 0 has scrolled off, the group receives 0.
			if (firstVisibleItem == 0) {

				int headerTop = view.getChildAt(0).getBottom();
				if (getParentGroup() != null
						&& getParentGroup() instanceof FamilyActivityGroup
						&& this.getActivityId() == ((FamilyActivityGroup) getParentGroup())
								.getCurrentChildId()) {
					Log.d("FamilyHomeTabActivityLog", "onScroll 0 y = "
							+ headerTop + "   activityid = " + getActivityId());
					((FamilyActivityGroup) getParentGroup())
							.onScrollChanged(headerTop);
				}
			} else {
				if (getParentGroup() != null
						&& getParentGroup() instanceof FamilyActivityGroup
						&& this.getActivityId() == ((FamilyActivityGroup) getParentGroup())
								.getCurrentChildId()) {
					Log.d("FamilyHomeTabActivityLog", "onScroll 1 y = "
							+ 0 + "   activityid = " + getActivityId());
					((FamilyActivityGroup) getParentGroup())
							.onScrollChanged(0);
				}
			}
		}
	}

	private void showContent() {
		this.noSdcardText.setVisibility(View.INVISIBLE);
		container.setVisibility(View.VISIBLE);
	}

	private void showNoSdcard() {
		this.noSdcardText.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();

		// Checked on every selection rather than once in onCreate. A change in storage state while
		// the tab was inactive is picked up the next time it is shown.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
			showNoSdcard();
            return;
        }

		showContent();
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
	}

	@Override
	protected void onStackPush(int index) {
		// no need to process
	}

	@Override
	protected void onStackPop(int index) {
		// no need to process
	}

	@Override
	protected void onStackClear(int index) {
		// no need to process
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the singleton's recording list from any ListView before this activity's list is
		// dropped.
		RecordingsManager.getInstance().getRecordingList().setContextFromView((ListView) null);
		if (listView != null) {
			// The adapter holds this activity as its context. Clearing it from the list, and
			// clearing the field, lets both be released with the activity.
			listView.setAdapter(null);
			listView = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		// notifySelectionChanged hands the whole window view tree to
		// BitmapViewHelper.recycleViewTree, and clearSelection passes the same decor view to
		// restoreViewTree. The two calls work as a pair on that tree.
		View root = this.getWindow().getDecorView();
		BitmapViewHelper.recycleViewTree(root);
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		View root = this.getWindow().getDecorView();
		BitmapViewHelper.restoreViewTree(root);
	}

	/**
	 * Background request for the family's music albums. It fetches the getmusicforfamilyju
	 * operation of FamilyService for familyId, parses the XML reply with FamilyMusicHandler, and
	 * posts the album list to the owning queue under result code 2.
	 */
	class FamilyMusicTask extends ApiTask {
		private String familyId;

		public FamilyMusicTask(int param, String familyId) {
			super(param);
			this.familyId = familyId;
		}

		@Override
		public int execute(HttpClient httpClient,
				HashMap<String, Object> conditions,
				Object... params) throws Exception {
			String urlString = ServerUrls.serviceV2Url
					+ "FamilyService.aspx?op=getmusicforfamilyju&famid="
					+ familyId;
			byte[] json_string = get(urlString);
			// A null response posts nothing, and execute still returns 2.
			if (json_string != null) {
				XmlParser<com.pelmezo.ktvdarenlib.XMLHandler.FamilyMusicHandler> parser = new XmlParser<com.pelmezo.ktvdarenlib.XMLHandler.FamilyMusicHandler>();
				com.pelmezo.ktvdarenlib.XMLHandler.FamilyMusicHandler handler = parser
						.parse(new com.pelmezo.ktvdarenlib.XMLHandler.FamilyMusicHandler(), json_string);
				ArrayList<FamilyAlbumEntity> albums = ((com.pelmezo.ktvdarenlib.XMLHandler.FamilyMusicHandler) handler)
						.getAlbums();
				// Posting is skipped when the task has no queue.
				if (getQueue() != null)
					getQueue().sendSerializableResult(2, albums);
			}

			return 2;
		}
	}

	/**
	 * Background request for the family's photo albums. It fetches getphotoforfamilyju for
	 * familyId, parses the reply with FamilyPhotoHandler, and posts the list to the queue under
	 * result code 3.
	 */
	class FamilyPhotosTask extends ApiTask {
		private String familyId;

		public FamilyPhotosTask(int what, String familyId) {
			super(what);
			this.familyId = familyId;
		}

		@Override
		public int execute(HttpClient httpClient,
				HashMap<String, Object> conditions, Object... params)
				throws Exception {

			String url = ServerUrls.serviceV2Url + "FamilyService.aspx?op=getphotoforfamilyju&famid="
					+ familyId;
			byte[] json_string = get(url);

			if (json_string != null) {
				XmlParser<com.pelmezo.ktvdarenlib.XMLHandler.FamilyPhotoHandler> parser = new XmlParser<com.pelmezo.ktvdarenlib.XMLHandler.FamilyPhotoHandler>();
				com.pelmezo.ktvdarenlib.XMLHandler.FamilyPhotoHandler handler = parser.parse(
						new com.pelmezo.ktvdarenlib.XMLHandler.FamilyPhotoHandler(), json_string);
				ArrayList<UserPhotoAlbumEntity> albums = ((com.pelmezo.ktvdarenlib.XMLHandler.FamilyPhotoHandler) handler)
						.getAlbums();
				if (getQueue() != null)
					getQueue().sendSerializableResult(3, albums);
			}
			return 2;
		}

	}

	/**
	 * Queues both tasks on a new FamilyHomeHandler and starts its worker. The constructor values 2
	 * and 3 match the codes under which each task posts its list. Each call creates a separate
	 * queue, and that queue is returned to the caller.
	 */
	public NetworkTask<ApiTask> loadMusicAndPhotos() {

		NetworkTask<ApiTask> queue = new FamilyHomeHandler(this);
		queue.addItem(new FamilyMusicTask(2, familyId));
		queue.addItem(new FamilyPhotosTask(3, familyId));

		queue.createWorker();
		return queue;
	}

	/**
	 * Adapter with exactly five rows, where each position has its own view type and its own data
	 * field. Data is pushed in through the setters, and updateFamilyInfo calls
	 * notifyDataSetChanged so the rows rebind.
	 */
	public class FamilyHomeAdapter extends BaseAdapter {

		private Context context;

		@Override
		public int getItemViewType(int position) {
			// Maps position to type: 0 becomes 1 (manager), 1 becomes 2 (introduction), 2 becomes
			// 3 (music albums), 3 becomes 5 (members) and 4 becomes 4 (photos). Any other position
			// gets 0.
			int type = 0;
			switch (position) {
			case 0:
				type = 1;// FamilyHomeManagerItemView
				break;
			case 1:
				type = 2;// FamilyHomeInfoItemView
				break;
			case 2:
				type = 3;// FamilyHomeAlbumItemView
				break;
			case 3:
				type = 5;// FamilyHomeMemberItemView
				break;
			case 4:
				type = 4;// FamilyHomePhotoItemView
				break;
			default:
				break;
			}
			return type;
		}

		/**
		 * ListView requires every value from getItemViewType to be below this count. Six covers
		 * the values 0 through 5 returned above.
		 */
		private int viewTypeCount = 6;

		@Override
		public int getViewTypeCount() {
			return viewTypeCount;
		}

		// manager
		private UserSummary manager;
		// deputy manager
		private List<UserSummary> managers;
		// members
		private List<UserSummary> members;
		// photos
		private ArrayList<UserPhotoAlbumEntity> photos;
		// music albums
		private ArrayList<FamilyAlbumEntity> albums;
		private String introduce;

		public void setIntroduce(String introduce) {
			this.introduce = introduce;
		}

		public void setManager(UserSummary manager) {
			this.manager = manager;
		}

		public void setManagers(List<UserSummary> managers) {
			this.managers = managers;
		}

		public void setMembers(List<UserSummary> members) {
			this.members = members;
		}

		public void setPhotos(ArrayList<UserPhotoAlbumEntity> photos) {
			this.photos = photos;
		}

		public void setAlbums(ArrayList<FamilyAlbumEntity> albums) {
			this.albums = albums;
		}

		public FamilyHomeAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {
			// Always five rows, even before any data has arrived. Until then, the rows bind null
			// or empty data.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			switch (position) {
			case 0:
				// Builds a fresh list on every call: the manager first, then each non-null deputy
				// in order. With neither set, it returns an empty ArrayList rather than null.
				List<UserSummary> list = new ArrayList<UserSummary>();
				if (manager != null)
					// add manager summary
					list.add(manager);
				if (managers != null && managers.size() > 0) {
					// add deputy manager summary
					for (int i = 0; i < managers.size(); i++) {
						if (managers.get(i) != null)
							list.add(managers.get(i));
					}
				}
				object = list;
				break;
			case 1:
				object = introduce;
				break;
			case 2:
				object = albums;
				break;
			case 3:
				object = members;
				break;
			case 4:
				object = photos;
				break;
			default:
				break;
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convertedView = null;
			int type = getItemViewType(position);
			switch (type) {
			case 1:// manager
				FamilyHomeManagerItemView managerItemView;
				if (convertView == null
						&& !(convertView instanceof FamilyHomeManagerItemView)) {
					managerItemView = (FamilyHomeManagerItemView) LayoutInflater
							.from(this.context).inflate(
									R.layout.family_home_manager_item, null);
					convertedView = managerItemView;
				} else {
					managerItemView = (FamilyHomeManagerItemView) convertView;
					convertedView = managerItemView;
				}

				Object object = getItem(position);
				managerItemView.setVisibility(View.GONE);
				// getItem(0) always returns an ArrayList. The row is therefore made visible again
				// right after being hidden, even when the list is empty.
				if (object != null && object instanceof ArrayList<?>) {
					managerItemView.setVisibility(View.VISIBLE);
					managerItemView.setItem((List<UserSummary>) object);
				}
				break;
			case 2:// introduce
				FamilyHomeInfoItemView infoItemView;
				if (convertView == null
						&& !(convertView instanceof FamilyHomeInfoItemView)) {
					infoItemView = (FamilyHomeInfoItemView) LayoutInflater
							.from(this.context).inflate(
									R.layout.family_home_introduce_item, null);
					convertedView = infoItemView;
				} else {
					infoItemView = (FamilyHomeInfoItemView) convertView;
					convertedView = infoItemView;
				}

				object = getItem(position);
				// Anything other than a String, including null, reaches the view as null.
				if (object != null && object instanceof String) {
					infoItemView.setVisibility(View.VISIBLE);
					infoItemView.setItem((String) object);
				} else {
					infoItemView.setItem(null);
				}
				break;
			case 3:// album
				FamilyHomeAlbumItemView albumItemView;
				if (convertView == null
						&& !(convertView instanceof FamilyHomeAlbumItemView)) {
					albumItemView = (FamilyHomeAlbumItemView) LayoutInflater
							.from(this.context).inflate(
									R.layout.family_home_album_item, null);
					convertedView = albumItemView;
				} else {
					albumItemView = (FamilyHomeAlbumItemView) convertView;
					convertedView = albumItemView;
				}
				object = getItem(position);
				// The family id, name and role are passed along even when the album list is null.
				if (object != null && object instanceof ArrayList<?>) {
					albumItemView.setItem(
							(ArrayList<FamilyAlbumEntity>) object, familyId,
							familyName, familyLevel);
				} else {
					albumItemView.setItem(null, familyId, familyName,
							familyLevel);
				}
				break;
			case 4:// photo
				FamilyHomePhotoItemView photoItemView;
				if (convertView == null
						&& !(convertView instanceof FamilyHomePhotoItemView)) {
					photoItemView = (FamilyHomePhotoItemView) LayoutInflater
							.from(this.context).inflate(
									R.layout.family_home_photo_item, null);
					convertedView = photoItemView;
				} else {
					photoItemView = (FamilyHomePhotoItemView) convertView;
					convertedView = photoItemView;
				}
				// A new OpenAlbumListener is attached on every bind, so tapping the photo row
				// opens the family album screen.
				photoItemView.setOnClickListener(new OpenAlbumListener());
				object = getItem(position);
				if (object != null && object instanceof ArrayList<?>) {
					photoItemView
							.setItem((ArrayList<UserPhotoAlbumEntity>) object);
				} else {
					photoItemView.setItem(null);
				}
				break;
			case 5:// member user
				FamilyHomeMemberItemView memberItemView;
				if (convertView == null
						&& !(convertView instanceof FamilyHomeMemberItemView)) {
					memberItemView = (FamilyHomeMemberItemView) LayoutInflater
							.from(this.context).inflate(
									R.layout.family_home_member_item, null);
					convertedView = memberItemView;
				} else {
					memberItemView = (FamilyHomeMemberItemView) convertView;
					convertedView = memberItemView;
				}

				object = getItem(position);
				// Only an ArrayList is passed through. Members set as another List type reach the
				// view as null, just like a missing list.
				if (object != null && object instanceof ArrayList<?>) {
					memberItemView.setVisibility(View.VISIBLE);
					memberItemView
							.setItem((List<UserSummary>) object, familyId,
									familyName, familyLevel);
				} else {
					memberItemView.setItem(null, familyId, familyName,
							familyLevel);
				}
				break;
			default:
				break;
			}
			return convertedView;
		}

	}

	@Override
	public void setTopMargin(int margin) {
		// Positions row 0 so that it starts margin pixels below the list's top edge. The call has
		// no effect once onDestroy has cleared listView.
		if (listView != null) {
			listView.setSelectionFromTop(0, margin);
			listView.requestLayout();
		}
	}

	private class OpenAlbumListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FamilyHomeTabActivity.this,
					FamilyAlbumAty.class);
			intent.putExtra("family_id", familyId);
			intent.putExtra("hierarchy", 0);
			intent.putExtra("albumname", familyName);
			intent.putExtra("Level", familyLevel);// 用户角色
			intent.putExtra("phototype", 3);
			startActivity(intent);
		}
	}

	public void updateFamilyInfo(MessageGroup group, FamilyAlbumAty.MemberRole role,
			int session) {
		// Maps the group onto the adapter: the description becomes the introduction, getSelected
		// the manager, getPending the deputies and getItems the members, then the rows are
		// redrawn. With a null group, or before the adapter exists, the rows are left alone. A
		// null role keeps the previous one, while the session id is replaced on every call.
		if (group != null && adapter != null) {
			adapter.setIntroduce(group.getDescription());
			adapter.setManager(group.getSelected());
			adapter.setManagers(group.getPending());
			adapter.setMembers(group.getItems());
			adapter.notifyDataSetChanged();
		}
		if (role != null)
			familyLevel = role;
		sessionId = session;
	}
}
