/*
 * Shows a list whose first row starts a new conversation and whose other rows are loaded
 * conversations, so the user can pick where to share. onCreate builds the views, wires the
 * pull-to-refresh list to a ChatShareAdapter, creates a main-looper handler, tells IMService the
 * IM UI is in the foreground and asks ImHelper to resend pending items. Each resume starts a
 * ConversationLoadThread with forceRefresh true, and the handler puts a what 1 message's
 * List<ChatMessage> into the adapter. Tapping row 0 opens friend search for a result. Tapping any
 * other row, or getting that result back, calls onEntrySelected; a result other than OK finishes
 * the activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ChatshareEntryItemView;
import com.pelmezo.ktvdaren.model.ChatshareItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;

import java.util.List;

/**
 * 聊天分享列表 页面
 */

public class IMChatShareActivity extends BaseAty implements View.OnClickListener , AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

    private static final String TAG = IMChatShareActivity.class.getSimpleName();

    private PullToRefreshListView listView;
    private BasicTopMenubar menubar;
    private View backButton;
    private View emptyView;

    private ChatShareAdapter adapter;
    /**
     * Created in onCreate, before the first onResume starts a load, so it exists whenever results
     * can arrive.
     */
    ChatShareHandler handler;
    private int screenHeight;

    public final String titleKey = "title";
    public final String chatTypeKey = "chattype";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_share_activity);

        initViews();
        setupList();
        handler = new ChatShareHandler();
        // Tells IMService the IM UI is in the foreground; in this activity the matching false is
        // sent only from onDestroy, not from onPause.
        Intent ii = new Intent(IMService.ACTION_UI_FOREGROUND);
        ii.putExtra("isIMUIForeground", true);
        ii.setClass(this, IMService.class);
        startService(ii);
        ImHelper.resendPending(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with forceRefresh true, so coming back from friend search also
        // reloads the list.
        loadConversations(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // A null token removes every queued message and callback, so a load result still
            // waiting in the queue is not put into the adapter while paused.
            handler.removeCallbacksAndMessages(null);
        }
    }


    private void initViews() {
        menubar = (BasicTopMenubar) findViewById(R.id.im_chat_share_menubar);
        backButton = menubar.findViewById(R.id.im_chat_share_menubar_back);
        listView = (PullToRefreshListView) findViewById(R.id.im_chat_share_listview);
        emptyView = findViewById(R.id.im_chat_share_txt_no_chat);
    }

    private void setupList() {
        backButton.setOnClickListener(this);
        screenHeight = ScreenUtil2.getScreenHeight(this);
        // The top head is the screen height minus two divider heights; for example, a 1920 px
        // screen with 2 px dividers gives 1916.
        listView.setTopHeadHeight(screenHeight - listView.getDividerHeight() * 2);
        listView.setHeaderDividersEnabled(false);
        listView.setOnScrollListener(this);
        adapter = new ChatShareAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyView);
        ((View) listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
        ((View) listView.getParent()).setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent ii = new Intent(IMService.ACTION_UI_FOREGROUND);
        ii.putExtra("isIMUIForeground", false);
        ii.setClass(this, IMService.class);
        startService(ii);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_chat_share_menubar_back:
                Log.d("IIMChatShareActivityLog","选择会话页面返回");
                finish();
                break;
            default:
                break;
        }
    }


    private void loadConversations(boolean forceRefresh) {
        // Each call starts a new thread and passes it this activity and the refresh flag; the
        // adapter changes only when the handler gets a what 1 message.
        new ConversationLoadThread(this, forceRefresh).start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private int lastFirstVisible;   									//上次首可视子项索引
    private int lastTop;        										//上次首可视子项距顶部距离
    /**
     * Reset whenever a downward move is seen, so only moves up in a row add up here.
     */
    private int upScrollCount;  										//上滑计数
    private int downScrollCount;										//下滑计数

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        int firstVisible = view.getFirstVisiblePosition();				//首可视子项索引
        View itemView = view.getChildAt(0);							//首可视子项
        // Before layout there is no child to measure, so the call returns and the saved index and
        // top stay as they were.
        if(itemView == null) {
            return;
        }
        int top = itemView.getTop();									//获取首可视子项距顶部距离

        // Content has moved up when the first visible index grows, or when it stays the same and
        // its top gets smaller; for example, index 2 with top going from -10 to -25.
        if(firstVisible > lastFirstVisible ||							//第一次判断:
                (firstVisible == lastFirstVisible && top < lastTop)) {	//判断是否能确认上滑否则跳过
            downScrollCount = 0;										//清零下滑计数
            upScrollCount ++;											//累计上滑计数
            // Index 0 keeps the bar from hiding: at the top of the list the count keeps rising
            // past 3 and the bar hides on the first up move once index 0 has left the screen.
            if(upScrollCount >= 3 && firstVisible > 0) {				//第二次判断：判断上滑有效否则跳过
                hideMenubar();
                listView.setBottomFooterHeight(0);
                upScrollCount = 0;										//清零本次上滑计数
            }
        }

        // The opposite of the up test, so at most one branch runs per call; three down moves in a
        // row show the bar at any index.
        if(firstVisible < lastFirstVisible ||							//同上，判断下滑
                (firstVisible == lastFirstVisible && top > lastTop) ) {
            upScrollCount  = 0;
            downScrollCount ++;
            if(downScrollCount >= 3) {
                showMenubar();
                downScrollCount = 0;
            }
        }
        // Saved on every call that had a child, even when neither branch ran because nothing
        // moved.
        lastFirstVisible = firstVisible;	//保存本次滚动参数
        lastTop = top;
    }

    void hideMenubar() {
        // Acts only when the bar reports itself shown, so repeated triggers while hidden do
        // nothing.
        if (menubar != null && menubar.isMenubarShown())
            menubar.hideMenubar();
    }


    void showMenubar() {
        if (menubar != null && menubar.isHidden())
            menubar.showMenubar();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("IIMChatShareActivityLog", "onItemClick 点击  position = " + position);
        // Positions include the list's header views; taps on headers are ignored and the rest are
        // shifted to adapter positions.
        if (position >= listView.getHeaderViewsCount()) {
            int realposition = position - listView.getHeaderViewsCount();
            switch (realposition) {
                // Adapter row 0 is the new-conversation entry; request code 1 is matched in
                // onActivityResult.
                case 0:
                    Log.d("IIMChatShareActivityLog", "点击添加新的会话");
                    Intent intent = new Intent();
                    intent.putExtra("returntype",4);
                    intent.setClass(IMChatShareActivity.this,IMFriendsSearchActivity.class);
                    startActivityForResult(intent,1);
                    break;
                default:
                    // The raw position is used here because getItemAtPosition accounts for the
                    // headers itself; the adapter then maps row n to entries[n-1].
                    Object object = listView.getItemAtPosition(position);
                    if (object != null && object instanceof ChatMessage) {
                        onEntrySelected((ChatMessage) object);
                        break;

                    }
                    // A null or non-ChatMessage item still reaches onEntrySelected, as null.
                    onEntrySelected(null);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("IIMChatShareActivityLog", "onActivityResult requestCode = " + requestCode + "   resultCode = " + resultCode);
        // Any result other than RESULT_OK, such as backing out of friend search, closes this
        // screen as well.
        if (resultCode != RESULT_OK) {
            finish();
        }
        else {
            switch (requestCode) {
                case 1:
                    Log.d("IIMChatShareActivityLog", "test 1");
                    if (data != null) {
                        Log.d("IIMChatShareActivityLog", "test 2");
                        // If the chatentity extra is missing, this gives null, which is passed on.
                        ChatMessage chatmessage = (ChatMessage) data.getSerializableExtra("chatentity");
                        onEntrySelected(chatmessage);
                        break;
                    }
                    onEntrySelected(null);
                    break;
                default:
                    // An OK result for any request code other than 1 also closes the screen.
                    finish();
                    break;
            }
        }
    }

    /**
     * Gets the picked conversation, or null when none could be found, from both row taps and the
     * friend-search result.
     */
    public void onEntrySelected(ChatMessage entry) {
    }

    /**
     * Adds one fixed row in front of the loaded entries: row 0 is the new-conversation entry and
     * row n shows entries[n-1]; for example, 3 entries give a count of 4.
     */
    public class ChatShareAdapter extends BaseAdapter {
        private Context context;
        private List<ChatMessage> entries;
        /**
         * Must cover both values getItemViewType returns: 0 for the entry row and 1 for
         * conversation rows.
         */
        private int viewTypeCount = 2;

        public ChatShareAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getItem(int position) {
            // Gives null for row 0, so that row has to be handled by position, as onItemClick
            // does.
            return getEntry(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (entries == null) {
                count = 0;
            }
            else {
                count = entries.size();
            }
            count++;//新建一个会话的列表
            return count;
        }

        public ChatMessage getEntry(int position) {
            int count = 0;
            if (entries == null) {
                count = 0;
            }
            else {
                count = entries.size();
            }
            count++;//新建一个会话的列表
            // Null for row 0, for positions out of range and when there are no entries; for
            // example, position 2 with 3 entries returns entries.get(1).
            return (position >= 0 && position < count
                    && position != 0
                    && entries != null) ? entries.get(position - 1) :
                    null;
        }

        public void setEntries(List<ChatMessage> entries) {
            // Keeps the caller's list reference; the caller must call notifyDataSetChanged
            // afterward, as the handler does.
            this.entries = entries;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // ListView recycles views per view type, so a non-null convertView in each case is the
            // item view class that type inflates.
            switch (getItemViewType(position)) {
                case 0:
                    ChatshareEntryItemView chatshareentryview = null;
                    if (convertView == null && !(convertView instanceof ChatshareEntryItemView)) {//初始化会话Entry View
                        chatshareentryview = (ChatshareEntryItemView) LayoutInflater.from(context).inflate(R.layout.chat_share_entry_item, null);
                    }
                    else {
                        chatshareentryview = (ChatshareEntryItemView) convertView;
                    }
                    v = chatshareentryview;
                    break;
                default:
                    ChatshareItemView chatshareview = null;
                    if (convertView == null && !(convertView instanceof ChatshareItemView)) {//初始化会话View
                        chatshareview = (ChatshareItemView) LayoutInflater.from(context).inflate(R.layout.chat_share_item, null);
                    }
                    else {
                        chatshareview = (ChatshareItemView) convertView;
                    }
                    // This branch runs only for position 1 or higher, which exists only when
                    // entries has items, so getEntry returns a real entry here.
                    chatshareview.setItem(getEntry(position));
                    v = chatshareview;
                    break;
            }
            return v;
        }
    }

    @SuppressLint("HandlerLeak")
    class ChatShareHandler extends Handler {

        public ChatShareHandler() {
            // Bound to the main looper so handleMessage runs on the UI thread and may change the
            // adapter.
            super(getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adapter != null) {
                        // The cast checks only that obj is a List; its element type is not checked
                        // at run time.
                        adapter.setEntries((List<ChatMessage>) msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }

    }

}
