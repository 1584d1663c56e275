/*
 * Shows a group chat's member grid with its setting rows, and runs the member actions a user may
 * take there. initViews reads the session from the launching Intent, builds the list with a header
 * and a footer of setting rows, fills MemberAdapter from the cached group record and schedules a
 * delayed refresh task. MemberAdapter lays out the member list, with "add" and "reduce" entries
 * appended, in rows of five. Its click and long-click listeners map a tapped frame back to a
 * member and then open a profile, open the friend picker, switch on delete mode or show an admin
 * popup. Member updates and leaving the group run on new threads through separate task classes,
 * while the role flags isOwner, isManager, canQuit and deleteMode are shared by the adapter and
 * the listeners.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.model.GroupChatInfoItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupChatInfoActivity extends BaseAty implements AbsListView.OnScrollListener{
	private ImageButton backButton;
	private LinearLayout searchLayout, clearLayout, nameLayout, stickLayout;
	private TextView stickTextView;
	private Button quitButton;
	private PullToRefreshListView listView;
	
	/**
	 * Assigned in initViews before loadGroupInfo runs; loadGroupInfo adds entries through this
	 * field rather than through its own instance, so the adapter must exist first.
	 */
	MemberAdapter adapter;
    /**
     * Backing list for the grid: real members, then an entry with id "add", then, for an owner or
     * manager, one with id "reduce", as loadGroupInfo builds it; with no cached group it holds
     * only the "add" entry.
     */
    List<UserSummary> members;
    /**
     * Filled from the cached group's getSelected() and getPending(); managers may be null, and
     * containsMember and updateCanQuit check for that.
     */
    UserSummary owner;
    List<UserSummary> managers;
    /**
     * Set by the long-press listener; onAdminRemoved reads it to find the manager entry to drop.
     */
    UserSummary selectedMember;
    String currentUserNo;
    String groupId, sessionTitle;
    /**
     * Defaults to 0 when the Intent carries no "SessionId".
     */
    int sessionId;
	/**
	 * Created while the activity is constructed on the main thread, so refreshTask runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	CommonPopupWindow dialogHelper;
    TextView groupNameView;

    @Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		// Must come before setContentView, since Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.chat_info_activity);
		
		initViews();
	}
	
    /**
     * Passed to every row bind; tapping "reduce" sets it and leaveDeleteMode clears it.
     */
    boolean deleteMode = false;
    /**
     * Worked out in loadGroupInfo and left false when no cached group is found.
     */
    boolean isOwner = false;
    boolean isManager = false;
    /**
     * Written only by updateCanQuit, so it stays false until that runs.
     */
    boolean canQuit = false;
    private Runnable refreshTask = new GroupChatInfoRefreshTask(this);
    
    private void initViews() {
        Intent intent = getIntent();
        sessionTitle = intent.getStringExtra("SessionTitle");
        groupId = intent.getStringExtra("GroupId");
        currentUserNo = intent.getStringExtra("CurUserNo");
        sessionId = intent.getIntExtra("SessionId", 0);
    	
    	backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new ButtonClickListener());
		
		TextView titleTextView = (TextView)findViewById(R.id.topbar_txt_title);
		titleTextView.setText("聊天信息");
		
		listView = (PullToRefreshListView)findViewById(R.id.chat_info_listview);
		
        listView.setTopHeadHeight(0);
        listView.setBottomFooterHeight(0);
        
        // The constructor empties members, so the grid starts with no entries before the cache is
        // read.
        adapter = new MemberAdapter();
        
        View headView = LayoutInflater.from(this).inflate(R.layout.groupchat_info_listheadview, null);
        LinearLayout footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.groupchat_info_listfootview, null);
        
        // The footer shows the title from the Intent; loadGroupInfo later overwrites sessionTitle
        // but does not touch this view.
        groupNameView = (TextView) footView.findViewById(R.id.groupchat_info_groupname);
        groupNameView.setText(sessionTitle);
        
        searchLayout = (LinearLayout) footView.findViewById(R.id.groupchat_info_search);
        clearLayout = (LinearLayout) footView.findViewById(R.id.groupchat_info_clear);
        nameLayout = (LinearLayout) footView.findViewById(R.id.groupchat_info_name);
        stickLayout = (LinearLayout) footView.findViewById(R.id.groupchat_info_stick);
        stickTextView = (TextView) footView.findViewById(R.id.groupchat_info_sticktext);
        quitButton = (Button) footView.findViewById(R.id.groupchat_info_quit);
       
        // Each view gets its own listener instance; onClick dispatches on the clicked view's id.
        quitButton.setOnClickListener(new ButtonClickListener());
        searchLayout.setOnClickListener(new ButtonClickListener());
        clearLayout.setOnClickListener(new ButtonClickListener());
        nameLayout.setOnClickListener(new ButtonClickListener());
        stickLayout.setOnClickListener(new ButtonClickListener());
        
        // Header and footer are added before setAdapter; on Android before API 19, ListView
        // rejects addHeaderView once an adapter is set.
        listView.addHeaderView(headView);
        listView.addFooterView(footView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        
        // With no usable cache the grid still offers the "add" entry, so members can be invited
        // before the refresh completes.
        if(!adapter.loadGroupInfo()) {
            UserSummary add = new UserSummary();
            add.setId("add");
            adapter.addMember(add);
            adapter.notifyDataSetChanged();
        }
        
        // Runs whether or not the cache supplied data.
        scheduleRefresh();
    }
    
    /**
     * Removing before posting merges calls: three calls 50 ms apart lead to a single run 200 ms
     * after the last one.
     */
    public void scheduleRefresh() {
        if(refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 200);
        }
    }
    
    /**
     * Redraws only on a real change of mode, so the many callers can call it freely.
     */
    public void leaveDeleteMode() {
        if(deleteMode) {
            deleteMode = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both scroll callbacks do nothing; they are required by OnScrollListener, which initViews
     * registers on the list.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the friend picker opened by the "add" entry, and 2 from
        // MsgSearchActivity opened by the search row.
        switch (requestCode) {
        case 1:
            if (resultCode == 2) {
                scheduleRefresh();
            }
            break;
        case 2:
            Log.d("GroupChatInfoActivityLog", "搜索页面返回 resultCode = " + resultCode);
            // A search result with code 1 is passed on to this activity's caller and the screen
            // closes; this case then falls into default, which only breaks.
            if(resultCode == 1) {
                setResult(resultCode, data);
                finish();
            }
        default:
            break;
        }
    }
	
	class ButtonClickListener implements View.OnClickListener {
		final GroupChatInfoActivity activity = GroupChatInfoActivity.this;
	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.topbar_btn_back:
	            finish();
	            break;
	        case R.id.groupchat_info_name:
	            leaveDeleteMode();
                // Only owners and managers may rename; others see a toast saying ordinary members
                // cannot change the group name.
                if(isOwner||isManager) {
                    // The object is not kept, so whatever it does is started from its constructor,
                    // which receives this listener and the activity.
                    new GroupNameEditCallback(this, GroupChatInfoActivity.this);
                }
                else {
                    ToastUtils.showShort(GroupChatInfoActivity.this, "普通成员无法修改群名称 ");
                }
                break;
	        case R.id.groupchat_info_search:
	            leaveDeleteMode();
	            Intent intent = new Intent(GroupChatInfoActivity.this, MsgSearchActivity.class);
	            intent.putExtra("SessionId", sessionId);
	            startActivityForResult(intent, 2);
	            break;
	        case R.id.groupchat_info_clear:
	            // Builds a popup anchored at the bottom with clear and cancel buttons; each
	            // button's listener receives the popup so it can act on it.
	            LinearLayout layoutBoard=(LinearLayout) LayoutInflater.from(GroupChatInfoActivity.this).inflate(R.layout.chatnote_delete_popup, null);
	            
	            FrameLayout.LayoutParams parseEditParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	            // This local dialogHelper shadows the activity field of the same name.
	            final AnimatedPopup dialogHelper = new AnimatedPopup(GroupChatInfoActivity.this,
	                    layoutBoard, parseEditParams, R.anim.trans_up_in, R.anim.trans_down_out);
	            
	            final Button bttnClear = (Button) layoutBoard.findViewById(R.id.chatnote_bttn_clear);
	            bttnClear.setOnClickListener(new ClearHistoryClickListener(this, dialogHelper));
	            Button bttnCancel = (Button)layoutBoard.findViewById(R.id.chatnote_bttn_cancel);
	            bttnCancel.setOnClickListener(new CancelDialogClickListener(this, dialogHelper));
	            dialogHelper.showAtLocation(GroupChatInfoActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	            break;
	        case R.id.groupchat_info_quit:
	            // For an owner or manager the list built by loadGroupInfo holds real members plus
	            // "add" and "reduce", so 3 entries means the user is alone; with 4 or more, and
	            // canQuit true, a toast asks them to appoint a manager by long-press first.
	            if((isOwner||isManager)&&canQuit&&members.size()>3) {
	                ToastUtils.showLong(GroupChatInfoActivity.this.getApplicationContext(), "长按其他人头像设置管理员，才能退出群");
	            }
	            else {
	                quitSession(sessionId);
	            }
	            break;
	        default:
	            break;
	        }
	    }
	    
	}
	/**
	 * Sends ACTION_UPDATE_CHAT_INFO to IMService with the group id, session id and chatForm 2;
	 * startService delivers it to the service whether or not it is already running.
	 */
	public void startChatService() {
        Intent intent = new Intent(GroupChatInfoActivity.this, IMService.class);
        intent.setAction(IMService.ACTION_UPDATE_CHAT_INFO);
        intent.putExtra("chatTargetId", groupId);
        intent.putExtra("chatId", sessionId);
        intent.putExtra("chatForm", 2);

        GroupChatInfoActivity.this.startService(intent);
    }
    /**
     * A null member returns at once, so neither success nor fail runs; otherwise both are handed
     * to GroupMemberUpdateTask on a new thread.
     */
    public void doMemberAction(UserSummary member, Runnable success, Runnable fail) {
        if(member == null)
            return;
        new Thread(new GroupMemberUpdateTask(this, member, success, fail)).start();
    }
	
    /**
     * Starts a new thread per call; nothing here blocks a second call while one is still running.
     */
    public void quitSession(int id) {
        new Thread(new GroupExitTask(this, id)).start();
    }
    
    /**
     * Linear scan of the manager list by id; returns false when managers is null; member must not
     * be null because equals is called on it.
     */
    public boolean containsMember(String member) {
        boolean flag = false;
        if(managers!=null) {
            for(int i = 0; i < managers.size(); i++) {
                if(member.equals(managers.get(i).getId())) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
    
	public class MemberAdapter extends BaseAdapter {
		final GroupChatInfoActivity activity = GroupChatInfoActivity.this;
	    /**
	     * Building an adapter resets members, discarding any entries already present.
	     */
	    public MemberAdapter() {
	        if(members == null) {
	            members = new ArrayList<UserSummary>();
	        }
	        else {
	            members.clear();
	        }
	    }
	    
	    /**
	     * Returns the new size, counting the "add" and "reduce" entries.
	     */
	    public int addMember(UserSummary member) {
            if(members == null) {
                members = new ArrayList<UserSummary>();
            }
            members.add(member);
            return members.size();
        }
	    
	    /**
	     * A null list adds nothing and returns the current size.
	     */
	    public int addMembers(List<UserSummary> member) {
            if(members == null) {
                members = new ArrayList<UserSummary>();
            }
            if(member == null)
                return members.size();
            for(int i = 0; i< member.size();i++) {
                members.add(member.get(i));
            }
            return members.size();
        }
	    /**
	     * Matches by id and returns true whenever member is not null, whether or not any entry
	     * matched; it does not notify the adapter.
	     */
	    boolean removeMember(UserSummary member) {
            boolean result = false;
            if(member == null)
                return result;
            if(members == null) {
                members = new ArrayList<UserSummary>();
            }
            for(int i = 0; i < members.size(); i++) {
                if(members.get(i).getId().equals(member.getId())) {
                    members.remove(i);
                }
            }
            result = true;
            return result;
        }
	    
	    /** The member just removed was a manager, so the manager list drops the member as well. */
	    void onAdminRemoved() {
	        if (managers != null && selectedMember != null) {
	            // Walking backwards keeps indexes of entries still to be visited valid after each
	            // removal.
	            for (int i = managers.size() - 1; i >= 0; i--) {
	                if (managers.get(i).getId().equals(selectedMember.getId())) {
	                    managers.remove(i);
	                }
	            }
	        }
	    }

	    /**
	     * A null list returns -1 and leaves members untouched; otherwise the contents are
	     * replaced, with no notify.
	     */
	    public int setMembers(List<UserSummary> member) {
            if(member == null)
                return -1;
            if(members == null) {
                members = new ArrayList<UserSummary>();
            }
            else {
                members.clear();
            }
            for(int i = 0; i< member.size();i++) {
                members.add(member.get(i));
            }
            return members.size();
        }
        @Override
        public int getCount() {
            if(members == null) {
                members = new ArrayList<UserSummary>();
            }
            // Rows of five, rounded up: 7 entries give (7+4)/5 = 2 rows, 10 give 2, 0 give 0.
            return (members.size()+4)/5;
        }

        @Override
        public Object getItem(int position) {
            if(members == null) {
                members = new ArrayList<UserSummary>();
            }
            // Returns the first entry of a row: with 7 entries, position 1 gives members.get(5)
            // and position 2 gives null.
            if(position<0||position*5>=members.size())
                return null;
            else
                return members.get(position*5);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * The one-element array is handed to the task as a place for its result; this method
         * returns as soon as the thread starts.
         */
        final void loadMembers() {
            MessageGroup[] result = new MessageGroup[1];
            new Thread(new GroupInfoLoadTask(this, result)).start();
        }
        
        public boolean loadGroupInfo() {
            boolean result = false;
            ImClient imClient = ImClient.getInstance();
            // Reads only the locally cached group record; the server is not asked here.
            MessageGroup group = imClient.readCachedGroupInfo(groupId);
            if(group != null) {
                sessionTitle = group.getTitle();
                owner = group.getSelected();
                managers = group.getPending();
                // currentUserNo comes from the Intent and is compared by id with the owner and
                // with each manager.
                if(owner != null && currentUserNo.equals(owner.getId())) {
                    isOwner = true;
                }
                else {
                    isOwner = false;
                }
                if(managers != null && containsMember(currentUserNo)) {
                    isManager = true;
                }
                else {
                    isManager = false;
                }
                List<UserSummary> tempMembers = group.getItems();
                // A group with no items returns false even though the role flags above were
                // already updated, and initViews then adds only "add".
                if(tempMembers != null && tempMembers.size() > 0) {
                    adapter.addMembers(tempMembers);
                    UserSummary add = new UserSummary();
                    add.setId("add");
                    adapter.addMember(add);
                    // The "reduce" entry that opens delete mode is offered only to owners and
                    // managers.
                    if(isManager||isOwner) {
                        UserSummary reduce = new UserSummary();
                        reduce.setId("reduce");
                        adapter.addMember(reduce);
                    }
                    adapter.notifyDataSetChanged();
                    result = true;
                }
            }
            return result;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupChatInfoItemView view;
            // Reuses a recycled row when given one, so every bind below must reset its listeners
            // and contents.
            if (convertView == null) {
                view = (GroupChatInfoItemView) LayoutInflater.from(
                        GroupChatInfoActivity.this).inflate(R.layout.groupchat_info_listitem, null);
            } 
            else {
                view = (GroupChatInfoItemView) convertView;
            }
            // The item view gets the whole list and the row index and picks its own five entries
            // from them.
            view.bindGroupMembers(members, position, deleteMode, isManager);
            
            // A click on the row itself reaches MemberClickListener, which for the
            // groupchat_info_body id leaves delete mode.
            view.setOnClickListener(new MemberClickListener(position));
            
            if (members != null) {
                // Only frames backed by an entry get new listeners: in the last row of 7 entries,
                // frames 0 and 1 are bound.
                for (int i = 0; i < 5; i++) {
                    if (position * 5 + i < members.size()) {
                        view.getFrameLayout(i).setOnClickListener(
                                new MemberClickListener(position));
                        UserSummary bf = view.getMemberEntity(i);
                        String id = bf.getId();
                        // The "add" and "reduce" entries get no long-press, so the admin popup
                        // opens only for real members.
                        if ((!"add".equals(id)) && (!"reduce".equals(id))) {
                            if (view.getFrameLayout(i) != null) {
                                view.getFrameLayout(i).setOnLongClickListener(
                                        new MemberLongClickListener(position));
                            }
                        }
                    }
                }
            }
            return view;
        }
        
        /**
         * canQuit ends up true exactly when there are no managers; when no entry reports
         * isEnabled() and managers is null, it keeps its previous value.
         */
        public void updateCanQuit() {
            //判断canQuit
            boolean isManagerLeaveQ = false;
            for(int c = 0; c < members.size(); c++) {
                if(members.get(c).isEnabled()) {
                    isManagerLeaveQ = true;
                }
            }
            if (isManagerLeaveQ) {

                if(managers!=null) {
                    if(managers.size()>0)
                        canQuit = false;
                    else
                        canQuit = true;
                }
                else {
                    canQuit = true;
                }
            } else {
                if(managers!=null) {
                    if(managers.size()>0)
                        canQuit = false;
                    else
                        canQuit = true;
                }
            }
        }
        
      public class MemberLongClickListener implements View.OnLongClickListener {
          final MemberAdapter adapter = MemberAdapter.this;

          private int position;

          public MemberLongClickListener(int position) {
              this.position = position;
          }

          @Override
          public boolean onLongClick(View v) {
              // Members without owner or manager rights get no popup and the long press is not
              // consumed.
              if(isManager || isOwner ) {
                  // falls through to turn the frame id into its index within the row
                  int position_child = -1;
                  switch (v.getId()) {
                      // Example: a press on frame3 enters at the frame3 case with -1 and passes
                      // three increments, giving index 2.
                      case R.id.groupchat_info_frame5:
                          position_child++;
                      case R.id.groupchat_info_frame4:
                          position_child++;
                      case R.id.groupchat_info_frame3:
                          position_child++;
                      case R.id.groupchat_info_frame2:
                          position_child++;
                      case R.id.groupchat_info_frame1:
                          position_child++;
                          // The row is found again through the tag matching its position, so this
                          // relies on the row view carrying that tag.
                          View viewTemp = listView.findViewWithTag(position);

                          if (viewTemp instanceof GroupChatInfoItemView) {
                              // Kept in the activity field so onAdminRemoved can later find the
                              // same member.
                              selectedMember = ((GroupChatInfoItemView) viewTemp)
                                      .getMemberEntity(position_child);

                              if (selectedMember != null
                                      && selectedMember.getId() != null) {
                                  
                                  LinearLayout layoutBoard = (LinearLayout) LayoutInflater.from(GroupChatInfoActivity.this).inflate(
                                          R.layout.groupchat_info_operate, null);
                                  FrameLayout.LayoutParams parseEditParams = new FrameLayout.LayoutParams(
                                          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                                  final AnimatedPopup dialogHelper = new AnimatedPopup(GroupChatInfoActivity.this, layoutBoard, parseEditParams, R.anim.trans_up_in, R.anim.trans_down_out);
                                  Button setManagerButton = (Button) layoutBoard.findViewById(R.id.groupchat_info_setmanager);
                                  Button deleteButton = (Button) layoutBoard.findViewById(R.id.groupchat_info_delete);

                                  // The set-manager button reads as "cancel manager" when an owner
                                  // presses a member whose isSelected() is true.
                                  if (isOwner && selectedMember.isSelected()) {
                                      setManagerButton.setText("取消管理员");
                                  }

                                  // Both popup listeners receive this listener and the popup,
                                  // which they use once their action is chosen.
                                  setManagerButton.setOnClickListener(new AdminToggleClickListener(this, dialogHelper));
                                  deleteButton.setOnClickListener(new MemberRemoveClickListener(this, dialogHelper));
                                  dialogHelper.showAtLocation(GroupChatInfoActivity.this.getWindow().getDecorView(), 
                                          Gravity.CENTER, 0, 0);
                                  return true;
                              }
                          }
                  }
              }
              // Returns false so the long press is not consumed when no popup has been
              // shown.
              return false;
          }
      }
      
        public class MemberClickListener implements View.OnClickListener {
            final MemberAdapter adapter = MemberAdapter.this;
    
            private int position;
    
            public MemberClickListener(int position) {
                this.position = position;
            }
    
            @Override
            public void onClick(View v) {
                // falls through to turn the frame id into its index within the row
                int position_child = -1;
                switch (v.getId()) {
                case R.id.groupchat_info_body:
                    leaveDeleteMode();
                    break;
                case R.id.groupchat_info_frame5:
                    position_child++;
                case R.id.groupchat_info_frame4:
                    position_child++;
                case R.id.groupchat_info_frame3:
                    position_child++;
                case R.id.groupchat_info_frame2:
                    position_child++;
                case R.id.groupchat_info_frame1:
                    position_child++;
                    View viewTemp = listView.findViewWithTag(position);
                    if(viewTemp instanceof GroupChatInfoItemView) {
                        UserSummary member = ((GroupChatInfoItemView)viewTemp).getMemberEntity(position_child);
                        if(member != null && member.getId() != null) {
                            if(member.getId().equals("add")) {
                                // The picker gets every real member except the current user, each
                                // wrapped as a ChatUser whose circle id is the member id.
                                ArrayList<ChatUser> preSelected = new ArrayList<ChatUser>();
                                ChatUser user;
                                for(int i = 0; i < members.size(); i++) {
                                    String temp = members.get(i).getId();
                                    if(temp.equals("add")||temp.equals("reduce")||temp.equals(currentUserNo))
                                        continue;
                                    user = new ChatUser();
                                    user.setCircleId(temp);
                                    preSelected.add(user);
                                }
                                Intent intent = new Intent(GroupChatInfoActivity.this, IMFriendsSearchActivity.class);
                                intent.putExtra("returntype", 2);
                                intent.putExtra("groupid",groupId);
                                intent.putExtra("sessionid",sessionId);
                                intent.putExtra("preSelectedLock",true);
                                if(preSelected != null)
                                    intent.putExtra("preSelected", preSelected);
                                // Request code 1 brings the result back to onActivityResult, where
                                // result code 2 schedules a refresh.
                                startActivityForResult(intent, 1);
                            }
                            else if(member.getId().equals("reduce")) {
                                // Redrawing passes deleteMode=true into every row bind.
                                deleteMode = true;
                                adapter.notifyDataSetChanged();
                            }
                            else if(deleteMode) {
                                if(isManager) {
                                    if(canQuit) {
                                        // The messages in these branches treat isSelected() as
                                        // marking a manager and isEnabled() as marking the
                                        // creator; with exactly 3 entries the user is the only
                                        // real member left and simply quits.
                                        if(member.isSelected()) {
                                            if(members.size()==3)
                                                quitSession(sessionId);
                                            else {
                                                ToastUtils.showShort(GroupChatInfoActivity.this.getApplicationContext(), "长按其他人头像设置管理员，才能退出群");
                                                deleteMode = false;
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                        else {
                                            // Each remove task is passed as the success runnable;
                                            // no fail action is given.
                                            GroupMemberRemoveTask runnable = new GroupMemberRemoveTask(this, member);
                                            doMemberAction(member, runnable, null);
                                        }
                                    }
                                    else {
                                        // Without canQuit a manager may remove plain members and
                                        // remove themself by quitting, but not other managers or
                                        // the creator.
                                        if(!member.isEnabled()) {
                                            if(member.isSelected()) {
                                                if(member.getId().equals(currentUserNo)) {
                                                    quitSession(sessionId);
                                                }
                                                else {
                                                    ToastUtils.showShort(GroupChatInfoActivity.this.getApplicationContext(), "管理员不能删除管理员");
                                                }
                                            }
                                            else {
                                                GroupMemberRemoveAltTask runnable = new GroupMemberRemoveAltTask(this, member);
                                                doMemberAction(member, runnable, null);
                                            }
                                        }
                                        else {
                                              ToastUtils.showLong(GroupChatInfoActivity.this.getApplicationContext(), "无法删除创建者");
                                        }
                                    }
                                    
                                }
                                else if(isOwner) 
                                {
                                    // With canQuit an owner tapping the creator quits only when
                                    // alone (3 entries); otherwise a toast asks them to appoint a
                                    // manager and delete mode ends.
                                    if(canQuit) {
                                        if(member.isEnabled()) {
                                            if(members.size()==3)
                                                quitSession(sessionId);
                                            else {
                                                ToastUtils.showLong(GroupChatInfoActivity.this.getApplicationContext(), "长按其他人头像设置管理员，才能退出群");
                                                deleteMode = false;
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                        else {
                                            GroupMemberRemoveSecondTask runnable = new GroupMemberRemoveSecondTask(this, member);
                                            doMemberAction(member, runnable, null);
                                        }
                                    }
                                    else {
                                        // Without canQuit an owner tapping the creator quits at
                                        // once; any other member goes to
                                        // GroupMemberAdminRefreshTask.
                                        if(member.isEnabled()) {
                                            quitSession(sessionId);
                                        }
                                        else {                                  
                                            GroupMemberAdminRefreshTask runnable = new GroupMemberAdminRefreshTask(this, member);
                                            doMemberAction(member, runnable, null);
                                        }
                                    }
                                }
                            }
                            else {
                                // Outside delete mode a tap on a real member opens
                                // KongjianActivity with that member's id and WoStatus 2.
                                Intent intent = new Intent();   
                                intent.putExtra("WoStatus", 2);
                                intent.putExtra("UserCryptId", member.getId());
                                intent.setClass(GroupChatInfoActivity.this, KongjianActivity.class);  
                                startActivity(intent);    
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
}
