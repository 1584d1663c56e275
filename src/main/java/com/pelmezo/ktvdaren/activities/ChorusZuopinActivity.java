/*
 * Shows a paged list of UserProfile3 entries from the "getchorususerbychorusid" service for the
 * chorus id passed in the launching intent, in a pull-to-refresh list with a load-more footer.
 * initViews reads the intent extras and wires the list, footer, adapter and listeners, then, when
 * the loading indicator is enabled, shows it and queues a first load through scheduleReload on the
 * shared main handler. Scrolling to the end while the footer status is 0 asks the inner
 * ChorusAdapter for the next page, and the adapter cancels any request still in flight before it
 * issues a new one. The two nested call classes stop the shared Mp3StreamPlayer during phone calls
 * and resume it afterwards, using flags they share with the activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AutoScrollTextView;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ChorusZuopinItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.model.UserProfile3;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the list's scroll listener, so onScroll drives both paging and the tracking
 * of scroll direction.
 */
public class ChorusZuopinActivity extends BasicActivity implements AbsListView.OnScrollListener
{
    /**
     * Comes from the "chorusId" extra, defaulting to 0, and is sent as ChorusID in every page
     * request.
     */
    private int chorusId;
    private BasicTopMenubar menubar ;
    private LinearLayout hiddenMenubar ;
    private AutoScrollTextView titleView;
    private ImageButton backButton;
    /**
     * Top bar height from ScreenUtil2, used as the list's top head height.
     */
    private int statusBarHeight=0;
    /**
     * Shared main-thread handler that loadTask is posted on and removed from.
     */
    private Handler handler = CacheImageUtil.getMainHandler();
    /**
     * -1 matches no entry; getView compares it with each row's getGender value.
     */
    int playingSongId = -1;
    boolean playable = true;
    LoadingDataProgress loadingProgress;
    CallStateListener callStateListener = null;
    OutgoingCallReceiver outgoingCallReceiver;
    TelephonyManager telephonyManager;
    /**
     * Set by OutgoingCallReceiver and cleared on the next CALL_STATE_IDLE; resumeAfterCall is set
     * only if the player was playing when the outgoing call began.
     */
    private boolean pausedForCall = false;
    private boolean resumeAfterCall = false;
    Mp3StreamPlayer player;
    PullToRefreshListView listView ;
    ListFooterLoadView footerView;
    ChorusAdapter adapter;
    /**
     * Volatile because it is written in onScrollStateChanged and read in onScroll to skip the
     * direction callbacks while a fling is running.
     */
    volatile int scrollState ;
    volatile boolean scrolledDown;
    private Runnable loadTask = new ChorusZuopinLoadTask(this);
    /**
     * Adapter position and pixel top of the first visible child at the last onScroll that recorded
     * them; the next call compares against these to tell the scroll direction.
     */
    private int lastFirstVisible=0;
    private int lastTop=0;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A window feature has to be requested before any content is set, so this runs ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chorus_zuopin_activity);
        initViews();
        lastFirstVisible = 0;
        lastTop = 0;
        // The list's parent gets the page background and loses its padding.
        View parent = (View)listView.getParent();
        parent.setBackgroundResource(R.drawable.new_set_bg);
        parent.setPadding(0, 0, 0, 0);
        // Removed again in onDestroy.
        ActivityStack.add(this);
    }
    
    /**
     * Tracks an incoming call across states: RINGING stops a playing player and remembers that
     * fact, and the next IDLE resumes it only if it is still stopped or paused. IDLE also
     * completes the outgoing-call case that OutgoingCallReceiver started. Example: playing, then
     * RINGING sets ringing and resumeAfterRing and stops the player; a later IDLE clears both and
     * calls resume.
     */
    class CallStateListener extends PhoneStateListener
    {
        /**
         * Every player access and every call flag goes through this reference.
         */
        ChorusZuopinActivity activity;
        private boolean resumeAfterRing;
        private boolean ringing;
        
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            switch (state)
            {
            case TelephonyManager.CALL_STATE_IDLE:// 空闲
                Logger2.log("PhoneCall", "空闲");
                // Separates an IDLE that ends an incoming call from any other IDLE, such as the
                // first report after registration.
                if (ringing)
                {
                    ringing = false;
                    Logger2.log("PhoneCall", "来电后空闲");
                    if (activity.player != null && activity.player.isStoppedOrPaused() && resumeAfterRing)
                    {
                        resumeAfterRing = false;
                        activity.player.resume();
                    }
                }
                if (activity.pausedForCall)
                {
                    activity.pausedForCall = false;
                    Log.d("PlaysongActivity", "去电后空闲");
                    if (activity.player != null && activity.player.isStoppedOrPaused() && activity.resumeAfterCall)
                    {
                        Log.d("PlaysongActivity", "去电后空闲播放");
                        activity.resumeAfterCall = false;
                        activity.player.resume();
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:// 来电
                Logger2.log("PhoneCall", "来电");
                ringing = true;
                // Only a player that is actually playing is stopped, so a song the user had
                // already paused is not resumed when the call ends.
                if (activity.player != null && !activity.player.isStoppedOrPaused())
                {
                    resumeAfterRing = true;
                    activity.player.stop();
                    activity.playable = true;
                }
                break;
            // Off-hook is only logged; resuming waits for IDLE.
            case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
                Logger2.log("PhoneCall", "摘机");
                break;
            }
        }
    }
    
    /**
     * On a new outgoing call it marks pausedForCall and stops playback if it is running, so
     * CallStateListener can resume it when the line goes idle.
     */
    class OutgoingCallReceiver extends BroadcastReceiver
    {
        ChorusZuopinActivity activity;
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
            {
                activity.pausedForCall = true;
                Log.d("PlaysongActivity", "onReceive");
                if (activity.player != null && !activity.player.isStoppedOrPaused())
                {
                    activity.resumeAfterCall = true;
                    activity.player.stop();
                    activity.playable = true;
                }
            }
        }
    }
    
    /**
     * Any queued load is removed before reposting, so repeated calls within 200 ms collapse into
     * a single run.
     */
    public void scheduleReload()
    {
        if (loadTask != null)
        {
            handler.removeCallbacks(loadTask);
            // Starts the 200 ms delay over from this call.
            handler.postDelayed(loadTask, 200);
        }
    }
    
    /**
     * Reads the intent extras and builds the list, footer, menubar, title and loading indicator,
     * then starts the first load.
     */
    private void initViews()
    {
    	Intent intent = getIntent();
        // With no extra the request is still sent, with ChorusID=0.
        chorusId = intent.getIntExtra("chorusId", 0);
        statusBarHeight = ScreenUtil2.getTopBarFullHeight(this);
        listView = (PullToRefreshListView)findViewById(R.id.chorus_zuopin_listview);
        listView.setTopHeadHeight(statusBarHeight);
        listView.setBottomFooterHeight(0);
        listView.setHeaderDividersEnabled(false);
        // Pull-to-refresh runs ChorusZuopinReloadTask.
        ChorusZuopinReloadTask task = new ChorusZuopinReloadTask(this);
        listView.setTask(task);
        View hintView = LayoutInflater.from(this).inflate(R.layout.list_header_hint,null);
        // The hint view is full width, with its height taken from the list_hintview_height
        // dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_hintview_height));
        hintView.setLayoutParams(params);
        listView.setPullnReleaseHintView(hintView);
        footerView = (ListFooterLoadView)LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        // The footer starts hidden; onScroll reads its status to decide when to page.
        footerView.hideAll();
        footerView.setOnClickListener(new ChorusZuopinFooterClickListener(this));
        listView.addFooterView(footerView);
        adapter = new ChorusAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new ChorusZuopinItemClickListener(this));
        // Long click is wired only when the WoStatus extra is present and equal to 1.
        if(intent.hasExtra("WoStatus") && 1 == intent.getIntExtra("WoStatus", 1))
        {
        	listView.setOnItemLongClickListener(new ChorusZuopinItemLongClickListener(this));
        }
        menubar = (BasicTopMenubar)findViewById(R.id.chorus_zuopin_menubar);
        hiddenMenubar = (LinearLayout)findViewById(R.id.chorus_zuopin_menubar_hide);
        backButton = (ImageButton)findViewById(R.id.chorus_zuopin_back);
        backButton.setOnClickListener(new BackClickListener());
        titleView  = (AutoScrollTextView)findViewById(R.id.chorus_zuopin_menu_title);
        // The title is chosen in order: the own-works text when isMyZuopin is true, then the
        // nickname text when userNickName is non-empty, otherwise the generic title.
        boolean isMyZuopin = intent.getBooleanExtra("isMyZuopin",false);
        if(isMyZuopin)
        {
        	titleView.setText("看看谁和我一起合唱过");
        }
        else
        {
        	String nickName = intent.getStringExtra("userNickName");
        	if(nickName != null && !"".equals(nickName))
        	{
        		titleView.setText("看看谁和"+nickName+"一起合唱过");
        	}
        	else
        	{
        		titleView.setText("合唱作品");
        	}
        }
        titleView.setFocusable(true);
        loadingProgress = (LoadingDataProgress)findViewById(R.id.chorus_zuopin_loading);
        loadingProgress.setVisibility(View.GONE);
        loadingProgress.setEnable(true);
        // After setEnable(true), the indicator is shown and the first load queued only if
        // isLoadingEnabled returns true.
        if (loadingProgress != null && loadingProgress.isLoadingEnabled())
        {
            loadingProgress.showLoading("移动练歌房", 0);
            scheduleReload();
        }
    }
    
    class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Only the back button's id is handled; clicks from any other view do nothing.
            switch (view.getId())
            {
                case R.id.chorus_zuopin_back:
                    finish();
                    break;
            }
        }
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The title starts scrolling each time the window regains focus.
        if (null != titleView && hasFocus)
        {
            titleView.startScroll();
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        this.scrollState = scrollState;    
    }
    
    void onScrollChanged()
    {
        
    }

    void onScrollIdle()
    {
        
    }
    
    public void onScrollDownAtTop()
    {
    };
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
        // Pages when the last visible index reaches the total count and the list holds more rows
        // than fit on screen, so a short list never triggers it. Example: first 10, visible 6,
        // total 16 gives 16 >= 16 and 16 > 6, so the next page loads. The totals include header
        // and footer rows.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > visibleItemCount)
        {
            // Loading starts only while the footer status is 0, and the footer is switched to
            // loading before the request is made.
            if (footerView.getStatus() == 0)
            {
                footerView.showLoading();
                // Mode 1 makes loadPage compute the next page index from the current item count.
                adapter.loadPage(null, 1);
            }
        }
        else if (footerView.getStatus() == 2
                || footerView.getStatus() == 3)
        {
            // Once the end is out of view, a footer in status 2 or 3 is hidden again.
            footerView.hideAll();
        }
        Log.d("ChorusZuopinActivity", "onScroll nothing happened");
        int top;
        int currentFirstVisible = view.getFirstVisiblePosition();
        // Direction is judged from the first child: a larger first position, or the same position
        // with a smaller top, means the content moved up, i.e. the user scrolled down. Example:
        // position 3, top -20 after position 3, top -10 is downward.
        View child = view.getChildAt(0);
        if (null != child)
        {
            top = child.getTop();
            if (currentFirstVisible > lastFirstVisible
                    || currentFirstVisible == lastFirstVisible && top < lastTop)
            {
                scrolledDown = true;
                // This branch applies while the list view sits below the top of its parent.
                if (listView.getTop() > 0)
                {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                    {
                        onScrollChanged();
                    }
                    // the last position is deliberately left unchanged here
                    return;
                }
                else
                {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                    {
                        onScrollDownAtTop();
                    }
                }
            }
            // The mirror test for upward scrolling: a smaller first position, or the same position
            // with a larger top.
            if (currentFirstVisible < lastFirstVisible
                    || currentFirstVisible == lastFirstVisible && top > lastTop)
            {
                scrolledDown = false;
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                {
                    onScrollChanged();
                }
            }
            // The reference position is saved only when there is a first child to measure.
            lastFirstVisible = currentFirstVisible;
            lastTop = top;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy()
    {
        // The activity leaves ActivityStack before the base class tears down.
        ActivityStack.remove(this);
        super.onDestroy();        
        if (telephonyManager != null && callStateListener != null)
        {
            // LISTEN_NONE detaches the phone state listener so it no longer gets call events.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if(null != outgoingCallReceiver)
        {
        	// The receiver is unregistered only if one was created.
        	unregisterReceiver(outgoingCallReceiver);
        }
    }

    /**
     * Does nothing for a null entry. Only action 3 sets a service, method and parameter, sending
     * the entry's getGender value as MusicId; the callback receives the action so it can react to
     * the result.
     */
    public void sendChorusAction(final int action, UserProfile3 s)
    {
        String className = "";
        String funcName = "";
        String param = "";
        final UserProfile3 song = s;
        if (null != song)
        {
            if (3 == action) // 屏蔽
            {
                className = "ChorusMusicService.aspx";
                funcName = "hideotherchorus";
                param = "MusicId=" + song.getGender();
            }
            ServiceRequest service = new ServiceRequest(className, funcName, param, new Object[0]);
            ChorusZuopinDeleteCallback callBack = new ChorusZuopinDeleteCallback(this, action);
            service.execute(callBack);
        }
    }    

    /**
     * When the removed entry's getGender value equals the player's song id, calls resume on the
     * player and clears playable.
     */
    public void onSongRemoved(UserProfile3 song)
    {
        if(null != player)
        {
        	if(null != song)
        	{
        		if(song.getGender() == player.getSongId())
        		{
        			player.resume();
                    playable = false;
        		}
        	}
        }
    }
    
    /**
     * When the entry's getGender value equals the player's song id, releases the player and then
     * pauses its download.
     */
    public void onSongPlayed(UserProfile3 song)
    {
    	if(null != player)
    	{
    		if(null != song)
    		{
    			if(song.getGender() == player.getSongId())
    			{
    				player.release();
                    player.pauseDownload();
    			}
    		}
    	}
    }

    /**
     * Adapter over the loaded entries. It keeps only entries whose getScore is 0 and does its own
     * page requests through loadPage.
     */
    public class ChorusAdapter extends BaseAdapter
    {
        final ChorusZuopinActivity activity = ChorusZuopinActivity.this;
        private List<UserProfile3> items;
        /**
         * Set by callers through setTotalCount; the adapter itself never changes it.
         */
        private int totalCount = 0;

        public int getTotalCount()
        {
            return totalCount;
        }

        public void setTotalCount(int totalCount)
        {
            this.totalCount = totalCount;
        }

        /**
         * Appends only the incoming entries with getScore 0 and returns the new size. Example:
         * five entries with scores 0, 2, 0, 0, 1 append three. A null argument changes nothing,
         * skips notifyDataSetChanged and returns the current size.
         */
        public int addItems(ArrayList<UserProfile3> items)
        {
            int itemSize = 0;
            if (this.items == null)
            {
                this.items = new ArrayList<UserProfile3>();
            }
            if (items == null)
            {
                itemSize = this.items.size();
            }
            else
            {
                for (int i = 0; i < items.size(); ++i)
                {
                    if (items.get(i).getScore() == 0)
                    {
                        this.items.add(items.get(i));
                    }
                }
                notifyDataSetChanged();
                itemSize = this.items.size();
            }
            return itemSize;
        }

        /**
         * Does not call notifyDataSetChanged; callers have to refresh the list themselves.
         */
        public void clearItems()
        {
            if (items != null)
            {
                items.clear();
            }
            else
            {
                items = new ArrayList<UserProfile3>();
            }
        }

        public int getItemSize()
        {
            if (items == null)
            {
                return 0;
            }
            else
            {
                return items.size();
            }
        }

        /**
         * items has no initializer, so at this point it is always null and a new list is created.
         */
        public ChorusAdapter()
        {
            if (items == null)
            {
                items = new ArrayList<UserProfile3>();
            }
            else
            {
                items.clear();
            }
        }

        @Override
        public int getItemViewType(int position)
        {
        	return 1;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public int getCount()
        {
            if (items == null)
            {
                items = new ArrayList<UserProfile3>();
            }
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            if (items == null)
            {
                items = new ArrayList<UserProfile3>();
            }
            // Returns null for any position outside the list.
            if (position >= 0 && position < items.size())
            {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Handle of the latest page request, kept so the next loadPage can cancel it.
         */
        private ServiceRequest.RequestHandle currentRequest;

        /**
         * Mode 0 asks for page 1 and mode 1 for the page after the stored items, 30 per page.
         * Example: 45 items gives (45 + 29) / 30 + 1 = 3, and 0 items gives page 1. Any other mode
         * returns after the current request has already been cancelled. finishTask is handed to
         * the list callback.
         */
        final void loadPage(Runnable finishTask, int requestMode)
        {
            if (currentRequest != null)
            {
                currentRequest.cancel();
            }
            ServiceRequest.RequestHandle result = null;
            int pageIndex;
            switch (requestMode)
            {
                case 0:
                    pageIndex = 1;
                    break;
                case 1:
                    pageIndex = (adapter.getItemSize() + 30 - 1) / 30 + 1;
                    break;
                default:
                    return;
            }
            // KeyWord is sent empty and PageSize is fixed at 30, matching the page arithmetic
            // above.
            String param = "ChorusID=" + chorusId + "&KeyWord=&PageIndex=" + pageIndex
                    + "&PageSize=" + 30;
            ServiceRequest service = new ServiceRequest("ChorusMusicService.aspx", "getchorususerbychorusid", param, new Object[0]);
            ChorusZuopinListCallback loader = new ChorusZuopinListCallback(this,
                    requestMode, finishTask);
            result = service.execute(loader);
            currentRequest = result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final int viewType = getItemViewType(position);
            View result = convertView;
            switch (viewType)
            {
                case 1:
                {
                    ChorusZuopinItemView view;
                    // A recycled view is reused only if it is a ChorusZuopinItemView; anything
                    // else is replaced with a new inflated row.
                    if (convertView == null || (!(convertView instanceof ChorusZuopinItemView)))
                    {
                        view = (ChorusZuopinItemView)LayoutInflater.from(ChorusZuopinActivity.this)
                                .inflate(R.layout.chorus_zuopin_item, parent, false);
                        result = view;
                    }
                    else
                    {
                        view = (ChorusZuopinItemView)convertView;
                        result = view;
                    }
                    UserProfile3 item = (UserProfile3)getItem(position);
                    // When this row is the playing song and the player is neither stopped nor
                    // paused, playable is cleared before the row is bound.
                    if (item.getGender() == playingSongId && player != null
                            && !player.isStoppedOrPaused())
                    {
                        playable = false;
                    }
                    view.setItem(item);
                    break;
                }
            }
            return result;
        }
    }
    
    @Override
    protected void onStackPush(int key){
    }
    
    @Override
    protected void onStackPop(int key){
    }
    
    @Override
    protected void onStackClear(int key){
    }

    /**
     * Restores the whole window view tree through BitmapViewHelper after the base handling.
     */
    @Override
    public void clearSelection(){
        super.clearSelection();
        BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
    }
    
    /**
     * Recycles the whole window view tree through BitmapViewHelper after the base handling.
     */
    @Override
    public void notifySelectionChanged(){
        super.notifySelectionChanged();
        BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
    }
    
    static long lastTapTime = 0;
}
