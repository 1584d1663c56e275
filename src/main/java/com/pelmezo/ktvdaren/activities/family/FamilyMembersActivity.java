/*
 * Shows one family's member list, with prefix search and actions on each row: expand, delete,
 * recommend or unrecommend, set or cancel the deputy chieftain, and open a profile. onCreate reads
 * the intent extras in initViews, wires the views in initListeners, posts loadMembersTask through
 * scheduleReload, and asks the server for the recommended users. MembersAdapter keeps the full
 * member list, and its MembersFilter publishes the matching subset, which headerAdapter wraps to
 * track the one expanded row. Row buttons reach handleItemAction, which either starts a
 * FamilyUserTask or background thread against the family service or opens a confirmation popup.
 * The recommendUsers cache is checked before a new recommendation is sent.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.IMFriendsSearchActivity;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter;
import com.pelmezo.ktvdaren.model.FamilyMembersItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.MediaController;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyRecommendUserHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.family.FamilyRecommendUserEntity;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * Implements OnScrollListener only to record the latest scroll state in scrollState; onScroll does
 * nothing.
 */
public class FamilyMembersActivity extends BaseAty implements AbsListView.OnScrollListener
{

    
    /**
     * One listener class serves the back button, the search field, the search and clear icons and
     * the top-right button, and picks the branch by view id; any other id reaches default and does
     * nothing.
     */
    public class TopBarClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.topbar_btn_back:
                    finish();
                    break;
                case R.id.familymembers_search_search_py:
                    // dispatchTouchEvent makes the field unfocusable when a touch below the search
                    // bar hides the keyboard, so a tap on the field has to make it focusable again
                    // before focus can return.
                    searchEdit.setFocusable(true);
                    searchEdit.requestFocus();
                    searchEdit.requestFocusFromTouch();
                    searchEdit.setSelection(searchEdit.length());
                    // Sets the window mode and also calls showSoftInput, so the keyboard appears
                    // at once and the cursor sits after the last character.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    InputMethodManager inputManager = (InputMethodManager) FamilyMembersActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(searchEdit, 0);

                    break;
                case R.id.familymembers_search_search_clear:
                    // Clearing the Editable empties the field; searchText is reset too, so
                    // setSelection receives length 0 and puts the cursor at the start.
                    searchEdit.getText().clear();
                    searchText = "";
                    searchEdit.setSelection(searchText.length());
                    break;
                case R.id.topbar_btn_right1:
                    // Builds the preselection from adapter.getMembers(), which is the full
                    // unfiltered list, so members hidden by the current search are still passed
                    // on; each ChatUser carries only the member id as its circle id.
                    ArrayList<ChatUser> temp = new ArrayList<ChatUser>();
                    if (membersAdapter != null)
                    {
                        ArrayList<UserSummary> tempUsers = membersAdapter.getMembers();
                        if (tempUsers != null)
                        {
                            for (int i = 0; i < tempUsers.size(); i++)
                            {
                                String cryptId = tempUsers.get(i).getId();
                                ChatUser user = new ChatUser();
                                user.setCircleId(cryptId);
                                temp.add(user);
                            }
                        }
                    }
                    // The member search screen gets the family id and name plus the preselected
                    // members, with preSelectedLock set to true.
                    Intent intent = new Intent(FamilyMembersActivity.this, IMFriendsSearchActivity.class);
                    intent.putExtra("returntype", 5);
                    intent.putExtra("groupid", familyId);
                    intent.putExtra("groupname", familyName);
                    intent.putExtra("preSelectedLock", true);
                    if (temp != null)
                    {
                        intent.putExtra("preSelected", temp);
                    }
                    startActivity(intent);

                default:
                    break;
            }
        }
    }

    private EditText searchEdit;

    /**
     * Holds the last search text; in the code shown it is only reset to the empty string by the
     * clear button.
     */
    private String searchText = "";

    private ImageView searchGoView;

    private View backButton;

    private ListFooterLoadView footerView;

    /**
     * Replaced by a new popup each time a recommend or deputy action starts, so it always refers
     * to the most recent action's progress popup.
     */
    CommonPopupWindow progressDialog = null;

    private ImageButton topbarRightButton;

    String familyName;

    private InputMethodManager inputMethodManager;

    /**
     * Set by dispatchTouchEvent to the return value of hideSoftInputFromWindow, which is true only
     * when the keyboard was actually showing and got hidden.
     */
    private boolean softInputShown;

    ImageView searchClearView;

    /**
     * Must run after initViews, because every view it touches is looked up there; running it
     * earlier would throw NullPointerException.
     */
    private void initListeners()
    {
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();

        backButton.setOnClickListener(new TopBarClickListener());
        searchEdit.setOnClickListener(new TopBarClickListener());
        searchGoView.setOnClickListener(new TopBarClickListener());
        searchClearView.setOnClickListener(new TopBarClickListener());
        topbarRightButton.setOnClickListener(new TopBarClickListener()) ;

        searchEdit.setSelection(0);
        // Until this assignment the manager is null; dispatchTouchEvent checks for null, so
        // touches that arrive before this point skip the keyboard handling.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.setOnFocusChangeListener(new FocusChangeLogger3(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher2(this));

        // setup listview.
        membersAdapter = new MembersAdapter();
        // wrapper.
        headerAdapter = new CheckableWrapperAdapter(membersAdapter, new ExpandViewFactory(this));
        // Inflated without a parent and hidden at first; a click on it goes to
        // LoadMoreClickListener3.
        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        footerView.hideAll();
        footerView.setOnClickListener(new LoadMoreClickListener3(this));
        // The footer is added before setAdapter, which older ListView versions require; otherwise
        // addFooterView throws.
        listView.addFooterView(footerView);
        // The list shows headerAdapter, the checkable wrapper, and not membersAdapter itself, so
        // expanded-row state lives in the wrapper.
        listView.setAdapter(headerAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new ListItemClickListener(this));

        // The loading view is shown as soon as the listeners are wired; a retry from it is handled
        // by RetryLoadingListener.
        loadingProgress = (LoadingDataProgress) findViewById(R.id.familymembers_loading);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.setOnLoadingDataActionListener(new RetryLoadingListener(this));
    }

    PullToRefreshListView listView;

    LoadingDataProgress loadingProgress;

    boolean isExpanding;

    List<UserSummary> members;

    UserSummary currentMember;
    
    MembersAdapter membersAdapter;

    CheckableWrapperAdapter headerAdapter;
   
    boolean isReady = true;

    /**
     * This default is overwritten in initViews whenever an Intent exists. If the Intent
     * lacks the familyid extra, the field becomes null.
     */
    String familyId = "TYundLFgzpQE";
    
    String pendingText;

    boolean isCreatorView;
    
    boolean isSecondaryView;

    /**
     * Defaults to PASSAGER when the intent has no Level extra; it also controls the top-right
     * button and goes to every row bind.
     */
    FamilyAlbumAty.MemberRole userLevel;

    /**
     * Read in onDestroy; when true, message 30 is sent to BroadCastServer.handler as the activity
     * goes away.
     */
    boolean needsRefresh = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the main looper.
     */
    Handler handler = new Handler();

    /**
     * Does nothing while loadMembersTask is null; the field initializer sets it when the activity
     * is constructed, so in practice the post always happens.
     */
    public void scheduleReload()
    {
        if (loadMembersTask != null)
        {
            handler.removeCallbacks(loadMembersTask);
            handler.postDelayed(loadMembersTask, 200);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familymembers_activity);
        
        initViews();
        initListeners();
        // This starts the first member load through loadMembersTask, 200 ms later on the
        // main handler. Any earlier pending post is removed first, so repeated calls do not stack.
        scheduleReload();
        requestRecommendUsers(familyId);
    }
    
    @Override
    protected void onDestroy()
    {
        if (needsRefresh)
        {
            BroadCastServer.handler.sendEmptyMessage(30);
        }
        super.onDestroy();
    }

    private void initViews()
    {
        // An intent with no familyid extra leaves familyId null, and that null value is then
        // passed to the reload and recommend requests.
        Intent intent = getIntent();
        if (intent != null)
        {
            familyId = intent.getStringExtra("familyid");
            familyName = intent.getStringExtra("familyname");
            userLevel = (FamilyAlbumAty.MemberRole) intent.getSerializableExtra("Level");
            if(userLevel == null)
                userLevel = FamilyAlbumAty.MemberRole.PASSAGER;
        }
        listView = (PullToRefreshListView) findViewById(R.id.familymembers_listview);
        backButton = findViewById(R.id.topbar_btn_back);
        TextView textView = (TextView) findViewById(R.id.topbar_txt_title);
        textView.setText(R.string.familymembers_string);
        searchEdit = (EditText) findViewById(R.id.familymembers_search_search_py);
        searchGoView = (ImageView) findViewById(R.id.familymembers_search_search_go);
        searchClearView = (ImageView) findViewById(R.id.familymembers_search_search_clear);
        topbarRightButton = (ImageButton) findViewById(R.id.topbar_btn_right1) ;
        topbarRightButton.setImageResource(R.drawable.im_conversation_topmenu_edit);
        // INVISIBLE rather than GONE keeps the button's space in the top bar, so the title does
        // not move for members who are not the creator.
        if(userLevel == FamilyAlbumAty.MemberRole.CREATOR)
            topbarRightButton.setVisibility(View.VISIBLE);
        else
            topbarRightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Created with this activity when the instance is constructed; scheduleReload posts this same
     * runnable each time, so one pending reload at most is queued.
     */
    Runnable loadMembersTask = new RefreshMembersTask(FamilyMembersActivity.this);

    // Maps an adapter position to the index among the list's visible children.
    private int headerAwareIndex(int position)
    {
        // getFirstVisiblePosition counts header rows too, so the header count is added to turn an
        // adapter position into a child index. Example: 1 header, position 5, first visible 3
        // gives 1 + 5 - 3 = 3.
        return listView.getHeaderViewsCount() + position - listView.getFirstVisiblePosition();
    }

    /**
     * Receives the id of the button clicked inside a row and the row's adapter position, and runs
     * the matching action for that member.
     */
    public void handleItemAction(int id, int position)
    {
        switch (id)
        {
            case R.id.familymembers_item_expand:
                // While isExpanding is true, expand clicks are ignored completely.
                if (!isExpanding)
                {
                    int index = headerAwareIndex(position);
                    Log.d("FamilyMembersActivity", "click index = " + index);
                    View controllerView = listView.getChildAt(index);
                    if (controllerView != null && controllerView instanceof MediaController)
                    {
                        // A playing controller is made visible and the code falls through to fold
                        // the other rows. Otherwise the row is locked, checked position -1 clears
                        // the expanded row, and the break leaves the whole switch.
                        if (((MediaController) controllerView).isPlaying())
                        {
                            ((MediaController) controllerView).setVisible(true);
                            Log.d("FamilyMembersActivity", "expand index = " + index);
                            
                        } else
                        {
                            ((MediaController) controllerView).setLocked(true);
                            Log.d("FamilyMembersActivity", "fold index = " + index);
                            headerAdapter.setCheckedPosition(-1);
                            break;
                        }
                    }
                    
                    // fold every other visible item.
                    int childCount = listView.getChildCount();
                    // Only the rows on screen are folded here; rows off screen pick up the new
                    // checked position from headerAdapter when they are rebound.
                    for (int i = 0; i < childCount; i++)
                    {
                        if (i != index)
                        {
                            View others = listView.getChildAt(i);
                            if (others != null && others instanceof MediaController)
                            {
                                ((MediaController) others).setLocked(true);
                            }
                        }
                    }
                    headerAdapter.setCheckedPosition(position);
                }
                break;
            case R.id.familymembers_item_delete:
                FamilyMembersItemView itemView;
                // Finds the row whose tag equals the boxed position, so the action uses the member
                // bound to the on-screen view and not an adapter lookup.
                itemView = (FamilyMembersItemView) listView.findViewWithTag(position);
                if (itemView.getMsgGroupMemberEntity() != null)
                {
                    final int index = position;
                    final UserSummary entity = itemView.getMsgGroupMemberEntity();
                    LinearLayout view = (LinearLayout) LayoutInflater.from(FamilyMembersActivity.this).inflate(
                        R.layout.chatnote_delete_popup, null);
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                    // The popup slides in from the bottom with the given animations; its layout
                    // spans the full width and wraps its height at the bottom gravity.
                    AnimatedPopup animatedPopup = new MemberActionDialog(FamilyMembersActivity.this,
                        FamilyMembersActivity.this, view, param, R.anim.trans_up_in, R.anim.trans_down_out);
                    Button clear_Button = (Button) view.findViewById(R.id.chatnote_bttn_clear);
                    Button cancel_Button = (Button) view.findViewById(R.id.chatnote_bttn_cancel);
                    TextView delete_Title = (TextView) view.findViewById(R.id.chatnote_delete_title);
                    TextView delete_Text = (TextView) view.findViewById(R.id.chatnote_delete_text);
                    clear_Button.setText("确认");
                    delete_Title.setText("删除家族成员");
                    delete_Text.setText("您确定要删除该成员吗？");
                    // Both buttons carry the row position as their tag, and both share one
                    // DeleteMemberClickListener, which holds the popup and the member entity.
                    clear_Button.setTag(index);
                    cancel_Button.setTag(index);
                    DeleteMemberClickListener clickListener = new DeleteMemberClickListener(
                        FamilyMembersActivity.this, animatedPopup, entity);
                    cancel_Button.setOnClickListener(clickListener);
                    clear_Button.setOnClickListener(clickListener);
                    animatedPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.familymembers_item_recommend:
                // Caps recommendations at four cached entries. Example: with 4 in recommendUsers a
                // toast is shown and nothing is sent; with 3 the request goes out.
                if (recommendUsers != null && recommendUsers.size() >= 4)
                {
                    ToastUtils.showShort(FamilyMembersActivity.this, "亲，当前推荐用户数已满，请先取消已有的用户推荐再重新推荐！");
                } else
                {
                    itemView = (FamilyMembersItemView) listView.findViewWithTag(position);
                    if (itemView.getMsgGroupMemberEntity() != null)
                    {
                        UserSummary member = itemView.getMsgGroupMemberEntity();
                        // An existing progress popup is asked to dismiss before a new one replaces
                        // the field, so two popups are not left showing.
                        if (progressDialog != null)
                            progressDialog.scheduleTryDismiss();
                        progressDialog = new CommonPopupWindow(FamilyMembersActivity.this);
                        progressDialog.showFor("用户推荐设置中，请稍候...", 0, 0, false, null);
                        progressDialog.showNow();
                        // Operation 1 equals OP_ADD, so FamilyUserTask builds the insertfamilyuser
                        // URL for this member.
                        requestFamilyUserChange(1, familyId, member.getId());
                    }
                }
                break;
            case R.id.familymembers_item_cancle_recommend:
                itemView = (FamilyMembersItemView) listView.findViewWithTag(position);
                if (itemView.getMsgGroupMemberEntity() != null)
                {
                    UserSummary member = itemView.getMsgGroupMemberEntity();
                    if (progressDialog != null)
                        progressDialog.scheduleTryDismiss();
                    progressDialog = new CommonPopupWindow(FamilyMembersActivity.this);
                    progressDialog.showFor("用户推荐取消中，请稍候...", 0, 0, false, null);
                    progressDialog.showNow();
                    // Operation 2 equals OP_REMOVE, which maps to the deletefamuser URL in
                    // FamilyUserTask.execute.
                    requestFamilyUserChange(2, familyId, member.getId());
                }
                break;

            case R.id.familymembers_item_set_secondary_chieftain:
                itemView = (FamilyMembersItemView) listView.findViewWithTag(position);
                if (itemView.getMsgGroupMemberEntity() != null)
                {
                    UserSummary member = itemView.getMsgGroupMemberEntity();
                    progressDialog = new CommonPopupWindow(FamilyMembersActivity.this);
                    // The popup is given SecondaryChiefCallback, and the request runs on a new
                    // plain Thread through SetChiefTask, away from the main thread.
                    progressDialog.showFor("正在设置副酋长", 0, 0, false, new SecondaryChiefCallback(this));
                    progressDialog.showNow();
                    new Thread(new SetChiefTask(this, member)).start();
                }
                break;
            case R.id.familymembers_item_cancle_secondary_chieftain:
                itemView = (FamilyMembersItemView) listView.findViewWithTag(position);
                if (itemView.getMsgGroupMemberEntity() != null)
                {
                    UserSummary member = itemView.getMsgGroupMemberEntity();
                    progressDialog = new CommonPopupWindow(FamilyMembersActivity.this);
                    // Same pattern as setting a deputy, using CancelDeputyCallback and a
                    // CancelDeputyTask on its own thread.
                    progressDialog.showFor("正在取消副酋长", 0, 0, false, new CancelDeputyCallback(this));
                    progressDialog.showNow();
                    new Thread(new CancelDeputyTask(this, member)).start();
                }
                break;
            case R.id.familymembers_image:
                itemView = (FamilyMembersItemView) listView.findViewWithTag(position);
                if (itemView.getMsgGroupMemberEntity() != null)
                {
                    UserSummary entity = itemView.getMsgGroupMemberEntity();

                    // Opens the member's space page, with WoStatus 2 and the member id passed as
                    // UserCryptId.
                    Intent intent = new Intent();
                    intent.putExtra("WoStatus", 2);
                    intent.putExtra("UserCryptId", entity.getId());
                    intent.setClass(FamilyMembersActivity.this, KongjianActivity.class);
                    startActivity(intent);
                }
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only touches below the top edge of the list's parent view count; touches on the search
        // bar above it pass straight to the normal dispatch.
        boolean inRect = ev.getY() > ((View) listView.getParent()).getTop();

        boolean conceded = false;

        if (inRect)
        {
            // touch below the search bar: hide the keyboard if any and consume the event if it was shown.
            softInputShown = false;
            if (inputMethodManager != null)
            {
                softInputShown = inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Making the field unfocusable stops it from taking focus back after the keyboard
                // is hidden; the search-field click branch undoes this.
                searchEdit.setFocusable(false);
            }
            if (!softInputShown)
            {
                conceded = super.dispatchTouchEvent(ev);
            } else
            {
                conceded = true;
            }

        } else
        {
            conceded = super.dispatchTouchEvent(ev);
        }
        return conceded;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // volatile makes the latest scroll state written here on the main thread visible to reads
        // from other threads.
        this.scrollState = scrollState;

    }

    volatile int scrollState;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    /**
     * Operation codes given to the ApiTask constructors; FamilyUserTask.execute compares
     * getPriority() against OP_ADD and OP_REMOVE, and RecommendUsersTask is created with OP_QUERY.
     */
    final int OP_ADD = 1, OP_REMOVE = 2, OP_QUERY = 3;

    /**
     * Wraps one FamilyUserTask in a RecommendResultHandler bound to this activity and calls
     * createWorker on it; the handler is returned to the caller.
     */
    public NetworkTask<ApiTask> requestFamilyUserChange(int op, String familyId, String userId)
    {
        NetworkTask<ApiTask> callee = new RecommendResultHandler(this);
        callee.addItem(new FamilyUserTask(op, familyId, userId));
        callee.createWorker();
        return callee;
    }
    /**
     * Sends one add or remove request for a family user. Both ids go into the query string exactly
     * as given.
     */
    class FamilyUserTask extends ApiTask
    {
        private String familyId;

        private String userId;

        public FamilyUserTask(int operator, String familyId, String userId)
        {
            super(operator);
            this.familyId = familyId;
            this.userId = userId;
        }

        @Override
        public int execute(HttpClient client, HashMap<String, Object> cache, Object... params) throws Exception
        {
            // The operation code passed to the constructor is read back here through
            // getPriority().
            int op = getPriority();
            String url = null;
            int retval = 2;
            if (op == OP_ADD)
            {
                url = ServerUrls.serviceV2Url + "FamilyService.aspx?op=insertfamilyuser"
                    + "&famid=" + familyId + "&userid=" + userId;
            } else if (op == OP_REMOVE)
            {
                url = ServerUrls.serviceV2Url + "FamilyService.aspx?op=deletefamuser" + "&famid="
                    + familyId + "&userid=" + userId;
            } else
            {
                // Any operation other than add or remove sends a null string result to the queue,
                // if there is one, and returns -3 without making a request.
                if (getQueue() != null)
                {
                    getQueue().sendStringResult(op, null);
                }
                return -3;
            }
            // A null body sends a null string result, so the receiver sees the operation code with
            // no data.
            byte[] data = get(url);
            if (data == null)
            {
                if (getQueue() != null)
                {
                    getQueue().sendStringResult(op, null);
                }
            } else
            {
                XmlParser<ResultStrHandler> parser = new XmlParser<ResultStrHandler>();
                CodeName code = parser.parse(new ResultStrHandler(), data).getResult();
                // When the parser yields no CodeName, nothing is sent at all. The receiver then
                // gets no message, unlike the null-body case.
                if (getQueue() != null && code != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("userno", userId);
                    bundle.putSerializable("result", code);
                    getQueue().sendBundleResult(op, bundle);
                }
            }
            // Returns 2 whether or not any result was delivered.
            return retval;
        }
    }
    /**
     * Uses OP_QUERY for the task, and MembersListHandler receives what RecommendUsersTask sends.
     */
    public NetworkTask<ApiTask> requestRecommendUsers(String familyId)
    {
        NetworkTask<ApiTask> callee = new MembersListHandler(this);
        callee.addItem(new RecommendUsersTask(OP_QUERY, familyId));
        callee.createWorker();
        return callee;
    }
    /*
     * 本地缓存推荐用户列表
     */
    private ArrayList<FamilyRecommendUserEntity> recommendUsers = null;

    /**
     * Returns true on the first entry whose user id equals userId. A null or empty userId, or an
     * empty or missing cache, gives false, and null entries are skipped.
     */
    final boolean isRecommended(String userId)
    {
        boolean result = false;
        if (userId != null && !userId.equals("") && recommendUsers != null && recommendUsers.size() > 0)
        {
            for (int i = 0; i < recommendUsers.size(); i++)
            {
                if (recommendUsers.get(i) != null)
                {
                    String above = recommendUsers.get(i).getUserId();
                    if (userId.equals(above))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Creates the cache list on first use and appends without checking for duplicates, so adding
     * the same id twice stores two entries.
     */
    final void addRecommendUser(String userId)
    {
        if (userId != null && !userId.equals(""))
        {
            if (recommendUsers == null)
                recommendUsers = new ArrayList<FamilyRecommendUserEntity>();
            FamilyRecommendUserEntity entity = new FamilyRecommendUserEntity();
            entity.setUserId(userId);
            recommendUsers.add(entity);
        }
    }

    /**
     * Removes every entry with a matching id, not only the first one.
     */
    final void removeRecommendUser(String userId)
    {
        if (userId != null && !userId.equals("") && recommendUsers != null && recommendUsers.size() > 0)
        {
            for (int i = 0; i < recommendUsers.size(); i++)
            {
                if (recommendUsers.get(i) != null)
                {
                    String above = recommendUsers.get(i).getUserId();
                    if (userId.equals(above))
                    {
                        recommendUsers.remove(i);
                        // Stepping i back after a removal makes the loop look at the element that
                        // moved into slot i. Example: removing b from [a, b, b] removes index 1,
                        // re-checks index 1, and removes the second b too.
                        i--;
                }
                }
            }
        }
    }

    /**
     * Stores the given list reference itself, so later add and remove calls change the caller's
     * list.
     */
    void setRecommendUsers(ArrayList<FamilyRecommendUserEntity> usersList)
    {
        recommendUsers = usersList;
    }

    // Delete family member.
    void deleteFamilyUser(String userId, String familyId)
    {
        // Sends the delete as a ServiceRequest to FamilyService.aspx with op deletefamuser;
        // FamilyXmlCallback handles the reply.
        FamilyXmlCallback callback = new FamilyXmlCallback(FamilyMembersActivity.this);
        String param = "famid=" + familyId + "&userid=" + userId;
        ServiceRequest task = new ServiceRequest("FamilyService.aspx",
            "deletefamuser", param);
        task.execute(callback);
    }

    /**
     * Fetches every recommended user of one family with op getallrecuser.
     */
    class RecommendUsersTask extends ApiTask
    {
        private String familyId;

        public RecommendUsersTask(int operator, String familyId)
        {
            super(operator);
            this.familyId = familyId;

        }

        @Override
        public int execute(HttpClient client, HashMap<String, Object> cache, Object... params) throws Exception
        {
            String url = ServerUrls.serviceV2Url + "FamilyService.aspx?op=getallrecuser" + "&famid="
                + familyId;
            // With no response body, a null string result is sent under this task's priority code.
            byte[] data = get(url);
            if (data == null)
            {
                if (getQueue() != null)
                {
                    getQueue().sendStringResult(getPriority(), null);
                }
            } else
            {

                XmlParser<FamilyRecommendUserHandler> parser = new XmlParser<FamilyRecommendUserHandler>();
                // The parsed list is sent as a Serializable result, whatever the parser returns,
                // and the method returns 2 in both cases.
                ArrayList<FamilyRecommendUserEntity> recommendUsers = parser.parse(new FamilyRecommendUserHandler(), data)
                    .getRecommendUsers();
                if (getQueue() != null)
                {
                    getQueue().sendSerializableResult(getPriority(), recommendUsers);
                }
            }
            return 2;
        }
    }

    /**
     * Keeps allMembers as the source list and filteredMembers as the list shown. The count and
     * items come only from filteredMembers, so the list is empty until a filter pass publishes
     * results.
     */
    public class MembersAdapter extends BaseAdapter implements Filterable
    {
        final FamilyMembersActivity activity = FamilyMembersActivity.this;
        private ArrayList<UserSummary> allMembers;

        private ArrayList<UserSummary> filteredMembers;

        /**
         * Field initializers have run before this body, so allMembers is still null here and a new
         * empty list is created.
         */
        public MembersAdapter()
        {
            if (allMembers == null)
            {
                allMembers = new ArrayList<UserSummary>();
            } else
            {
                allMembers.clear();
            }
        }

        /**
         * Returns the adapter's own full list, not a copy and not the filtered view.
         */
        public ArrayList<UserSummary> getMembers()
        {
            return allMembers;
        }

        /**
         * Copies the given members into the existing allMembers list, then runs the current
         * keyword again so the filtered view matches the new data. A null argument leaves the list
         * empty.
         */
        public void setMembers(List<UserSummary> groupMembers)
        {
            if (allMembers == null)
            {
                allMembers = new ArrayList<UserSummary>();
            } else
            {
                allMembers.clear();
            }
            if (groupMembers != null)
            {
                for (int i = 0; i < groupMembers.size(); i++)
                {
                    allMembers.add(groupMembers.get(i));
                }
            }

            // getFilter is called for its side effect: it makes sure membersFilter exists and has
            // its delayer before it is used next.
            getFilter();
            // Old results must be dropped first; otherwise a keyword that extends the previous one
            // would filter the stale subset instead of the new list.
            membersFilter.clearLastResults();
            // Filter.filter runs performFiltering on a worker thread and publishResults on the
            // main thread, so the list changes later, not during this call.
            membersFilter.filter(searchKeyword);
        }

        @Override
        public int getCount()
        {
            return filteredMembers == null ? 0 : filteredMembers.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Positions outside the filtered list give null, and getView then returns the row
            // unbound.
            if (filteredMembers != null && position >= 0 && position < filteredMembers.size())
            {
                return filteredMembers.get(position);
            } else
            {
                return null;
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Runs MembersUpdateTask on a new thread, handing it this adapter and a one-element
         * MessageGroup array.
         */
        final void loadMembersInBackground()
        {
            final MessageGroup[] recent = new MessageGroup[1];
            Thread bgThread = new Thread(new MembersUpdateTask(this, recent));
            bgThread.start();
        }

        /**
         * The uppercased key from the last filter pass. A new key that starts with it may reuse
         * the previous results, and setMembers passes it on to filter again.
         */
        String searchKeyword;

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FamilyMembersItemView itemView;
            // Reuses the recycled row when the list offers one; a new row is inflated without a
            // parent.
            if (convertView == null)
            {
                itemView = (FamilyMembersItemView) LayoutInflater.from(FamilyMembersActivity.this).inflate(
                    R.layout.familymembers_list_item, null);
            } else
            {
                itemView = (FamilyMembersItemView) convertView;
            }
            Object itemEntity = getItem(position);

            // Binds the member together with its position and the viewer's flags and role, so the
            // row can decide which action buttons apply.
            if (itemEntity != null && itemEntity instanceof UserSummary)
            {
                itemView.bind(
                    (UserSummary) itemEntity, position, isCreatorView, isSecondaryView, userLevel);

            }
            return itemView;
        }

        private MembersFilter membersFilter;

        @Override
        public Filter getFilter()
        {
            // Created once and installed with the custom delayer; later calls return the same
            // instance.
            if (membersFilter == null)
            {
                membersFilter = new MembersFilter();
                setFilterDelayer(membersFilter);
            }
            return membersFilter;
        }

        // Installs a custom delayer on the filter through the hidden Filter.setDelayer API.
        private void setFilterDelayer(Filter filter)
        {
            // Uses reflection because Filter$Delayer and setDelayer are not public API. The
            // interface is implemented at runtime by a Proxy whose calls go to DebounceHandler.
            try
            {
                Class delayerInterface = Class.forName("android.widget.Filter$Delayer");
                ClassLoader loader = delayerInterface.getClassLoader();
                Class[] interfaces = new Class[] { delayerInterface };
                Object debounceHandler = Proxy.newProxyInstance(loader, interfaces, new DebounceHandler(this));
                Method setDelayer = Filter.class.getMethod("setDelayer", delayerInterface);
                setDelayer.setAccessible(true);
                setDelayer.invoke(filter, debounceHandler);
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            } catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }

        // for search filtering.
        class MembersFilter extends Filter
        {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Runs on the filter's worker thread and reads allMembers, searchKeyword and
                // lastResults from there.
                String key;
                if (constraint == null)
                {
                    key = "";
                } else
                {
                    // The key is uppercased here, and matchesMember compares it with startsWith
                    // against the uppercased address, province and display name, so a typed
                    // letter matches regardless of case.
                    key = constraint.toString().toUpperCase();
                }
                FilterResults results = new FilterResults();
                // A null source list gives null values, which publishResults turns into an empty
                // list.
                if (allMembers == null)
                {
                    results.values = null;
                    results.count = 0;

                } else if (MiscUtils.isEmptyString(key, false))
                {
                    // An empty key publishes a copy of allMembers, so filteredMembers only
                    // changes when results are published.
                    results.values = new ArrayList<UserSummary>(allMembers);
                    results.count = allMembers == null ? 0 : allMembers.size();

                } else
                {
                    ArrayList<UserSummary> tempList = new ArrayList<UserSummary>();
                    ArrayList<UserSummary> members = null;
                    // Filters again from the last results when the new key extends the previous
                    // one, since a longer prefix can only match a subset. Example: after Z, typing
                    // ZH scans only the members that matched Z.
                    if (searchKeyword == null || key.startsWith(searchKeyword))
                    {
                        ArrayList<UserSummary> lastResult = lastResults == null ? null : (ArrayList<UserSummary>) lastResults.values;
                        if (lastResult != null)
                        {
                            members = lastResult;
                        }
                    }
                    if (members == null)
                    {
                        members = allMembers;
                    }
                    for (int i = 0, size = members.size(); i < size; i++)
                    {
                        UserSummary member = members.get(i);
                        if (matchesMember(member, key))
                        {
                            tempList.add(member);
                        }
                    }
                    results.values = tempList;
                    results.count = tempList != null ? tempList.size() : 0;
                }
                // Saved after every pass, an empty key included; because every key starts with the
                // empty string, the next pass reuses the full copy stored here.
                searchKeyword = key;
                lastResults = results;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Null results set filteredMembers to null, so getCount returns 0 and the list
                // shows no rows.
                if (results == null || results.values == null)
                {
                    filteredMembers = null;
                    notifyDataSetChanged();
                } else
                {
                    filteredMembers = (ArrayList<UserSummary>) results.values;
                    notifyDataSetChanged();
                }
            }

            /**
             * Returns true for an empty constraint and false for a null member. Otherwise a member
             * matches when the uppercased address, province or display name starts with the
             * constraint.
             */
            boolean matchesMember(UserSummary member, String constraint)
            {
                boolean matched = true;
                if (!MiscUtils.isEmptyString(constraint, false))
                {

                    if (member == null)
                    {
                        matched = false;
                    } else
                    {
                        String address = member.getAddress();
                        String province = member.getProvince();
                        String groupName = member.getDisplayName();
                        boolean address_valid = false, province_valid = false, groupname_valid = false;
                        // Example: with the key GU, a province of Guangdong uppercases to
                        // GUANGDONG and matches even if the address and name do not.
                        if (address != null && address.toUpperCase().startsWith(constraint))
                        {
                            address_valid = true;
                        }
                        if (province != null && province.toUpperCase().startsWith(constraint))
                        {
                            province_valid = true;
                        }
                        if (groupName != null && groupName.toUpperCase().startsWith(constraint))
                        {
                            groupname_valid = true;
                        }
                        if (address_valid || province_valid || groupname_valid)
                        {
                            matched = true;
                        } else
                        {
                            matched = false;
                        }
                    }
                }
                return matched;
            }

            /**
             * Called by setMembers so the next pass starts from allMembers and not from a subset
             * of the old list.
             */
            void clearLastResults()
            {
                lastResults = null;
            }

            /**
             * The results of the previous performFiltering call, read back in the next pass when
             * the new key extends the previous one.
             */
            FilterResults lastResults;
        }
    }
}
