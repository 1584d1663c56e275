/*
 * Shows a dialog of up to eight recommended users, read from a cached offline XML file and
 * filtered against a cached blacklist, the signed-in user and friends already stored in the local
 * friends database. Each grid cell's tick is driven by the flags array, which the click listener
 * classes work on together with startFollow and anyFlagSet. A broadcast whose action is the
 * package name plus "_RECMD_FRIENDS_DATA_RECEIVED" re-runs the load, clears every tick and hides
 * the loading hint. If the cache gives nothing and an accompanyMusicID extra is present, a
 * RecmdFriendsLoadTask is started instead. The receiver is registered in onStart and unregistered
 * in onStop.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.BlackListHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UserMusicHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.model.ActivityItem;
import com.pelmezo.ktvdarenlib.model.RecommendFriend;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FriendsRecmdDialogAty extends BaseAty {

	private Button cancelButton;

	private Button finishButton;

	GridView friendGridView;

	/**
	 * One tick per grid cell; the size matches the cap of eight that loadRecmdFriends puts on
	 * friends, so getView can index it by position.
	 */
	boolean[] flags = new boolean[8];

	UserInfoEntity currentUser;

	List<RecommendFriend> friends;

	FriendsAdapter adapter;

	private LoadingDataProgress loadingProgress;

	private ImageView loadingRing;

	Handler handler = new FriendsRecmdDismissHandler(this);

	private class RecmdDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean loaded = loadRecmdFriends();
			if(loaded) {
				Arrays.fill(flags, false);
				adapter.notifyDataSetChanged();
			}
			Log.d("FriendsRecmdDialogAty", "广播");
			hideLoading(null);
		}

	}

	private RecmdDataReceiver receiver;

	private IntentFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because a window feature can only be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friends_recmd_dialog_aty);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// initData may call finish(), but onCreate still runs to the end. initViews must run
		// before bindListeners and initAdapter, which use the views it looks up.
		initData();
		initViews();
		bindListeners();
		initAdapter();

		boolean loaded;
		Intent intent = getIntent();
		// Without the "isLoaded" extra, or when it is false, the loading hint is shown until a
		// load or broadcast hides it.
		loaded = intent.getBooleanExtra("isLoaded", false);
		if (!loaded) {
			showLoading("更新数据中", null);
		}

		if (loadRecmdFriends()) {
			adapter.notifyDataSetChanged();
			File f = new File(StoragePaths.offlineDataDir, "recmdFriends.xml");
			if (f.exists()) {
				Log.d("FriendsRecmdDialogAty", "好友推荐列表");
			}
			// 缓存不足一小时则直接隐藏加载提示
			long lastModified = f.lastModified();
			// File.lastModified() returns 0 when the file is missing, so the difference is then
			// huge and the hint stays up.
			if (System.currentTimeMillis() - lastModified < 3600000L) {
				hideLoading(null);
			}
		} else {
			// -1 is the default when the extra is absent, which means there is no practice room to
			// load.
			int accompanyMusicID = intent.getIntExtra("accompanyMusicID", -1);
			if (accompanyMusicID != -1) {
				if (currentUser != null) {
					showLoading("移动练歌房", friendGridView);
					loadAccompanyRoom(accompanyMusicID);
				}
			}
		}

		receiver = new RecmdDataReceiver();
		// Only built here; onStart registers the receiver with this filter, and onStop unregisters
		// it.
		filter = new IntentFilter(this.getPackageName() + "_RECMD_FRIENDS_DATA_RECEIVED");

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
		animation.setInterpolator(new LinearInterpolator());
		animation.setStartOffset(0L);
		loadingRing.startAnimation(animation);
	}

	private void initViews() {
		finishButton = (Button) findViewById(R.id.btn_finish);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		friendGridView = (GridView) findViewById(R.id.gv_friend_attention);
		loadingProgress = (LoadingDataProgress) findViewById(R.id.lp_recmd_friends);
		loadingRing = (ImageView) findViewById(R.id.uploading_ring);
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(new FriendsRecmdCloseListener(this));
		finishButton.setOnClickListener(new FriendsRecmdBackListener(this));
		friendGridView.setOnItemClickListener(new FriendsRecmdItemClickListener(this));
	}

	/**
	 * Stops at the first true flag and returns it. If no flag is set, it returns the last element,
	 * which is false, and an empty array also gives false.
	 */
	final boolean anyFlagSet() {
		boolean flag = false;
		for (int i = 0; i < flags.length; i++) {
			flag = flags[i];
			if (flag) {
				break;
			}
		}
		return flag;
	}

	/**
	 * Only one follow task is kept in followTask, so a running one is cancelled before the
	 * replacement starts.
	 */
	final void startFollow() {
		if (followTask != null) {
			followTask.cancel();
			Log.d("FriendsRecmdDialogAty", "当前有任务在执行，取消当前正在执行的任务");
		}
		showLoading("关注中(～ o ～)", null);
		followTask = new FriendsAttentionTask(this);
		followTask.startSyncTask();
	}

	NetworkTask<ApiTask> followTask = null;
	NetworkTask<ApiTask> accompanyTask = null;

	private void initAdapter() {
		adapter = new FriendsAdapter();
		friendGridView.setAdapter(adapter);
	}

	private void initData() {
		friends = new ArrayList<RecommendFriend>(20);
		currentUser = AccountManager.getInstance().getCurrentUser(FriendsRecmdDialogAty.this);
		if (currentUser == null) {
			finish();
			return;
		}
	}

	class FriendsAdapter extends BaseAdapter {

		private FriendsAdapter() {
		}

		@Override
		public int getCount() {
			return friends == null ? 0 : friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the grid does not rely on stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are recycled, so every field is reset below, including the tick, and no
				// stale data from an earlier row remains.
				convertView = LayoutInflater.from(FriendsRecmdDialogAty.this).inflate(R.layout.recmd_friend_dialog_aty_item, null);
			}

			BaseImageView iconUser = (BaseImageView) convertView.findViewById(R.id.img_icon_user);
			TextView userNick = (TextView) convertView.findViewById(R.id.tv_user_nick);

			final RecommendFriend friend = friends.get(position);
			iconUser.loadImageWithResource(friend.getHeadPic(), R.drawable.personalinfo_defaultheadimage_style2);
			userNick.setText(friend.getUserNick());
			// The tick follows the flags, so a reloaded list shows none of the old ticks.
			((ImageView) convertView.findViewById(R.id.img_check_attention)).setImageResource(
					flags[position] ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle);

			return convertView;
		}
	}

	/**
	 * Does nothing when the progress view is missing or loading is disabled; backgroundView is
	 * then left visible as well.
	 */
	private void showLoading(String message, View backgroundView) {
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			if (backgroundView != null) {
				backgroundView.setVisibility(View.GONE);
			}
			loadingProgress.showLoading(message, 0);
		}
	}

	/**
	 * Mirrors showLoading: it restores the background view only when the progress view is present
	 * and enabled.
	 */
	void hideLoading(View backgroundView) {
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			if (backgroundView != null) {
				backgroundView.setVisibility(View.VISIBLE);
			}
			loadingProgress.hideLoading();
		}
	}

	/**
	 * As with startFollow, any earlier room task is cancelled so that only one result can arrive.
	 */
	private void loadAccompanyRoom(int accompanyMusicID) {
		if (accompanyTask != null) {
			accompanyTask.cancel();
			Log.d("FriendsRecmdDialogAty", "当前有任务在执行，取消当前正在执行的任务");
		}
		accompanyTask = new RecmdFriendsLoadTask(this, new Object[0], accompanyMusicID);
		accompanyTask.startSyncTask();
	}

	/**
	 * Returns null for null bytes; otherwise it returns whatever list the handler built.
	 */
	List<ActivityItem> parseBlackList(byte[] bytes) {
		List<ActivityItem> blackList = null;
		if (bytes != null) {
			BlackListHandler h = new BlackListHandler();
			XmlParser<BlackListHandler> p = new XmlParser<BlackListHandler>();
			h = p.parse(h, bytes);
			blackList = h.getBlackList();
		}
		return blackList;
	}

	List<RecommendFriend> parseRecmdFriends(byte[] bytes) {
		List<RecommendFriend> recmdFriends = null;
		if (bytes != null) {
			UserMusicHandler h = new UserMusicHandler();
			XmlParser<UserMusicHandler> p = new XmlParser<UserMusicHandler>();
			h = p.parse(h, bytes);
			recmdFriends = h.getUsers();
		}
		return recmdFriends;
	}

	void removeDuplicates(List<RecommendFriend> friends) {
		// Equality comes from RecommendFriend's equals/hashCode. HashSet iteration order is
		// unspecified, so the order after this step, and thus which eight users survive the later
		// cap, is not the cached order.
		Set<RecommendFriend> s = new HashSet<RecommendFriend>(friends);
		friends.clear();
		friends.addAll(s);
	}

	void removeSelf(List<RecommendFriend> friends) {
		// Skipped when there is no current user; onCreate still reaches here after finishing in
		// that case.
		if (currentUser == null) {
			return;
		}
		int userid = currentUser.getUserid();
		Iterator<RecommendFriend> iterator = friends.iterator();
		RecommendFriend each;
		while (iterator.hasNext()) {
			each = iterator.next();
			// Null entries are skipped rather than compared.
			if (each != null && userid == each.getUserId()) {
				iterator.remove();
			}
		}
	}

	/**
	 * For each blocked user, it removes only the first recommendation with that user id, then
	 * moves to the next blocked user. The cost is blocked × recommended.
	 */
	void removeBlocked(List<RecommendFriend> friends, List<ActivityItem> blockUsers) {
		int blockuserid;
		for (ActivityItem blocker : blockUsers) {
			blockuserid = blocker.getUserId();
			Iterator<RecommendFriend> iterator = friends.iterator();
			RecommendFriend each;
			boolean isBlocked = false;
			while (iterator.hasNext()) {
				each = iterator.next();
				if (each.getUserId() == blockuserid) {
					isBlocked = true;
				}
				if (isBlocked) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * A recommendation is dropped when its remark is found in the local friends database. Scanning
	 * stops once eight are kept; for example, with 12 entries of which 2 are followed among the
	 * first 10, the loop stops after the tenth and the last 2 stay unchecked, which is harmless
	 * because only the first eight are used.
	 */
	final void removeFollowed(List<RecommendFriend> friends) {
		Iterator<RecommendFriend> iterator = friends.iterator();
		RecommendFriend each;
		int count = 0;
		while (iterator.hasNext()) {
			each = iterator.next();
			if (FriendsDbManager.findFriend(this, each.getRemark()) != null) {
				iterator.remove();
			} else {
				count++;
			}
			if (count == 8) {
				break;
			}
		}
	}

	/**
	 * Returns false, leaving friends untouched, when there is no cached list or filtering leaves
	 * nobody. Filters run in this order: duplicates, self, blocked, followed, then the cap of
	 * eight. Only the first cached record of each file is parsed.
	 */
	private boolean loadRecmdFriends() {
		List<RecommendFriend> recmdFriends = null;
		List<ActivityItem> blackList = null;
		ArrayList<byte[]> blockBytes = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, "blackList.xml");
		if (blockBytes != null && blockBytes.size() != 0) {
			byte[] bytes = blockBytes.get(0);
			blackList = parseBlackList(bytes);
		}

		boolean loaded = false;
		ArrayList<byte[]> recmdFriendsBytes = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, "recmdFriends.xml");
		if (recmdFriendsBytes != null && recmdFriendsBytes.size() > 0) {
			byte[] bytes = recmdFriendsBytes.get(0);
			recmdFriends = parseRecmdFriends(bytes);
		}

		if (recmdFriends == null || recmdFriends.size() == 0) {
			return loaded;
		}

		// 去重复
		removeDuplicates(recmdFriends);

		// 不推荐自己
		removeSelf(recmdFriends);

		if (blackList != null && blackList.size() != 0) {
			// 除去被屏蔽
			removeBlocked(recmdFriends, blackList);
			blackList.clear();
		}

		removeFollowed(recmdFriends);

		// 若推荐的数量大于8个，则只取排在8名之前的用户
		int size = 0;
		if (recmdFriends.size() > 8) {
			size = 8;
		} else {
			size = recmdFriends.size();
		}

		if (size != 0) {
			friends.clear();
			// subList is a view of recmdFriends, so it is copied into friends before recmdFriends
			// is cleared.
			friends.addAll(recmdFriends.subList(0, size));
			loaded = true;
			recmdFriends.clear();
		}
		return loaded;
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references from the views to the listener objects after the activity's data is
		// released.
		flags = null;
		if (friends != null) {
			friends.clear();
		}
		cancelButton.setOnClickListener(null);
		finishButton.setOnClickListener(null);
		friendGridView.setOnItemClickListener(null);
	}
}
