/*
 * Shows the room's mic queue in a pull-to-refresh list and drives queue actions from it. Each
 * refresh cancels any pending load and fetches the list in the background; the result replaces
 * micList, redraws the adapter, and reports head-of-queue changes, counts and failures through
 * MicQueueCallback. Broadcasts passed to handleIntent trigger reloads, mode-text updates and a
 * time-checked mic offer popup, whose accept or reject starts GetOnMicTask or MicStatusTask. Index
 * 0 of micList is treated as the current singer, and state 2 on an entry means that user is on the
 * mic.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.LiveAudiencesAty;
import com.pelmezo.ktvdaren.activities.live.LiveMessageSender;
import com.pelmezo.ktvdaren.activities.live.LiveRoomAty;
import com.pelmezo.ktvdaren.activities.live.LiveSession;
import com.pelmezo.ktvdaren.activities.live.LiveTabController;
import com.pelmezo.ktvdaren.activities.live.MicHeartbeatManager;
import com.pelmezo.ktvdaren.activities.live.PaimaiApi;
import com.pelmezo.ktvdaren.activities.live.SingerQueueListener;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.live.LiveMicQueueItemView;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.PublicPrivatePopup;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.live.RoomActionMessage;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;
import com.pelmezo.ktvdarenlib.util.ServerTimeSync;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MicQueueFragment extends Fragment implements View.OnClickListener, 
		SingerQueueListener, LiveTabController, MicOfferPopup.OfferActionListener, LiveMicQueueItemView.OnClickDelegate {

	public static final String TAG = MicQueueFragment.class.getSimpleName();
	
	private View rootView;

	private TextView modeDescription;
	private PullToRefreshListView listView;
	private MicQueueAdapter adapter;
	private Button emptyButton;

	private LoadMicQueueTask loadTask;

	/**
	 * Package-visible, like liveRoom and the label fields, so MicOperateListener can start tasks
	 * for this room.
	 */
	String groupId;
	private String curUserId;
	private int micMode;
	LiveRoomAty liveRoom;
	PublicPrivatePopup headerDialog;

	/**
	 * Latest queue from the server, replaced as a whole on each successful load and null until the
	 * first one; index 0 is the current singer.
	 */
	private List<RoomSessionInfo> micList;
	/**
	 * Own queue entry as seen by getNextSinger; guarded by synchronized(this) because GetOnMicTask
	 * polls it from a background thread.
	 */
	private RoomSessionInfo currentMic;
	private MicQueueCallback callback;
	private ItemMenuDialog operateDialog;
	/**
	 * Labels of the menu currently shown; MicOperateListener resolves a selection by position in
	 * this list.
	 */
	List<CharSequence> operateLabels;

	MicOfferPopup popupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.live_arrange_mic_fragment,
				container, false);
		initViews();
		setupOptionLabels();
		return rootView;
	}

	/**
	 * Keys are the action codes switched on in MicOperateListener: 0 raise order, 1 force off mic,
	 * 2 cancel another user's slot, 3 give up own slot, 4 leave the mic.
	 */
	SparseArray<CharSequence> optionLabels = new SparseArray<CharSequence>();
	private void setupOptionLabels(){
		optionLabels.append(0, "提升麦序");
		optionLabels.append(2, "取消排麦");
		optionLabels.append(1, "强制下麦");
		optionLabels.append(3, "放弃排麦");
		optionLabels.append(4, "下麦");
	}

	private void initViews() {
		modeDescription = (TextView) rootView.findViewById(R.id.mic_queue_txt_mode_description);
		// Uses micMode, so setArguments must have run before the views are created.
		updateModeDescription();

		listView = (PullToRefreshListView) rootView.findViewById(R.id.mic_queue_listview);

		emptyButton = (Button) rootView.findViewById(R.id.mic_queue_btnEmptyTip);
		emptyButton.setOnClickListener(this);
		// With an empty queue the list shows this button, whose click goes to
		// liveRoom.onArrangeMicClick.
		listView.setEmptyView(emptyButton);

		adapter = new MicQueueAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// First load, once the host activity exists.
		refresh();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment calls many LiveRoomAty methods through liveRoom, so any other host activity
		// is rejected at attach time.
		if (activity != null && (activity instanceof LiveRoomAty)) {
			liveRoom = (LiveRoomAty) activity;
		} else {
			throw new IllegalArgumentException("Activity不是LiveRoomAty吗");
		}
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		// 读取房间、麦序模式与当前用户
		groupId = bundle.getString("groupIDEncrypted");
		micMode = bundle.getInt("micMode");
		curUserId = bundle.getString("curUserIDEncrypted");
	}
	
	@Override
	public List<String> getTitles() {
		List<String> result = new ArrayList<String>();
		result.add(BroadcastActions.userActivity);
		result.add(BroadcastActions.mic);
		result.add(LiveAudiencesAty.audienceAction);
		return result;
	}

	@Override
	public void handleIntent(Intent intent) {
		final String action = intent.getAction();
		if (BroadcastActions.userActivity.equals(action)) {
			int type = intent.getIntExtra("userActivityType", -1);
			// Any queue-related user activity reloads the whole list rather than patching it.
			if(RoomActionMessage.isQueueAction(type)){
				refresh();
			}
			// Closes any open operate menu before the rows are redrawn with the updated user info.
			if(type == 12){
				//更新用户信息
				if(operateDialog!=null && operateDialog.isShowing()){
					operateDialog.dismiss();
					operateDialog = null;
				}
				adapter.notifyDataSetChanged();
			}
		} else if (BroadcastActions.settings.equals(action)) {
			int code = intent.getIntExtra("settingType", 0);
			// settingType 4 carries a new mic mode, which only changes the description text.
			if (code == 4) {
				micMode = intent.getIntExtra("micmode", 0);
				updateModeDescription();
			}
		} else if (BroadcastActions.mic.equals(action)) {
			//服务器下发的上麦通知
			String roomId = intent.getStringExtra("uid");
			String groupid = intent.getStringExtra("roomid");
			String sessionId = intent.getStringExtra("sessionid");
			long notifyTime = (long)intent.getDoubleExtra("notifycationTime", 0);
			if (curUserId.equals(roomId) && groupId.equals(groupid)) {
				// An offer whose send time differs from the adjusted clock by more than 60 s is
				// only logged; e.g. curTime 1,000,000 and notifyTime 930,000 differ by 70,000 ms
				// and are dropped.
				final long curTime = ServerTimeSync.adjustTime("http://im.service.example",System.currentTimeMillis());
				 boolean isOver = Math.abs(curTime - notifyTime) > 60000;
				 if(isOver){
					 if(RemoteLogger.isLoggable(liveRoom, groupId, curUserId)){
						 RemoteLogger.log(liveRoom, groupId, curUserId, "[MIC] mic offer msg timeout, curTime = " + curTime + ", msg sendTime = " + notifyTime);
					 }
				 }else{
					 // The mask is hidden again in onOfferAccepted or onOfferRejected.
					 liveRoom.getMaskView().setVisibility(View.VISIBLE);
					 if(getActivity()!=null){
						 popupWindow = MicOfferPopup.create(getActivity(), roomId, groupid, sessionId, AccountManager.getInstance().getCurrentNick(liveRoom));
						 popupWindow.setActionListener(this);
						 popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
						 // The heartbeat starts with the offer; MicStatusTask stops it when the
						 // user gives up or fails to get on.
						 MicHeartbeatManager.start(roomId, groupid, sessionId);
					 }
				 }
			}
		} else if (LiveAudiencesAty.audienceAction.equals(action)) {
			// When the user named in the broadcast is the head of the queue, they are forced off
			// the mic with an OK-type MicStatusTask.
			RoomSessionInfo entity = getCurrentSinger();
			String userId = intent.getStringExtra("userId");
			if (entity != null && entity.getUserId().equals(userId)) {
				new MicStatusTask(entity.getRoomId(), entity.getUserId(), entity.getSessionId(), MicStatusTask.OK, entity.getUserNick()).executeParallel();
			}
		}
	}

	private void updateModeDescription() {
		// Mode values other than 1 to 3 leave the text unchanged.
		switch (micMode) {
			case 1:
				modeDescription.setText("允许所有人排麦");
				break;
			case 2:
				modeDescription.setText("仅允许房主关注的人点歌");
				break;
			case 3:
				modeDescription.setText("仅允许管理员点歌");
				break;
			default:
				break;
		}
	}
	
	/**
	 * setTabEnabled uses this value as a tab index.
	 */
	public int getQueueLimit(){
		return 2;
	}

	@Override
	public boolean setTabEnabled(int index, boolean enable) {
		boolean consumed = false;
		// Only enabling tab 2 is handled here, by forwarding to liveRoom.onMicTabSelected; every
		// other call returns false.
		if(enable && index ==getQueueLimit()){
			liveRoom.onMicTabSelected();
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void setCurrentTab(int index) {
	}

	@Override
	public void removeTab(int index) {
	}
	
	@Override
	public boolean hasSinger(String userId) {
		// A linear scan over the last loaded list; a null list or userId gives false.
		if(micList == null || userId == null){
			return false;
		}
		for(RoomSessionInfo mic : micList){
			if(userId.equals(mic.getUserId())){
				return true;
			}
		}
		return false;
	}

	@Override
	public void refresh() {
		// Cancelling first means the old task's onPostExecute sees isCancelled and cannot
		// overwrite the newer list.
		if(loadTask!=null){
			loadTask.cancel(true);
		}
		loadTask = new LoadMicQueueTask(groupId);
		loadTask.executeParallel();
	}

	@Override
	public boolean removeSinger(String userId) {
		boolean consumed = false;
		// Removes nothing: the result is true only when userId is the head entry and that entry is
		// in state 2; an empty or null list gives false.
		if(micList ==null || micList.size() ==0 ){
			return consumed;
		}
		RoomSessionInfo mic = micList.get(0);
		return mic.getState() == 2 && mic.getUserId().equals(userId);
	}

	@Override
	public RoomSessionInfo getCurrentSinger() {
		return (micList != null && micList.size()!=0)? micList.get(0) : null;
	}

	@Override
	public void onSingerUpdated(RoomSessionInfo entity) {
		// Called from other components; the lock pairs with getNextSinger's polling from
		// GetOnMicTask.
		synchronized (this) {
			currentMic = entity;
		}
	}

	@Override
	public RoomSessionInfo getNextSinger() {
		synchronized (this) {
			//尚未记录时,在排麦列表中查找自己
			if (currentMic == null && micList != null) {
				Iterator<RoomSessionInfo> iterator = micList.iterator();
				while (iterator.hasNext()) {
					RoomSessionInfo info = iterator.next();
					if (info.getUserId().equals(curUserId)) {
						currentMic = info;
						break;
					}
				}
			}
			return currentMic;
		}
	}
	
	@Override
	public void onItemChildClick(View childView, final RoomSessionInfo model, final int position,
			boolean isFirst ,boolean isMySelf) {
		if(model==null){
			return ;
		}
		switch (childView.getId()) {
			case R.id.mic_queue_item_img_header:
				// The avatar opens the profile popup only for rows other than the head, with the
				// mask shown behind it.
				if(!isFirst){
					liveRoom.getMaskView().setVisibility(View.VISIBLE);
					PublicPrivatePopup.Builder builder = new PublicPrivatePopup.Builder(getActivity(), new MicOfferCallback(this, model));
					headerDialog =
						builder.userId(liveRoom.getCurrentAccount().getUserid())
						.encryptedId(model.getUserId()).title(model.getUserNick()).build();
					headerDialog.show();
				}
				break;
			case R.id.mic_queue_item_bttn_more_operate:
				// The more menu exists only for the head row or the user's own row.
				if(isFirst || isMySelf){
					operateLabels = new ArrayList<CharSequence>();
					// The own-row check comes first, so one's own head row gets leave-mic (key 4)
					// when on the mic, or give-up (key 3) otherwise; another user's head row gets
					// force-off (key 1) or cancel (key 2).
					if(isMySelf){
						if(model.getState() == 2){
							operateLabels.add(optionLabels.get(4));
						}else{
							operateLabels.add(optionLabels.get(3));
						}
					}else if(isFirst){
						if(model.getState() == 2){
							operateLabels.add(optionLabels.get(1));
						}else{
							//取消排麦
							operateLabels.add(optionLabels.get(2));
						}
					}
					
					// Owners and admins also get raise-order, only for rows at position 2 or
					// later; since only head or own rows reach here, that is their own entry
					// further down.
					if((liveRoom.isOwner() || liveRoom.isAdmin()) && position >1){
						operateLabels.add(optionLabels.get(0));
					}
					
					final String userId = model.getUserId();
					final String nick = model.getUserNick();
					final String sessionId = model.getSessionId();
					// The listener holds the row's user, nick and session rather than its
					// position, so a reload while the menu is open does not change its target.
					ItemMenuDialog.ItemSelectListener listener = new MicOperateListener(this, userId, sessionId, nick);
					operateDialog = new ItemMenuDialog.Builder(getActivity(), listener)
							.setItems(operateLabels).build();
					operateDialog.showMenu();
				}
				break;
		}
	}
	
	@Override
	public void onOfferAccepted(String roomId, String groupid, String sessionId, String nick) {
		// GetOnMicTask takes the group first and then the user, which arrives here as roomId.
		liveRoom.getMaskView().setVisibility(View.INVISIBLE);
		Log.d(TAG, "接受排麦");
		new GetOnMicTask(groupid, roomId, sessionId).executeParallel();
	}

	@Override
	public void onOfferRejected(String roomId, String groupid, String sessionId, String nick) {
		liveRoom.getMaskView().setVisibility(View.INVISIBLE);
		// A NOT_OK status clears the cached entry, stops the heartbeat and tells the room that the
		// slot was given up.
		new MicStatusTask(groupid, roomId, sessionId, MicStatusTask.NOT_OK, nick).executeParallel();
		Log.d(TAG, "拒绝排麦");
	}
	
	/**
	 * Reports a change only when the head entry appears, disappears, or changes its sessionId or
	 * state; e.g. old session A state 1 to new session A state 2 counts as changed.
	 */
	private void onMicChanged(RoomSessionInfo old, RoomSessionInfo entity) {
		//第一条发生变化,才回调
		boolean changed = false;
		if (old == null) {
			//空变成为空,没有变化
			//空变成非空,有变化
			changed =  (entity != null);
		}else{
			if(entity == null){
				//非空变成空,有变化
				changed = true; 
			}else{
				//都是非空
				//其中一个变化,则认为是变化了
				String oldSessionId = old.getSessionId();
				String newSessionId = entity.getSessionId();
				int oldState = old.getState();
				int newState = entity.getState();
				
				changed = !(oldSessionId.equals(newSessionId) && oldState == newState);
			}
		}

		if(changed){
			//0: 无人在麦上, 1: 自己在麦上, 2: 他人在麦上
			int type = 1;
			if (entity != null && entity.getState() == 2) {
				if (!curUserId.equals(entity.getUserId())) {
					type = 2;
				}
			} else {
				type = 0;
			}
			if (callback != null) {
				callback.onMicStatusChanged(type, entity);
			}
		}
	}
	
	private void notifyCount(int n){
		if(callback !=null){
			callback.onCountChanged(n);
		}
	}
	
	private void notifyLoadFailed(){
		if(callback !=null){
			callback.onLoadFailed();
		}
	}

	private boolean isActive() {
		return isAdded();
	}

	/**
	 * Class <code>LoadMicQueueTask</code> 加载排麦队列
	 */
	class LoadMicQueueTask extends CompatAsyncTask {

		private String groupId;
		private List<RoomSessionInfo> list;
		private RoomSessionInfo current;

		public LoadMicQueueTask(String groupId) {
			this.groupId = groupId;
		}

		@Override
		protected void onPreExecute() {
			// Snapshot of the old head on the UI thread, so onPostExecute can compare it with the
			// new one.
			current = getCurrentSinger();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Runs off the UI thread; a null list is treated as a failed load.
			list = PaimaiApi.getPaimaiList(groupId);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A stale or detached load is dropped without touching micList or the callback.
			if (isCancelled() || !MicQueueFragment.this.isAdded())
				return;
			if(list!=null){
				micList = list;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				RoomSessionInfo value = getCurrentSinger();
				onMicChanged(current, value);
				notifyCount(micList==null ? 0 : micList.size());
			}else{
				// On failure the previous list stays in place.
				notifyLoadFailed();
			}
		}
	}

	public void setCallback(MicQueueCallback callback) {
		this.callback = callback;
	}

	/**
	 * Class <code>GetOnMicTask</code>
	 * 上麦
	 */
	class GetOnMicTask extends CompatAsyncTask {
		private RoomSessionInfo session;
		private String groupId;
		private String userId;
		private String sessionId;
		private LoadingDialog dialog;

		public GetOnMicTask(String groupId, String userId, String sessionId) {
			this.groupId = groupId;
			this.userId = userId;
			this.sessionId = sessionId;
		}

		@Override
		protected void onPreExecute() {
			dialog = LoadingDialog.create(MicQueueFragment.this.getActivity());
			dialog.setMessage("正在上麦...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			long begin = System.currentTimeMillis();
			session = null;
			
			//最多等待6秒,直到取到自己的排麦记录且sessionId为空或一致
			while(session==null && System.currentTimeMillis() - begin < 6000){
				session = getNextSinger();
				if(session == null || (session.getSessionId()!=null && !session.getSessionId().equals(sessionId))){
					session = null;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						// An interrupt is swallowed; polling goes on until the time limit.
						e.printStackTrace();
					}
				}
			}
			
			if(liveRoom == null){
				if(RemoteLogger.isLoggable(liveRoom, MicQueueFragment.this.groupId, curUserId)){
					RemoteLogger.log(liveRoom, MicQueueFragment.this.groupId, userId, "[MIC] failed to get on mic(activity is null)");
				}
				return false;
			}
			else if(session==null){
				//如果sessionInfo还是空的,就弹出失败
				if(RemoteLogger.isLoggable(liveRoom, MicQueueFragment.this.groupId, curUserId)){
					RemoteLogger.log(liveRoom, MicQueueFragment.this.groupId, userId, "[MIC] failed to get on mic(no session entity after 6s)");
				}
				return false;
			}
			// Only code 2 counts as success and announces the new singer with the entry's caption;
			// every other code is logged and returns false.
			int code = PaimaiApi.onMic(userId, groupId, sessionId);
			if(code == 2){
				LiveMessageSender.sendSignalType5(MicQueueFragment.this.getActivity(), groupId, liveRoom.isAdmin(), liveRoom.isOwner(), session.getCaption(), null);
			}
			switch(code){
				case -1:
					if(RemoteLogger.isLoggable(liveRoom, MicQueueFragment.this.groupId, curUserId)){
						RemoteLogger.log(liveRoom, MicQueueFragment.this.groupId, userId, "[MIC] failed to get on mic(code != 1)");
					}
					break;
				case -2:
					if(RemoteLogger.isLoggable(liveRoom, MicQueueFragment.this.groupId, curUserId)){
						RemoteLogger.log(liveRoom, MicQueueFragment.this.groupId, userId, "[MIC] failed to get on mic(illegal return value)");
					}
					break;
				case 0:
					if(RemoteLogger.isLoggable(liveRoom, MicQueueFragment.this.groupId, curUserId)){
						RemoteLogger.log(liveRoom, MicQueueFragment.this.groupId, userId, "[MIC] failed to get on mic(network)");
					}
					break;
				case 1:
					if(RemoteLogger.isLoggable(liveRoom, MicQueueFragment.this.groupId, curUserId)){
						RemoteLogger.log(liveRoom, MicQueueFragment.this.groupId, userId, "[MIC] failed to get on mic(status != preparing)");
					}
					break;
			}
			return (code == 2);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Returns early when the host activity is gone or finishing.
			boolean active = MicQueueFragment.this != null && liveRoom != null && !liveRoom.isFinishing();
			if(!active){
				return;
			}
			
			dialog.dismiss();
			dialog = null;
			if ((Boolean) result) {
				if (isActive()) {
					ToastUtils.showShort(MicQueueFragment.this.getActivity(), "上麦成功!");
				}
				// Marks the local head entry as on mic without waiting for a reload.
				setSelfMicOn();
			} else {
				if (isActive()) {
					ToastUtils.showShort(MicQueueFragment.this.getActivity(), "上麦失败了...稍后再试试吧");
				}
				// A failed attempt is reported to the server as FAILURE, which also stops the
				// heartbeat and clears the cached entry with no toast.
				new MicStatusTask(groupId, userId, sessionId, MicStatusTask.FAILURE, session != null ? session.getUserNick() : null).executeParallel();
			}

		}
	}

	/**
	 * Type follows onMicChanged: 0 no one on the mic, 1 the current user, 2 another user.
	 */
	public interface MicQueueCallback {
		void onMicStatusChanged(int type, RoomSessionInfo entity);

		void onCountChanged(int size);
		
		void onLoadFailed();
	}

	@Override
	public void clearQueue() {
		// Drops the head only when it is the current user, clears the saved session id and reports
		// the new head; the count is reported in every case.
		if (micList != null && micList.size() > 0) {
			RoomSessionInfo entity = micList.get(0);
			if (entity.getUserId().equals(curUserId)) {
				micList.remove(0);
				LiveSession.getInstance().setLastSessionId(null);
				adapter.notifyDataSetChanged();
				onMicChanged(entity, micList.size()>0 ? micList.get(0) : null);
			}
		}
		notifyCount(micList ==null ? 0 : micList.size());
	}

	/**
	 * Class <code>MicStatusTask</code>
	 * 下麦/本人放弃或者取消排麦
	 */
	class MicStatusTask extends CompatAsyncTask {

		/**
		 * The type selects both the pre-request cleanup and which room signal follows a successful
		 * unMic.
		 */
		static final int FAILURE = 3;
		static final int KICK = 2;
		static final int NOT_OK = 0;
		static final int OK = 1;

		private String userId;
		private String groupId;
		private String sessionId;
		private String nickname;
		private int type;

		public MicStatusTask(String groupId, String userId, String sessionId,
				int type, String nick) {
			this.groupId = groupId;
			this.userId = userId;
			this.sessionId = sessionId;
			this.type = type;
			this.nickname = nick;
		}

		@Override
		protected void onPreExecute() {
			// For give-up and failure, the cached entry is cleared and the heartbeat stopped on
			// the UI thread before the request is sent.
			if (type == NOT_OK || type == FAILURE) {
				onSingerUpdated(null);
				//本人放弃排麦或上麦失败,单独处理心跳
				MicHeartbeatManager.stop();
				switch(type){
					case NOT_OK:
						if(RemoteLogger.isLoggable(liveRoom, groupId, userId)){
							RemoteLogger.log(liveRoom, groupId, userId, "[HEARTBEAT]giveup mic, stop heartbeat");
						}
						break;
					case FAILURE:
						if(RemoteLogger.isLoggable(liveRoom, groupId, userId)){
							RemoteLogger.log(liveRoom, groupId, userId, "[HEARTBEAT]failed to get on mic, stop heartbeat");
						}
						break;
				}
			}

		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Code 0 is failure and any other code success; FAILURE and unknown types send no room
			// signal.
			int code = PaimaiApi.unMic(groupId, userId, sessionId);
			boolean ok = code !=0;
			if (ok) {
				switch (type) {
				case NOT_OK:
					// 本人放弃排麦或者拒绝上麦
					LiveMessageSender.sendSignalType7(MicQueueFragment.this.getActivity(), MicQueueFragment.this.groupId, liveRoom.isAdmin(), liveRoom.isOwner(), null);
					break;
				case KICK:
					// 取消他人排麦
					LiveMessageSender.sendSignalType9(MicQueueFragment.this.getActivity(), MicQueueFragment.this.groupId, userId, nickname, liveRoom.isOwnerUser(userId), liveRoom.isAdminUser(userId), null);
					break;
				case OK:
					// 下麦
					LiveMessageSender.sendSignalType10(MicQueueFragment.this.getActivity(), groupId, userId, nickname, liveRoom.isOwnerUser(userId), liveRoom.isAdminUser(userId), null);
					break;
				}
			}
			return ok;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Give-up and failure finish silently; the other types show a toast.
			if (type == NOT_OK || type == FAILURE) {
				// 本人放弃排麦或上麦失败,不提示
				return;
			} else if ((Boolean) result && isActive()) {
				// 结果为true,弹出Toast
				ToastUtils.showShort(MicQueueFragment.this.getActivity(), "操作成功");
			} else {
				// 结果为false,弹出Toast
				ToastUtils.showShort(MicQueueFragment.this.getActivity(), "操作失败，请稍后再试");
			}
		}
	}

	/**
	 * Class <code>KickMicTask</code> 提升麦序
	 */
	class KickMicTask extends CompatAsyncTask {

		private String groupId;
		private String userId;
		private String sessionId;
		private String nickname;

		public KickMicTask(String groupId, String userId, String sessionId, String nick) {
			this.groupId = groupId;
			this.userId = userId;
			this.sessionId = sessionId;
			this.nickname = nick;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			int code = PaimaiApi.top(groupId, userId, sessionId);
			boolean ok;
			// Codes 1 and 2 both count as success and announce the raised user to the room.
			if(code == 2 || code == 1){
				ok = true;
				LiveMessageSender.sendSignalType3(MicQueueFragment.this.getActivity(), groupId, userId, nickname, liveRoom.isOwnerUser(userId), liveRoom.isAdminUser(userId), null);
			}else{
				ok = false;
			}
			return ok;
		}

		@Override
		protected void onPostExecute(Object result) {
			if ((Boolean) result && isActive()) {
				ToastUtils.showShort(MicQueueFragment.this.getActivity(), "操作成功");
			} else {
				ToastUtils.showShort(MicQueueFragment.this.getActivity(), "操作失败，请稍后再试");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mic_queue_btnEmptyTip:
				liveRoom.onArrangeMicClick();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the mic offer popup from outliving a paused screen.
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
	}
	
	public void setSelfMicOn(){
		if(micList == null || micList.size() == 0){
			return;
		}
		RoomSessionInfo entity = micList.get(0);
		//不是自己,或者是自己但是已经上麦了
		if(!entity.getUserId().endsWith(curUserId) || entity.getState() == 2){
			return ;
		}

		// Sets state 2 locally and reports type 1 straight to the callback, without going through
		// onMicChanged.
		entity.setState(2);
		adapter.notifyDataSetChanged();
		if (callback != null) {
			callback.onMicStatusChanged(1, entity);
		}
	}
	
	/**
	 * Reads micList directly, so notifyDataSetChanged must follow every replacement or edit of the
	 * list.
	 */
	private class MicQueueAdapter extends BaseAdapter{

		@Override
		public Object getItem(int position) {
			return getMicAt(position);
		}

		@Override
		public int getCount() {
			return micList==null ? 0 : micList.size();
		}
		
		public RoomSessionInfo getMicAt(int index){
			return micList == null ? null : micList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LiveMicQueueItemView itemView;
			// Recycled rows keep the click delegate set when they were inflated.
			if(convertView!=null){
				itemView = (LiveMicQueueItemView) convertView;
			}else{
				itemView = (LiveMicQueueItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.live_mic_queue_item_view, parent, false);
				itemView.setOnClickDelegate(MicQueueFragment.this);
			}
			
			final RoomSessionInfo model = getMicAt(position);
			
			itemView.bind(model, position);
			
			String userId = model.getUserId();
			boolean isMyself = userId.equals(curUserId);
			itemView.setIsMySelf(isMyself);

			// Own rows are always operable; owner rows never; admin rows only when the viewer is
			// an admin; other rows when the viewer is an admin or the owner.
			if(isMyself){
				itemView.setHasAuthorityOver(true);
			}else{
				if(liveRoom.isOwnerUser(userId)){
					//没有权限操作房主
					itemView.setHasAuthorityOver(false);
				}else{
					if(liveRoom.isAdminUser(userId)){
						//自己如果是管理员,可以管理管理员
						itemView.setHasAuthorityOver(liveRoom.isAdmin());
					}else{
						//普通用户,自己如果是管理员,可以管理普通用户/也可以是房主
						itemView.setHasAuthorityOver(liveRoom.isAdmin() || liveRoom.isOwner());
					}
				}
			}
			
			return itemView;
		}
		
	}
}
