/*
 * Shows the notification messages of one chat session in a pull-to-refresh list, read from the
 * local IM database. onCreate takes the session id from the launch intent or, failing that, from
 * the first contact of type 4, then starts a refresh thread; scrolling the footer into view starts
 * a load-more thread while fewer than totalCount rows are shown. fetchNotifications and
 * mergeNotifications are package-visible helpers that query a time window of session messages and
 * merge them into a list in newest-first order. Results come back as handler messages: what 1
 * carries a list, what 0 reports failure, and arg1 of 1 marks a refresh rather than a load more.
 * The handler then replaces or appends the adapter's rows on the UI thread. Tapping a row's avatar
 * or message body opens a profile, forum post, reply, gift or song page, chosen by the item's
 * types.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.bbs.BBSMessageActivity;
import com.pelmezo.ktvdaren.activities.bbs.LeaveMsgDetailsAty;
import com.pelmezo.ktvdaren.intergral.ReceivedPresentDetailAty;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.MsgNotificationItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.MessageItem;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.GiftMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageShare;
import com.pelmezo.ktvdarenlib.model.message.TypedMessage;
import com.pelmezo.ktvdarenlib.model.message.TypedMessageAlt;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnScrollListener so that the scroll position can trigger paging. The loader threads
 * are given this activity, so the two thread handles are volatile to make their changes visible to
 * the null checks made on the UI thread.
 */
public class MsgNotificationsTabActivity extends BasicActivity implements AbsListView.OnScrollListener  {
    private String TAG = "MsgNotificationsTabActivity";
    /** The list view. */
    PullToRefreshListView listView;
    private View backButton;
    private NotificationAdapter adapter;
    private String userName = "";
    int userId;
    private LoadingDataProgress loadingProgress; // 加载数据时的进度条
    private int sessionId;  // 会话ID
    /**
     * Taken from arg2 of a successful refresh message. It stays 0 until then, so a loadMore call
     * before the first refresh arrives only shows no more.
     */
    private int totalCount = 0;
    Handler handler;
    ListFooterLoadView footerView;
    int currentPage = 1;
    /**
     * While this is non-null, loadNotifications starts nothing.
     */
    volatile Thread refreshThread;
    /**
     * While this is non-null, loadMore starts nothing.
     */
    volatile Thread loadMoreThread;
    boolean isLoadingData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.msg_notifications_activity);
        // initViews assigns listView, so it must run before the two lines below read its parent
        // view.
        initViews();
        ((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
        ((View)listView.getParent()).setPadding(0, 0, 0, 0);

        // Created on the UI thread, so this no-argument Handler runs loader results on the main
        // looper, and the adapter is only changed there.
        handler = new MessageHandler();
        // -1 marks a launch without a session id. In that case the first session returned for
        // contact type 4 is used, and if there is none the id stays -1.
        sessionId = launchIntent.getIntExtra("sessionId", -1);
        if (sessionId == -1) {
            ArrayList<ChatMessage> sessions = IMDatabaseHelper.getContactsByType(this, 4, null);
            if (sessions.size() > 0) {
                sessionId = sessions.get(0).getSessionId();
            }
        }
        // false is passed to the load thread unchanged, marking this as the first load rather than
        // a pull from the top.
        loadNotifications(false);
    }

    /**
     * A call made while a refresh thread is recorded is ignored, so overlapping pulls do not start
     * a second query.
     */
    void loadNotifications(boolean fromTop) {
        if (refreshThread == null) {
            refreshThread = new MsgNotificationsLoadThread(this, fromTop);
            refreshThread.start();
        }
    }

    /**
     * Compares the shown row count with totalCount. With 20 rows shown and totalCount 20 the
     * footer switches to no more; with 20 of 45 a MsgNotificationsRefreshThread is started
     * instead.
     */
    final void loadMore() {
        if (loadMoreThread == null) {
            if (adapter.getCount() >= totalCount) {
                footerView.showNoMore();
            } else {
                loadMoreThread = new MsgNotificationsRefreshThread(this);
                loadMoreThread.start();
            }
        }
    }

    /**
     * Reads one window of session messages, bounded above by startTime and below by endTime. A
     * null currentList returns null. Page 1 starts at Long.MAX_VALUE. Later pages start at the
     * time of currentList's first element or, if the list is empty, at the time of the adapter's
     * last row; if the adapter is empty too, null is returned. For page 2, an empty list and a
     * last row with time 900, the query runs from 900 down to 0.
     */
    List<ChatMessage2> fetchNotifications(int fromPage, List<MessageItem> currentList) {
        List<ChatMessage2> chatMessages = null;
        if (currentList != null) {
            long startTime;
            long endTime;
            int size = currentList.size();
            if (fromPage > 1) {
                if (size > 0) {
                    startTime = currentList.get(0).getTime();
                } else {
                    int count = adapter.getCount();
                    if (count > 0) {
                        startTime = ((MessageItem) adapter.getItem(count - 1)).getTime();
                    } else {
                        return chatMessages;
                    }
                }
            } else {
                startTime = Long.MAX_VALUE;
            }
            // An empty list leaves the window open below, with endTime 0.
            if (size > 0) {
                endTime = currentList.get(size - 1).getTime();
            } else {
                endTime = 0;
            }
            // Only the open-ended case, endTime 0, gets a row cap of 30; a window bounded at both
            // ends passes 0.
            int limit = 0;
            if (endTime == 0) {
                limit = 30;
            }
            chatMessages = IMDatabaseHelper.getMessagesInRange(this, sessionId, startTime, endTime, limit);
        }
        return chatMessages;
    }

    /**
     * Wraps each database message into a UI item and inserts it into uiList, keeping the list in
     * newest-first order by time. Null or empty input leaves uiList unchanged, and any message
     * that wraps to null is skipped.
     */
    void mergeNotifications(List<MessageItem> uiList, List<ChatMessage2> chatMessages) {
        if (chatMessages == null || chatMessages.size() == 0) {
            return;
        }
        if (uiList == null) {
            return;
        }
        // An empty target is filled in the order the messages arrive.
        if (uiList.size() == 0) {
            for (ChatMessage2 engMsg : chatMessages) {
                com.pelmezo.ktvdarenlib.model.message.MessageItem uiMsg = com.pelmezo.ktvdarenlib.model.message.MessageItem.wrap(engMsg);
                if (uiMsg != null) {
                    uiList.add(uiMsg);
                }
            }
        } else {
            // index only moves forward, so chatMessages must themselves be newest first. Each new
            // item goes after every existing item with an equal or later time. Trace: uiList [50,
            // 30, 10] with messages [40, 20] puts 40 at index 1; index then starts at 2, passes
            // 30, and 20 goes in at index 3, giving [50, 40, 30, 20, 10].
            int index = 0;
            for (ChatMessage2 engMsg : chatMessages) {
                com.pelmezo.ktvdarenlib.model.message.MessageItem uiMsg = com.pelmezo.ktvdarenlib.model.message.MessageItem.wrap(engMsg);
                if (uiMsg != null) {
                    int size = uiList.size();
                    long time = uiMsg.getTime();
                    while (index < size && time <= uiList.get(index).getTime()) {
                        index++;
                    }
                    uiList.add(index, uiMsg);
                    // Steps past the inserted item, so the next, older message is compared with
                    // the items that followed it.
                    index++;
                }
            }
        }
    }

    /**
     * Reads the logged-in user and wires up the top bar, the list with its pull hint header and
     * footer, and the adapter. With no current user, userId stays 0 and userName stays empty.
     */
    private void initViews() {
        UserInfoEntity entity = AccountManager.getInstance().getCurrentUser(this);
        if (entity != null) {
            userId = entity.getUserid();
            userName = entity.getUsername();
        }
        backButton = findViewById(R.id.topbar_btn_back);
        backButton.setOnClickListener(new MsgNotificationsBackClickListener(this));
        ((TextView)findViewById(R.id.topbar_txt_title)).setText("个人通知");
        listView = (PullToRefreshListView) findViewById(R.id.notifications_listview);
        listView.setHeaderDividersEnabled(false);
        listView.setTask(new MsgNotificationsLoadMoreRunnable(this));
        View view = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
        listView.setPullnReleaseHintView(view);
        // The footer starts hidden. onScroll and the handler move it between states, and tapping
        // it runs MsgNotificationsRefreshClickListener.
        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        footerView.hideAll();
        footerView.setOnClickListener(new MsgNotificationsRefreshClickListener(this));
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        listView.addFooterView(footerView);
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        loadingProgress = (LoadingDataProgress) findViewById(R.id.notifications_loading);
        Logger2.log(TAG, "载入本地数据失败");
        // The layout may lack the progress view, hence the null check.
        if (null != loadingProgress) {
            loadingProgress.setEnable(true);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget. AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 这里可以当做是当scroll到底的时候
        if (footerView.getParent() == listView
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
            // The outer branch is taken when the footer is attached to the list, which a ListView
            // does only for visible rows, and the last child reaches the list's bottom edge. Only
            // status 0 starts a load, so repeated scroll events in any other state do not start a
            // second one.
            if (footerView.getStatus() == 0) {
                footerView.showLoading();
                loadMore();
            }
        } else {
            // Once the footer has scrolled away, statuses 2 and 3 are reset to hidden; any other
            // status is kept.
            if (footerView.getStatus() == 2
                    || footerView.getStatus() == 3) {
                footerView.hideAll();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int) Called when scroll state changes.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Holds the rows shown by the list. The handler fills it with replaceItems after a refresh and
     * with appendItems after a load more.
     */
    public class NotificationAdapter extends BaseAdapter {
        private List<MessageItem> items;

        /**
         * Instantiates a new my adapter.
         */
        public NotificationAdapter() {
            if (items == null) {
                items = new ArrayList<MessageItem>();
            } else {
                items.clear();
            }
        }

        /**
         * Appends the given items to the list.
         */
        public int appendItems(ArrayList<MessageItem> descendingOrderItems) {
            // Appends the items in the given order and notifies the list. A null argument changes
            // nothing, and the new size is returned either way.
            if (items == null) {
                items = new ArrayList<MessageItem>();
            }
            if (null != descendingOrderItems) {
                for (int i = 0; i < descendingOrderItems.size(); i++) {
                    items.add(descendingOrderItems.get(i));
                }
                notifyDataSetChanged();
                return items.size();
            } else {
                return items.size();
            }
        }

        /**
         * Sets the items.
         */
        public int replaceItems(ArrayList<MessageItem> descendingOrderItems) {
            // Unlike appendItems, this does not notify the list, so the caller must call
            // notifyDataSetChanged, as the handler does. A null argument leaves the current rows
            // in place and returns -1.
            if (null != descendingOrderItems) {
                if (items == null) {
                    items = new ArrayList<MessageItem>();
                } else {
                    items.clear();
                }
                for (int i = 0; i < descendingOrderItems.size(); i++) {
                    items.add(descendingOrderItems.get(i));
                }
                return items.size();
            } else {
                return -1;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // Creates the list lazily, so the count is 0 rather than a failure when items is
            // unset.
            if (items == null) {
                items = new ArrayList<MessageItem>();
            }
            return items.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            if (items == null) {
                items = new ArrayList<MessageItem>();
            }
            // An out-of-range position gives null instead of throwing.
            if ((position < 0) || (position >= items.size())) {
                return null;
            }
            return items.get(position);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay stable across a refresh.
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgNotificationItemView view = null;
            // A listener is attached only when a row is inflated. A recycled row keeps its
            // listener, which reads the row's current entity at click time, so the rebinding below
            // is enough.
            if (convertView == null) {
                view = (MsgNotificationItemView) LayoutInflater.from(MsgNotificationsTabActivity.this).inflate(
                        R.layout.msg_notification_item, parent, false);
                NotificationItemClickListener clickListener = new NotificationItemClickListener(view);
                view.getmImgHead().setOnClickListener(clickListener);
                view.getmMsgViewBg().setOnClickListener(clickListener);
            } else {
                view = (MsgNotificationItemView) convertView;
            }
            view.bindNotification((MessageItem) this.getItem(position), position);
            return view;
        }

        /**
         * A implementation of {@link View.OnClickListener} to the head of listView
         */
        public class NotificationItemClickListener implements View.OnClickListener {
            /**
             * The row this listener serves; the entity bound to it at click time decides what
             * opens.
             */
            MsgNotificationItemView vanItem;

            public NotificationItemClickListener(MsgNotificationItemView item) {
                this.vanItem = item;
            }

            @Override
            public void onClick(View v) {
                // Read at click time, so a recycled row opens its current item; nothing happens
                // when no item is bound.
                MessageItem item = vanItem.getmNotificationEntity();
                if (null == item) {
                    return;
                }
                Intent intent;
                switch (v.getId()) {
                    // A tap on the avatar opens the sender's space page. The user id passed is
                    // read from the item's read-flag field.
                    case R.id.notification_item_img:
                        Log.d(TAG, "通知头像点击 " + item.getSenderName());
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("WoStatus", 2);
                        bundle1.putInt("UserId", item.getReadFlag());
                        bundle1.putString("UserName", item.getSenderName());
                        intent = new Intent(MsgNotificationsTabActivity.this, KongjianActivity.class);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        break;

                    case R.id.notifycation_item_msgview:
                        // A share item is always handled by its share type and then leaves
                        // the switch. Types other than 1 to 4 do nothing, and the item-type switch
                        // below is never reached for it.
                        if (item instanceof com.pelmezo.ktvdarenlib.model.message.MessageItem) {
                            // Each case casts the share to the concrete class for its type code,
                            // so the type code and the class must agree or the cast throws.
                            MessageShare message = ((com.pelmezo.ktvdarenlib.model.message.MessageItem)item).getMessage();
                            switch (message.getMsgType()) {
                                case 1: {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("WoStatus", 2);
                                    bundle.putInt("UserId", item.getReadFlag());
                                    bundle.putString("UserName", item.getSenderName());
                                    Intent startIntent = new Intent(MsgNotificationsTabActivity.this, KongjianActivity.class);
                                    startIntent.putExtras(bundle);
                                    startActivity(startIntent);
                                    break;
                                }
                                case 2: {
                                    TypedMessage m = (TypedMessage) message;
                                    Intent aty = new Intent(MsgNotificationsTabActivity.this, BBSMessageActivity.class);
                                    BBSMessageActivity.putSectionExtras(aty, m.getSectionId(),
                                            m.getPostId(), m.getSectionTitle(), null);
                                    startActivity(aty);
                                    break;
                                }
                                case 3: {
                                    TypedMessageAlt msg = (TypedMessageAlt) message;
                                    Intent redirectAty = new Intent(MsgNotificationsTabActivity.this, LeaveMsgDetailsAty.class);
                                    redirectAty.putExtra("detail_id", msg.getFloorId());
                                    redirectAty.putExtra("floorNum", msg.getFloor());
                                    redirectAty.putExtra("post_title", msg.getPostTitle());
                                    redirectAty.putExtra("replyComeFrom", msg.getFromInfo());
                                    startActivity(redirectAty);
                                    break;
                                }
                                case 4: {
                                    GiftMessage msg = (GiftMessage) message;
                                    Bundle arg = new Bundle();
                                    arg.putInt("userid",
                                            AccountManager.getInstance().getCurrentUid(MsgNotificationsTabActivity.this));
                                    // The gift id comes from the share's icon value, and the title
                                    // from its value.
                                    arg.putInt("giftid", msg.getIcon());
                                    arg.putString("title", msg.getValue());

                                    Intent giftIntent = new Intent(MsgNotificationsTabActivity.this,
                                            ReceivedPresentDetailAty.class);
                                    giftIntent.putExtras(arg);
                                    startActivity(giftIntent);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }

                        intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Items that are not shares go by item type: 0 and 1 open the song
                        // comments page, 2 opens the chorus group on page 32, and any other type
                        // does nothing.
                        switch (item.getType()) {
                            case 0:
                            case 1:
                                // The news record keeps the song author id in its status and the song id in its page size.
                                bundle.putString("UserId", "" + item.getStatus());
                                bundle.putString("SongId", "" + item.getPageSize());
                                // The id read in initViews, which is 0 when no user was logged in.
                                bundle.putString("CurUserID", "" + userId);
                                intent.putExtras(bundle);
                                intent.setClass(MsgNotificationsTabActivity.this, PinglunBriefActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                intent.setClass(MsgNotificationsTabActivity.this, ChorusActivityGroup.class);
                                intent.putExtra("initPage", 32);
                                startActivity(intent);
                                break;
                        }
                        break;
                }
            }

        }
    }

    /**
     * Applies loader results on the UI thread. what 0 reports failure and what 1 success; arg1 of
     * 1 marks a pull-to-refresh result and any other arg1 a load more. Any other what value is
     * ignored.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingProgress.setVisibility(View.GONE);
                    // A failed refresh only ends the pull state; a failed load more puts the
                    // footer into its failed state.
                    if (msg.arg1 == 1) {
                        listView.onRefreshComplete();
                    } else {
                        footerView.showFailed();
                    }
                    ToastUtils.showShort(MsgNotificationsTabActivity.this, getString(R.string.network_error));
                    break;
                case 1:
                    loadingProgress.setVisibility(View.GONE);
                    if (msg.arg1 == 1) {
                        listView.onRefreshComplete();
                    } else {
                        footerView.hideAll();
                    }

                    if (msg.arg1 == 1) {
                        // 刷新界面
                        totalCount = msg.arg2;
                        Object data = msg.obj;
                        ArrayList<MessageItem> result = null;
                        if (null != data) {
                            // obj must be an ArrayList; its element type is not checked here.
                            result = (ArrayList<MessageItem>) data;
                            adapter.replaceItems(result);
                            adapter.notifyDataSetChanged();
                            if (result.size() == 0) {
                                ToastUtils.showShort(MsgNotificationsTabActivity.this, "当前无数据");
                            }
                        }
                    } else {
                        // 加载更多
                        Object data = msg.obj;
                        ArrayList<MessageItem> result = null;
                        if (null != data) {
                            result = (ArrayList<MessageItem>) data;
                            // An empty load-more page means the end has been reached, so the
                            // footer shows no more instead of rows being appended.
                            if (result.size() > 0) {
                                adapter.appendItems(result);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showShort(MsgNotificationsTabActivity.this, "没有更多数据");
                                footerView.showNoMore();
                            }
                        }
                    }
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(MsgNotificationsTabActivity.this); // 友盟分析
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(MsgNotificationsTabActivity.this); // 友盟上报
    }

    @Override
    protected void onStackPush(int guid) {
        // Each stack event is passed to the parent group when one exists: push goes to
        // onWindowCreated, pop to onWindowDestroyed, and clear to onWindowPaused.
        if (getParentGroup() != null) {
            getParentGroup().onWindowCreated(guid);
        }
    }

    @Override
    protected void onStackPop(int guid) {
        if (getParentGroup() != null) {
            getParentGroup().onWindowDestroyed(guid);
        }
    }

    @Override
    protected void onStackClear(int guid) {
        if (getParentGroup() != null) {
            getParentGroup().onWindowPaused(guid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "mainactivity onActivityResult requestCode = " + requestCode + "  resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
        // After the base handling, the whole window's view tree is passed to recycleViewTree.
        BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // Pairs with notifySelectionChanged, passing the same window view tree to restoreViewTree
        // after the base handling.
        BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
    }

}
