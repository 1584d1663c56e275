/*
 * Shows one forum floor and its replies: a header with the floor's author, time and text from the
 * launching Intent, a paged reply list, and a reply box with an emoticon pager. onCreate wires
 * views and listeners, reads the Intent extras, then requests page 1 of replies through
 * ServiceRequest, with LeaveMsgDetailsCallback getting the page index. Scrolling the list to its
 * footer asks for the page held in pageIndex, and a run of scroll events in one direction hides or
 * shows the top bar. Emoticon taps splice a face code into draftText at replyInput's selection and
 * hand the result to FaceHelper.applyFaceInput to redraw the input. SendReplyTask checks the draft
 * and login and posts the reply through ApiRequests.insertBbsRemark.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdaren.model.bbs.LeaveMsgItemView;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.FaceItem;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdaren.util.UiStyles;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.history.SongItem;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the reply list's scroll listener, which drives both footer paging and the top-bar
 * hide/show logic.
 */
public class LeaveMsgDetailsAty extends BaseAty implements
                AbsListView.OnScrollListener {

    // top area
    private BasicTopMenubar topBar;
    private ImageButton backButton;
    TextView titleText;
    private TextView sendButton;

    // body list
    PullToRefreshListView messageList;
    ReplyListAdapter replyAdapter;
    ListFooterLoadView footerView;

    // input area
    EditText replyInput;
    FrameLayout faceContainer;
    ImageView faceToggle;

    /**
     * Position and top pixel of the first visible child from the previous onScroll call, used to
     * tell scroll direction.
     */
    private int lastFirstVisible;
    private int lastTop;
    /**
     * Counts of consecutive scroll events in each direction; a move in one direction resets the
     * other counter to zero.
     */
    private int upScrollCount;
    private int downScrollCount;

    private ViewPager facePager;
    private FacePagerAdapter faceAdapter;
    private LinearLayout faceDotContainer;
    private ImageView[] dotImages;
    /**
     * Top padding handed to the list when the top bar is shown again; computed in readArguments
     * from the status bar height plus the title view's height and top padding.
     */
    private int listHeaderOffset;

    RoundCornerImageView floorAvatar;
    TextView floorNickText;
    TextView floorTimeText;
    TextView floorReplyText;

    /**
     * Reply text kept across onStop/onStart and read by the emoticon and send code; face edits
     * index into this string using replyInput's selection.
     */
    String draftText = "";

    List<SongItem> messages;

    ChorusDetail loadedData;
    private LoadingDataProgress loadingView;
    private ServiceRequest.RequestHandle currentRequest;
    private String replyFrom;
    /**
     * Replaced in readArguments and onRestart by the logged-in user's id, or 0 when nobody is
     * logged in.
     */
    private int userId = 1264;
    int detailId = 1;
    int pageIndex = 1;
    String postTitle;
    String floorHostId;
    /**
     * Time in milliseconds of the last reply sent; SendReplyTask ignores another send within 1500
     * ms of it.
     */
    private long lastSendTime = 0l;
    Handler uiHandler = new LeaveMsgHandler(this);

    InputMethodManager inputMethod;

    /**
     * Reset to false at the start of each emoticon click and set true just before FaceHelper
     * rewrites the input text.
     */
    boolean faceInsertedFlag = false;

    UserInfoEntity currentUser = null;

    private TextView floorNumText;

    boolean loadingMore = false;

    int pendingPosition = -1;

    /**
     * Parses the Intent's replyTime string; a value not in this year/month/day hour:minute:second
     * form makes formatReplyTime return an empty string.
     */
    DateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Cursor offset passed to FaceHelper through SpanConfig after an emoticon edit; set to the old
     * selection end.
     */
    int cursorPosition = 0;

    int floorNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_details_aty);
        findViews();
        bindListeners();
        initAdapter();
        readArguments();
        showLoading();
        // First page, 15 replies; later pages come from onScroll with the same page size.
        loadReplies(1, 15);
    }

    private void findViews() {
        topBar = (BasicTopMenubar) findViewById(R.id.bbs_top_bar);
        backButton = (ImageButton) findViewById(R.id.btn_goback);
        sendButton = ((TextView) findViewById(R.id.btn_bbs_msg_send));
        messageList = ((PullToRefreshListView) findViewById(R.id.lv_bbs_leave_msgs));
        titleText = (TextView) findViewById(R.id.tv_topics_msg_detail_title);
        // The floor header is added before setAdapter runs in initAdapter, so it sits above every
        // reply row.
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.leave_msg_detail_first_head, null);
        messageList.addHeaderView(headerView);
        floorAvatar = (RoundCornerImageView) headerView
                .findViewById(R.id.img_bbs_floor);
        floorNickText = (TextView) headerView
                .findViewById(R.id.tv_bbs_floor_nick);
        floorNumText = (TextView) headerView.findViewById(R.id.tv_floor_num);
        floorTimeText = (TextView) headerView
                .findViewById(R.id.tv_bbs_floor_time);
        floorReplyText = (TextView) headerView
                .findViewById(R.id.tv_bbs_floor_reply);
        // Leaves room at the top of the list for the status bar plus 30 pixels while the top bar
        // is visible.
        messageList.setTopHeadHeight(UiStyles.getStatusBarHeight(this) + 30);
        replyInput = ((EditText) findViewById(R.id.et_bbs_reply));
        footerView = ((ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null));
        // The footer starts with every state hidden; onScroll switches it to loading when the list
        // end is reached.
        footerView.hideAll();
        messageList.addFooterView(footerView);
        loadingView = (LoadingDataProgress) findViewById(R.id.bbs_leave_msg_loading);

        faceContainer = (FrameLayout) findViewById(R.id.bbs_brief_more);
        faceToggle = (ImageView) findViewById(R.id.bbs_brief_face);

        facePager = (ViewPager) findViewById(R.id.bbs_brief_more_viewpager);
        initFacePager();
    }

    private void bindListeners() {
        floorAvatar.setOnClickListener(new OpenSpaceClickListener(this));
        backButton.setOnClickListener(new CloseClickListener(this));
        messageList.setOnScrollListener(this);
        sendButton.setOnClickListener(new FetchClickListener(this));
        footerView.setOnClickListener(new RetryClickListener(this));

        // The input's click listener and the face icon's listener are separate objects; their
        // behaviour lives in those listener classes.
        replyInput.setOnClickListener(new EmotionToggleClickListener(this));
        faceToggle.setOnClickListener(new KeyboardToggleClickListener(this));
        replyInput.addTextChangedListener(new ContentTextWatcher(this));
    }

    private void initAdapter() {
        replyAdapter = new ReplyListAdapter();
        messageList.setAdapter(replyAdapter);
    }

    private void readArguments() {
        // The current account decides userId: a null user gives 0, which SendReplyTask treats as
        // not logged in.
        currentUser = AccountManager.getInstance().getCurrentUser(this);
        listHeaderOffset = UiStyles.getStatusBarHeight(this) + titleText.getHeight() + titleText.getPaddingTop();
        messages = new ArrayList<SongItem>();
        userId = (currentUser == null ? 0 : currentUser.getUserid());
        inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle data = getIntent().getExtras();
        // Without extras, the defaults stay: detailId 1 and an empty header.
        if (data != null) {
            detailId = data.getInt("detail_id");
            floorNum = data.getInt("floorNum");
            // The floor number is shown with the 楼 suffix, so floorNum 3 shows as "3楼".
            floorNumText.setText(String.valueOf(floorNum) + "楼");
            replyFrom = data.getString("replyComeFrom");
            titleText.setText(replyFrom);
            postTitle = data.getString("post_title");
            floorHostId = data.getString("floor_host_crypted_id");
            // A missing floor_host_crypted_id hides the title and the whole list, header included,
            // though page 1 is still requested.
            if (floorHostId == null) {
                titleText.setVisibility(View.INVISIBLE);
                messageList.setVisibility(View.INVISIBLE);
            } else {
                String imgUrl = data.getString("imgURL");
                String nickName = data.getString("nickName");
                String content = data.getString("content");
                String replyTime = data.getString("replyTime");
                floorAvatar.loadUrlWithResource(imgUrl, R.drawable.personalinfo_defaultheadimage_style2);
                floorNickText.setText(nickName);
                floorTimeText.setText(formatReplyTime(replyTime));
                // Renders the floor's content with face codes turned into images, passing the
                // header's current text as the old text and no SpanConfig.
                FaceHelper.applyFaceInput(this, floorReplyText, floorReplyText.getText().toString(), content, null);
            }
        }
    }

    private void sendReply(int detailId, String content) {
        // Builds the insert request for this detail, the current userId and the text, and
        // dispatches it under this class's name through LeaveMsgCallback.
        new LeaveMsgCallback(this, ApiRequests.insertBbsRemark(detailId, userId, content))
                        .dispatch(getClass().getName());
    }

    @Override
    public void onScrollStateChanged(AbsListView listView,
                    int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisible,
                    int visibleItemCount, int totalItemCount) {
        // Paging fires only while the footer is attached to this list and the last visible child's
        // bottom reaches the list's height, that is when the list is scrolled to its end.
        if (footerView.getParent() == messageList
                        && messageList.getChildAt(messageList.getChildCount() - 1).getBottom() >= messageList.getHeight()) {
            // loadingMore and a footer status of 0 both gate the request, so repeated scroll
            // events at the bottom do not start a second load while the footer is already showing
            // loading.
            if (!loadingMore && footerView.getStatus() == 0) {
                footerView.showLoading();
                loadReplies(pageIndex, 15);
            }
        } else if (footerView.getStatus() == 2 || footerView.getStatus() == 3) {
            footerView.hideAll();
        }

        int firstVisibleItem = listView.getFirstVisiblePosition();
        View viewOfFirst = listView.getChildAt(0);
        if (null != viewOfFirst) {
            int top = viewOfFirst.getTop();
            // Upward content movement: a later first item, or the same item with a smaller top. On
            // the fourth such event in a row, with the list not at item 0, the top bar hides and
            // the top padding drops to 0.
            if ((firstVisibleItem > this.lastFirstVisible)
                    || ((firstVisibleItem == this.lastFirstVisible && top < this.lastTop))) {
                this.downScrollCount = 0;
                this.upScrollCount++;
                if ((this.upScrollCount > 3) && (firstVisibleItem != 0)) {
                    hideTopBar();
                    messageList.setTopHeadHeight(0);
                    this.upScrollCount = 0;
                }
            }
            // Downward content movement, the mirror case. The fourth such event in a row shows the
            // bar and restores listHeaderOffset padding; this one applies even at item 0.
            if ((firstVisibleItem < this.lastFirstVisible)
                    || ((firstVisibleItem == this.lastFirstVisible && top > this.lastTop))) {
                this.upScrollCount = 0;
                this.downScrollCount++;
                if (this.downScrollCount > 3) {
                    showTopBar();
                    messageList.setTopHeadHeight(this.listHeaderOffset);
                    this.downScrollCount = 0;
                }
            }
            // Stored only when a first child exists, so an empty list keeps the previous reference
            // values.
            this.lastFirstVisible = firstVisibleItem;
            this.lastTop = top;
        }
    }

    private void hideTopBar() {
        // Checking the bar's state first means repeated triggers do not call hide or show twice.
        if (topBar.isMenubarShown()) {
            topBar.hideMenubar();
        }
    }

    private void showTopBar() {
        if (topBar.isHidden()) {
            topBar.showMenubar();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the draft saved in onStop; on the first start draftText is empty, so the box
        // starts empty.
        replyInput.setText(draftText);
    }

    @Override
    protected void onStop() {
        super.onStop();
        draftText = replyInput.getText().toString();
    }

    class ReplyListAdapter extends BaseAdapter {
        private ReplyListAdapter() {
        }

        @Override
        public int getCount() {
            // A null list, as after onDestroy, reports zero rows instead of throwing.
            return (messages == null ? 0 : messages.size());
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view,
                        ViewGroup parent) {
            LeaveMsgItemView v;
            // Recycles the row view when the list offers one; every row uses the same
            // LeaveMsgItemView layout, so the cast holds for recycled views.
            if (null == view) {
                v = (LeaveMsgItemView) LayoutInflater.from(
                                LeaveMsgDetailsAty.this).inflate(
                                R.layout.leave_msg_details_item, parent, false);
            } else {
                v = (LeaveMsgItemView) view;
            }
            SongItem item = messages.get(position);
            v.setItem(item);
            return v;
        }
    }

    class SendReplyTask implements Runnable {

        /**
         * One-shot flag: run sends at most once and then clears it, so running the same task again
         * does nothing.
         */
        private Boolean shouldSend;

        public SendReplyTask(Boolean flag) {
            this.shouldSend = flag;
        }

        @Override
        public void run() {
            if (this.shouldSend) {
                // The draft is refreshed from the input before checking; an empty string stops
                // with a toast.
                draftText = replyInput.getText().toString();
                if (draftText.equals("")) {
                    ToastUtils.showShort(LeaveMsgDetailsAty.this, "留言内容不可为空");
                    return;
                }
                // Sends within 1500 ms of the previous send are dropped with no message, and
                // lastSendTime only moves when a request is actually made.
                if (System.currentTimeMillis() - lastSendTime > 1500) {
                    // Both a null user and a user id of 0 count as logged out and get a toast
                    // instead of a request.
                    if (currentUser != null && currentUser.getUserid() != 0) {
                        lastSendTime = System.currentTimeMillis();
                        sendReply(detailId, draftText);
                    } else {
                        ToastUtils.showShort(LeaveMsgDetailsAty.this, "请登录后留言");
                    }
                }
            }
            this.shouldSend = false;
        }
    }

    final void showLoading() {
        // Both methods do nothing once onDestroy has nulled loadingView or when the view has
        // loading disabled.
        if (loadingView != null && loadingView.isLoadingEnabled()) {
            loadingView.showLoading("移动练歌房", 0);
        }
    }

    final void hideLoading() {
        if (loadingView != null && loadingView.isLoadingEnabled()) {
            loadingView.hideLoading();
        }
    }

    private void loadReplies(int pageIndex, int pageSize) {
        // Only one reply request is kept: a new page request cancels the one still pending.
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        String params = buildRequestParams(detailId, pageIndex, pageSize);
        // The callback is given the page index so it knows which page the result belongs to.
        currentRequest = new ServiceRequest("bbsService.aspx", "get_bbs_remark", params, new Object[0])
                .execute(new LeaveMsgDetailsCallback(this, pageIndex));
    }

    private String buildRequestParams(int detailId, int pageIndex, int pageSize) {
        // For example, detailId 7, page 2, size 15 gives "detail_id=7&i=2&s=15&type=1".
        return "detail_id=" + detailId + "&i=" + pageIndex + "&s=" + pageSize
                + "&type=1";
    }

    final String formatReplyTime(String replyTime) {
        // Holds the parsed Date and then the formatted String, so one variable serves both stages;
        // a parse failure leaves it null.
        Object timeOfReply = null;
        try {
            timeOfReply = this.timeFormat.parse(replyTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (timeOfReply == null) {
            timeOfReply = "";
        } else {
            long t = ((Date) timeOfReply).getTime();
            // A parsed time of exactly the epoch start also yields an empty string.
            if (t != 0) {
                Calendar calendar = Calendar.getInstance();
                // Seconds since the epoch of today's local midnight: the current time in seconds
                // minus the hours, minutes and seconds already past today. At 09:15:20 it
                // subtracts 33320 seconds.
                long startTime_today = calendar.getTimeInMillis() / 1000
                        - calendar.get(Calendar.HOUR_OF_DAY) * 3600
                        - calendar.get(Calendar.MINUTE) * 60
                        - calendar.get(Calendar.SECOND);
                // Yesterday's midnight is one 86400-second day earlier.
                long startTime_yesterday = startTime_today - 86400;
                // From here t is in seconds, matching the two midnight values.
                t = t / 1000;
                String format;
                // Before yesterday's midnight gives month and day, strictly between the two
                // midnights gives 昨天, and anything else, including today, gives no day prefix.
                if (t < startTime_yesterday) {
                    format = "MM月dd日";
                } else if (t > startTime_yesterday && t < startTime_today) {
                    format = "昨天";
                } else {
                    format = "";
                }

                // quarter of the day, counted from midnight
                int state = (int) (((t - startTime_yesterday) % 86400 + 86400) % 86400 / (6 * 3600));

                // The quarter comes from seconds past midnight divided by 21600: 0 to 5:59 is 凌晨,
                // 6:00 to 11:59 上午, 12:00 to 17:59 下午, 18:00 on 晚上. A reply yesterday at 14:30 is
                // 52200 seconds past midnight, quarter 2, giving "昨天 下午 14:30".
                switch (state) {
                    case 0:
                        format = (format.equals("") ? "" : format + " ") + "凌晨";
                        break;
                    case 1:
                        format = (format.equals("") ? "" : format + " ") + "上午";
                        break;
                    case 2:
                        format = (format.equals("") ? "" : format + " ") + "下午";
                        break;
                    case 3:
                        format = (format.equals("") ? "" : format + " ") + "晚上";
                        break;
                }

                // Each part is joined with a single space only when something comes before it, so
                // a reply from today at 08:05 gives "上午 08:05".
                format = (format.equals("") ? "" : format + " ") + "HH:mm";
                // t is back in milliseconds for Date, dropping the sub-second part that the
                // division removed.
                Date date = new Date(t * 1000);
                // The day and quarter labels are literal text in the pattern; SimpleDateFormat
                // prints non-letter characters as they are, and the date letters MM, dd, HH and mm
                // are filled in.
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                timeOfReply = sdf.format(date);
            } else {
                timeOfReply = "";
            }
        }
        return ((String) timeOfReply);
    }

    private void initFacePager() {
        // 实例化
        faceAdapter = new FacePagerAdapter();
        facePager.setAdapter(faceAdapter);
        facePager.setOnPageChangeListener(new FacePageChangeListener());
        faceDotContainer = (LinearLayout) findViewById(R.id.bbs_brief_more_dot);

        // 清空
        faceDotContainer.removeAllViews();

        // 添加新的
        int count = faceAdapter != null ? faceAdapter.getCount() : 0;
        // One indicator dot per face page; with no faces, and so no pages, dotImages stays null
        // and the page listener skips its update.
        if (count > 0) {
            dotImages = new ImageView[count];
            ViewGroup.LayoutParams params;
            for (int i = 0; i < count; i++) {
                dotImages[i] = new ImageView(LeaveMsgDetailsAty.this);
                params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                dotImages[i].setLayoutParams(params);
                dotImages[i]
                                .setImageResource(R.drawable.im_conversation_more_dot_grey);
                // Padding scales with screen density relative to 1.5: at density 3.0 the factor is
                // 2, so each dot gets 6 pixels on each side.
                float density = getResources().getDisplayMetrics().density / 1.5f;
                int p = (int) (3.0f * density);
                dotImages[i].setPadding(p, 0, p, 0);
                faceDotContainer.addView(dotImages[i]);
            }
            // The first page is the one shown at start, so its dot is lit.
            dotImages[0]
                            .setImageResource(R.drawable.im_conversation_more_dot_light);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open face panel and resets its icon; only a second press, with the
        // panel gone, leaves the screen.
        if (faceContainer.getVisibility() != View.GONE) {
            faceContainer.setVisibility(View.GONE);
            faceToggle.setImageResource(R.drawable.input_bttn_emotion_dim);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        // Reloads the account on return, so a login done on another screen takes effect for
        // sending.
        currentUser = AccountManager.getInstance().getCurrentUser(this);
        userId = (currentUser == null ? 0 : currentUser.getUserid());
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the adapter reports zero rows, and the pending request is cancelled so no
        // page arrives after the screen is gone.
        if (messages != null) {
            messages.clear();
        }
        messages = null;
        inputMethod = null;
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        dotImages = null;

        backButton.setOnClickListener(null);
        messageList.setOnScrollListener(null);
        sendButton.setOnClickListener(null);
        footerView.setOnClickListener(null);
        replyInput.setOnClickListener(null);
        faceToggle.setOnClickListener(null);
        replyInput.addTextChangedListener(null);
        floorAvatar.setOnClickListener(null);
        uiHandler = null;
        hideLoading();
        loadingView = null;
    }

    private class FacePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // 改变页面下方dot图标
            if (dotImages != null) {
                // Exactly one dot, the one matching the selected page, is lit; all others turn
                // grey.
                for (int i = 0; i < dotImages.length; i++) {
                    if (i == page) {
                        dotImages[i]
                                        .setImageResource(R.drawable.im_conversation_more_dot_light);
                    } else {
                        dotImages[i]
                                        .setImageResource(R.drawable.im_conversation_more_dot_grey);
                    }
                }
            }
        }
    }

    private class FacePagerAdapter extends PagerAdapter {

        // 一页最多20个表情
        private int facesPerPage = 20;
        /**
         * Face list from FaceHelper.getFaceItems; item n sits on page n / 20 in slot n % 20.
         */
        private ArrayList<FaceItem> faceItems;

        /**
         * Slot order on a page: entry i is the view for face slot i, three rows of 7, 7 and 6.
         * FaceClickListener maps these ids back to the same 0 to 19 slots, so the two must stay in
         * the same order.
         */
        private int[] faceIds = new int[] {
                        R.id.im_conversation_more_face_11, R.id.im_conversation_more_face_12,
                        R.id.im_conversation_more_face_13, R.id.im_conversation_more_face_14,
                        R.id.im_conversation_more_face_15, R.id.im_conversation_more_face_16,
                        R.id.im_conversation_more_face_17, R.id.im_conversation_more_face_21,
                        R.id.im_conversation_more_face_22, R.id.im_conversation_more_face_23,
                        R.id.im_conversation_more_face_24, R.id.im_conversation_more_face_25,
                        R.id.im_conversation_more_face_26, R.id.im_conversation_more_face_27,
                        R.id.im_conversation_more_face_31, R.id.im_conversation_more_face_32,
                        R.id.im_conversation_more_face_33, R.id.im_conversation_more_face_34,
                        R.id.im_conversation_more_face_35, R.id.im_conversation_more_face_36

        };
        /**
         * Every page view is built once in the constructor and reused by instantiateItem.
         */
        private ArrayList<View> pages;

        public FacePagerAdapter() {
            if (faceItems != null) {
                faceItems.clear();
                faceItems = null;
            }
            // 得到表情资源
            faceItems = FaceHelper.getFaceItems();
            if (pages == null) {
                pages = new ArrayList<View>();
            } else {
                pages.clear();
            }
            int size = faceItems != null ? faceItems.size() : 0;
            // Ceiling division: 45 faces with 20 per page gives 64 / 20 = 3 pages.
            int pageCount = (size + facesPerPage - 1) / facesPerPage;
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(
                                LeaveMsgDetailsAty.this).inflate(R.layout.im_conversation_more_faceitem,
                                null, false);

                for (int i = 0; i < facesPerPage; i++) {
                    // Slots past the last face are hidden but keep their place, so on the third of
                    // those 3 pages slots 5 to 19 are invisible.
                    if (facesPerPage * pageIndex + i < faceItems.size()) {
                        ((ImageView) layout.findViewById(faceIds[i])).setVisibility(View.VISIBLE);
                        ((ImageView) layout.findViewById(faceIds[i])).setImageResource(faceItems.get(
                                        facesPerPage * pageIndex + i).getResId());
                    } else {
                        ((ImageView) layout.findViewById(faceIds[i])).setVisibility(View.INVISIBLE);
                    }
                    ((ImageView) layout.findViewById(faceIds[i]))
                                    .setOnClickListener(new FaceClickListener(pageIndex));
                }
                ((ImageView) layout.findViewById(R.id.im_conversation_more_face_37))
                                .setVisibility(View.VISIBLE);
                ((ImageView) layout.findViewById(R.id.im_conversation_more_face_37))
                                .setImageResource(R.drawable.im_staticface_delete);
                ((ImageView) layout.findViewById(R.id.im_conversation_more_face_37))
                                .setOnClickListener(new FaceClickListener(pageIndex));
                // Each page also carries a delete button in the extra slot; its listener carries
                // the page index like the others.
                pages.add(layout);
            }
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only pages it knows, so an out-of-range position does nothing.
            if (pages != null && position < pages.size()) {
                container.removeView(pages.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the key, which isViewFromObject matches by identity.
            if (pages != null && position < pages.size()) {
                container.addView(pages.get(position));
                return pages.get(position);
            } else {
                return null;
            }
        }

        private class FaceClickListener implements View.OnClickListener {

            /**
             * Page this listener's slots belong to, used to turn a slot into an index into
             * faceItems.
             */
            private int pageIndex;

            public FaceClickListener(int index) {
                pageIndex = index;
            }

            @Override
            public void onClick(View view) {
                int index = -1;
                // Cleared on every tap; only a tap that actually edits the text sets it true.
                faceInsertedFlag = false;
                switch (view.getId()) {
                    case (R.id.im_conversation_more_face_11): {
                        index = 0;
                        break;
                    }
                    case (R.id.im_conversation_more_face_12): {
                        index = 1;
                        break;
                    }
                    case (R.id.im_conversation_more_face_13): {
                        index = 2;
                        break;
                    }
                    case (R.id.im_conversation_more_face_14): {
                        index = 3;
                        break;
                    }
                    case (R.id.im_conversation_more_face_15): {
                        index = 4;
                        break;
                    }
                    case (R.id.im_conversation_more_face_16): {
                        index = 5;
                        break;
                    }
                    case (R.id.im_conversation_more_face_17): {
                        index = 6;
                        break;
                    }
                    case (R.id.im_conversation_more_face_21): {
                        index = 7;
                        break;
                    }
                    case (R.id.im_conversation_more_face_22): {
                        index = 8;
                        break;
                    }
                    case (R.id.im_conversation_more_face_23): {
                        index = 9;
                        break;
                    }
                    case (R.id.im_conversation_more_face_24): {
                        index = 10;
                        break;
                    }
                    case (R.id.im_conversation_more_face_25): {
                        index = 11;
                        break;
                    }
                    case (R.id.im_conversation_more_face_26): {
                        index = 12;
                        break;
                    }
                    case (R.id.im_conversation_more_face_27): {
                        index = 13;
                        break;
                    }
                    case (R.id.im_conversation_more_face_31): {
                        index = 14;
                        break;
                    }
                    case (R.id.im_conversation_more_face_32): {
                        index = 15;
                        break;
                    }
                    case (R.id.im_conversation_more_face_33): {
                        index = 16;
                        break;
                    }
                    case (R.id.im_conversation_more_face_34): {
                        index = 17;
                        break;
                    }
                    case (R.id.im_conversation_more_face_35): {
                        index = 18;
                        break;
                    }
                    case (R.id.im_conversation_more_face_36): {
                        index = 19;
                        break;
                    }
                    // Delete key: with a non-empty draft it removes the selected text and then
                    // trims the text before the selection back to the position
                    // FaceHelper.snapToTokenStart gives for its last character, so a whole face
                    // code can go at once.
                    case (R.id.im_conversation_more_face_37): {
                        if (draftText != null && draftText.length() > 0) {
                            faceInsertedFlag = true;
                            int start = replyInput.getSelectionStart();
                            int end = replyInput.getSelectionEnd();
                            String originString = draftText;
                            // The selection from replyInput is used as offsets into draftText, so
                            // both must lie within draftText's length or substring throws.
                            String leftPart = originString.substring(0, start);
                            String rightPart = originString.substring(end);
                            leftPart = leftPart.substring(0, FaceHelper.snapToTokenStart(
                                            LeaveMsgDetailsAty.this, leftPart,
                                            leftPart.length() - 1));
                            cursorPosition = end;
                            SpanConfig faceConfig = new SpanConfig(
                                            replyInput.getTextSize());
                            faceConfig.setCursorStart(cursorPosition);
                            FaceHelper.applyFaceInput(LeaveMsgDetailsAty.this, replyInput,
                                            draftText, leftPart + rightPart, faceConfig);
                        }
                        // The delete key never falls through to the face-insert code, whether or
                        // not the draft was empty.
                        return;
                    }
                    // A view id not in the slot table inserts nothing.
                    default:
                        return;
                }
                // Turns a page slot into a list index: slot 3 on page 2 is face 3 + 2 * 20 = 43.
                index += pageIndex * facesPerPage;

                // Indexes past the end of the face list, as on a partly filled last page, do
                // nothing.
                if (faceItems != null && index >= 0 && index < faceItems.size()) {
                    faceInsertedFlag = true;
                    int start = replyInput.getSelectionStart();
                    int end = replyInput.getSelectionEnd();
                    String originString = draftText;
                    String leftPart = originString.substring(0, start);
                    String rightPart = originString.substring(end);
                    // The face's first code replaces the selected text; with draft "ab" and the
                    // cursor after "a", the code lands between "a" and "b".
                    leftPart += faceItems.get(index).getFirstCode();
                    // The cursor is set to the old selection end, not after the inserted code;
                    // FaceHelper gets it through SpanConfig along with the input's text size.
                    cursorPosition = end;
                    SpanConfig faceConfig = new SpanConfig(replyInput.getTextSize());
                    faceConfig.setCursorStart(cursorPosition);
                    FaceHelper.applyFaceInput(LeaveMsgDetailsAty.this, replyInput, draftText,
                                    leftPart + rightPart, faceConfig);
                }
            }
        }
    }
}
