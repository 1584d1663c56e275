/*
 * Shows the user's downloaded tracks from the shared AccompanyDownloadManager in a pull-to-refresh
 * list topped by a search box and two fixed entries, and lets the user multi-select tracks and
 * delete them. The activity registers listeners with the manager and a receiver for storage
 * broadcasts in onCreate and removes them in onDestroy. Storage broadcasts switch between the list
 * and a no-storage hint. Enter and exit of edit mode keep selectedTracks, the adapter's edit flag,
 * the action button label and the bottom delete menu in step. The analyticsPending flag pairs
 * analytics pause/resume reports around a launched recording screen.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.AccompanyFilterAdapter;
import com.pelmezo.ktvdaren.model.OnCompleteListener;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class YidianTabActivity extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AccompanyFilterAdapter.AccompanyPredicate, OnCompleteListener {
    private Button actionButton;
    FrameLayout container;
    private int currentUid;
    /**
     * Consecutive scroll events toward earlier list items; reset whenever the list moves the other
     * way.
     */
    private int downCount;
    boolean editMode;
    /**
     * Set just before launching a recording screen or on onComplete, so that onPause and the next
     * onResume report to the analytics agent; onResume clears it.
     */
    private boolean analyticsPending = false;
    /**
     * Registered with the singleton manager in onCreate and removed in onDestroy, so the manager
     * stops holding this activity once it is gone.
     */
    private AccompanyDownloadManager.TaskChangeListener taskChangeListener = new ActivityRefreshListener(this);
    int target;
    String songName;
    private String targetStr;
    private boolean preDownload;
    /**
     * Position and top offset of the first visible row at the previous scroll event; onScroll
     * compares against them to tell the scroll direction.
     */
    private int lastFirstVisible;
    private int lastTop;
    private int upCount;
    private AccompanyDownloadManager.StatusListener statusListener;
    private AccompanyDownloadManager.ProgressListener progressListener;
    private TextView noSdcardHint;
    private TextView noEntryView;
    private MediaStateReceiver mediaReceiver;
    /**
     * Tracks ticked in edit mode, in tick order; created lazily and cleared on every enter or exit
     * of edit mode.
     */
    List<AccompanyTrack> selectedTracks;
    PullToRefreshListView listView;
    AccompanyFilterAdapter adapter;
    /**
     * Non-null only while the delete menu is showing; showBottomMenu and hideBottomMenu use null
     * to tell whether it exists.
     */
    private PopupWindow bottomMenu;
    private EditText searchEdit;
    private LinearLayout searchBoxLayout;
    View clearButton;
    private int topBarHeight;
    private int bottomBarHeight;

    /** Drops control characters, path separators, private-use characters and emoji. */
    class ForbiddenCharFilter implements InputFilter {
        /**
         * Returns null to keep the input unchanged when no code point is forbidden, "" when the
         * input is exactly one forbidden code point, and otherwise a copy without the forbidden
         * code points. Example: inserting "ab/c" stops the first scan at index 2, copies "ab",
         * skips '/', appends 'c' and returns "abc".
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // First pass only finds the first forbidden code point; a surrogate pair advances i by
            // two so the low half is never tested on its own.
            int i = start;
            int newEnd = end;
            boolean hasHigh = false;
            int codePoint;
            while (i < newEnd) {
                codePoint = Character.codePointAt(source, i);
                hasHigh = Character.isHighSurrogate(source.charAt(i));
                if (isForbiddenCodePoint(codePoint)) {
                    break;
                }
                if (hasHigh) {
                    i++;
                }
                i++;
            }
            if (i == newEnd) {
                return null;
            }
            // hasHigh still describes the forbidden code point where the scan stopped, so this
            // catches a lone forbidden char or a lone forbidden surrogate pair.
            if ((newEnd - start == 1 && !hasHigh) || (newEnd - start == 2 && hasHigh)) {
                return "";
            }
            // Skips the forbidden code point found by the first pass, one or two chars depending
            // on whether it was a surrogate pair.
            int adjLen = hasHigh ? 2 : 1;
            StringBuilder sb = new StringBuilder();
            sb.append(source.subSequence(start, i));
            i += adjLen;
            while (i < newEnd) {
                codePoint = Character.codePointAt(source, i);
                hasHigh = Character.isHighSurrogate(source.charAt(i));
                if (!isForbiddenCodePoint(codePoint)) {
                    if (hasHigh) {
                        // A high surrogate in the last slot has no partner inside the range, so it
                        // is dropped rather than copied as a broken half.
                        if (i + 1 < newEnd) {
                            sb.append(source.subSequence(i, i + 2));
                        }
                    } else {
                        sb.append(source.charAt(i));
                    }
                }
                if (hasHigh) {
                    i++;
                }
                i++;
            }
            return sb.toString();
        }

        /**
         * Control characters below 32, the chars 46, 47 and 92, the private-use block 57344–63743
         * and three supplementary emoji blocks are all rejected.
         */
        private boolean isForbiddenCodePoint(int codePoint) {
            return codePoint < 32 || codePoint == 46 || codePoint == 47 || codePoint == 92 || (codePoint >= 57344 && codePoint <= 63743) || ((codePoint >= 128512 && codePoint <= 128591) || ((codePoint >= 127744 && codePoint <= 128511) || (codePoint >= 128640 && codePoint <= 128767)));
        }
    }

    /**
     * Removes the selected tracks from the download manager off the main thread while a loading
     * dialog is shown, then leaves edit mode.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {
        LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            YidianTabActivity.this.onStackClear(5);
            // The dialog is attached to the outermost host available: this activity when there is
            // no parent group, else the grandparent group if present, else the parent.
            Activity parent = YidianTabActivity.this.getParentGroup();
            if (parent == null) {
                parent = YidianTabActivity.this;
            } else {
                AbstractActivityGroup grandParent = ((AbstractActivityGroup) parent).getParentGroup();
                if (grandParent != null) {
                    parent = grandParent;
                }
            }
            this.progressDialog = LoadingDialog.create(parent);
            this.progressDialog.setMessage("\u6b63\u5728\u5220\u9664...");
            this.progressDialog.show();
        }

        /**
         * Reads selectedTracks from the background thread; the list must not be cleared until
         * onPostExecute runs exitEditMode.
         */
        @Override
        protected Void doInBackground(Void... params) {
            AccompanyDownloadManager.getInstance().removeTasks(YidianTabActivity.this.selectedTracks);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            YidianTabActivity.this.exitEditMode();
        }

        /**
         * From API 11 the default AsyncTask executor is serial, so the thread pool is used to
         * avoid waiting behind other tasks.
         */
        @TargetApi(11)
        public void runTask() {
            if (Build.VERSION.SDK_INT >= 11) {
                executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                execute(new Void[0]);
            }
        }
    }

    class MediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored; mount shows the list and reloads tasks,
            // every removal-type action shows the hint.
            if (action == null) {
                return;
            }
            if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
                YidianTabActivity.this.showContainer();
            } else if ("android.intent.action.MEDIA_BAD_REMOVAL".equals(action) || "android.intent.action.MEDIA_EJECT".equals(action) || "android.intent.action.MEDIA_UNMOUNTED".equals(action) || "android.intent.action.MEDIA_REMOVED".equals(action)) {
                YidianTabActivity.this.showNoSdcardHint();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yidian_activity);
        this.currentUid = AccountManager.getInstance().getCurrentUid(this);
        Intent intent = getIntent();
        // target defaults to 0; targetStr is only read when target is 1 and is passed on unchanged
        // to the adapter and to the artist screen.
        this.target = intent.getIntExtra("target", 0);
        if (this.target == 1) {
            this.targetStr = intent.getStringExtra("targetStr");
        }
        this.preDownload = intent.getBooleanExtra("isPreDownloadAccompanyMode", false);
        AccompanyDownloadManager manager = AccompanyDownloadManager.getInstance();
        manager.addChangeListener(this.taskChangeListener);
        this.noSdcardHint = (TextView) findViewById(R.id.yidian_hint_no_sdcard);
        this.container = (FrameLayout) findViewById(R.id.yidian_container);
        this.listView = (PullToRefreshListView) this.container.findViewById(R.id.yidian_listview);
        this.noEntryView = (TextView) this.container.findViewById(R.id.yidian_hint_no_entry);
        // The list shows noEntryView whenever the adapter has no rows.
        this.listView.setEmptyView(this.noEntryView);
        this.searchBoxLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.yidian_luyin_searchbox, null);
        // Headers are added in this order: search box, then the two fixed entries, all before the
        // adapter rows.
        this.listView.addHeaderView(this.searchBoxLayout);
        this.listView.setHeaderBackgroudColor(getResources().getColor(R.color.searchbox_wraper_bg_color));
        // The list and the search field start non-focusable so the keyboard stays hidden until the
        // field is tapped; onClick makes the field focusable again.
        this.listView.setFocusable(false);
        this.listView.setFocusableInTouchMode(false);
        this.clearButton = this.searchBoxLayout.findViewById(R.id.new_searchbox_clear);
        this.clearButton.setOnClickListener(this);
        this.clearButton.setVisibility(View.GONE);
        this.actionButton = (Button) this.searchBoxLayout.findViewById(R.id.new_searchbox_button);
        this.actionButton.setOnClickListener(this);
        this.searchEdit = (EditText) this.searchBoxLayout.findViewById(R.id.new_searchbox_edit);
        this.searchEdit.setFocusable(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.searchEdit.setOnClickListener(this);
        this.searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        LayoutInflater inflater = LayoutInflater.from(this);
        // Both fixed entries get their icons decoded from resources and rounded with a 0.2 corner
        // factor.
        View localAccompanyHeader = inflater.inflate(R.layout.yidian_local_accompany_item, this.listView, false);
        ((ImageView) localAccompanyHeader.findViewById(R.id.yidian_local_accompany_item_img)).setImageBitmap(BitmapUtils.roundCorners(BitmapFactory.decodeResource(getResources(), R.drawable.yidian_local_accompany), 0.2f));
        this.listView.addHeaderView(localAccompanyHeader);
        View withoutAccompanyHeader = inflater.inflate(R.layout.yidian_without_accompany_item, this.listView, false);
        ((ImageView) withoutAccompanyHeader.findViewById(R.id.yidian_without_accompany_item_img)).setImageBitmap(BitmapUtils.roundCorners(BitmapFactory.decodeResource(getResources(), R.drawable.yidian_without_accompany), 0.2f));
        this.listView.addHeaderView(withoutAccompanyHeader);
        this.adapter = new AccompanyFilterAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(this);
        // The item-click listener gets this activity twice and the target; the long-click listener
        // gets only the activity.
        this.listView.setOnItemClickListener(new AccompanyItemClickListener(this, this, this.target));
        this.listView.setOnItemLongClickListener(new AccompanyItemLongClickListener(this));
        this.statusListener = new DownloadListener(this);
        // Status and progress listeners are kept in fields so onDestroy can remove exactly these
        // instances from the manager.
        manager.addStatusListener(this.statusListener);
        this.progressListener = new SongStatusListener(this);
        manager.addProgressListener(this.progressListener);
        this.topBarHeight = getResources().getDimensionPixelSize(R.dimen.topbar_full_height_with_bound_music);
        this.bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.bottombar_height);
        this.listView.setTopHeadHeight(this.topBarHeight);
        this.listView.setBottomFooterHeight(this.bottomBarHeight);
        this.listView.setHeaderDividersEnabled(false);
        this.listView.setFooterDividersEnabled(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        // Media broadcasts carry a file: URI, so without this scheme the filter would not match
        // them.
        filter.addDataScheme("file");
        this.mediaReceiver = new MediaStateReceiver();
        registerReceiver(this.mediaReceiver, filter);
    }

    /**
     * Reloads tasks from the manager before making the list visible again after storage returns.
     */
    private void showContainer() {
        AccompanyDownloadManager.getInstance().loadTasks();
        this.container.setVisibility(View.VISIBLE);
        this.noSdcardHint.setVisibility(View.INVISIBLE);
    }

    private void showNoSdcardHint() {
        this.container.setVisibility(View.INVISIBLE);
        this.noSdcardHint.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter's type is reset on every resume, and tasks are loaded only when the adapter has
     * no items yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.adapter.setType(this.target, this.targetStr);
        if (this.adapter.getAllItemCount() == 0) {
            AccompanyDownloadManager.getInstance().loadTasks();
        }
        Log.d("Umeng", "\u5df2\u70b9onResume");
        // Reports the analytics resume only after a launch that set the flag, then clears it so
        // plain resumes are not reported.
        if (this.analyticsPending) {
            com.umeng.analytics.MobclickAgent.onResume(this);
            this.analyticsPending = false;
        }
    }

    /**
     * Direction is judged from the first visible row and its top offset, since one position can
     * span several events. Example: first row stays 2 while top goes -10, -20, -30; upCount
     * reaches 3 and onStackPush fires.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int firstVisible = view.getFirstVisiblePosition();
        View firstChild = view.getChildAt(0);
        if (firstChild != null) {
            int top = firstChild.getTop();
            // After three consecutive scroll steps in one direction, tell the parent group
            if (firstVisible > this.lastFirstVisible || (firstVisible == this.lastFirstVisible && top < this.lastTop)) {
                this.downCount = 0;
                this.upCount++;
                // At the very top (first row 0) upCount keeps growing without firing, so the push
                // happens on the first event after leaving the top.
                if (this.upCount >= 3 && firstVisible != 0) {
                    onStackPush(4);
                    this.upCount = 0;
                }
            }
            if (firstVisible < this.lastFirstVisible || (firstVisible == this.lastFirstVisible && top > this.lastTop)) {
                this.upCount = 0;
                this.downCount++;
                if (this.downCount >= 3) {
                    onStackPop(4);
                    this.downCount = 0;
                }
            }
            // Saved only when a child exists; with no rows the next event compares against stale
            // values.
            this.lastFirstVisible = firstVisible;
            this.lastTop = top;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * When storage is mounted, an empty adapter triggers a load and a filled one just redraws, and
     * analytics resume is reported each time; otherwise only the no-storage hint is shown.
     */
    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
        if (Environment.getExternalStorageState().equals("mounted")) {
            if (this.adapter != null) {
                if (this.adapter.getAllItemCount() == 0) {
                    AccompanyDownloadManager.getInstance().loadTasks();
                } else {
                    this.adapter.notifyDataSetChanged();
                }
            }
            Log.d("MobclickAgent", "\u5df2\u70b9onWindowsSelected");
            com.umeng.analytics.MobclickAgent.onResume(this);
            return;
        }
        showNoSdcardHint();
    }

    /**
     * Leaving the tab drops edit mode and any selection, hides the keyboard, makes the search
     * field non-focusable again, reports analytics pause and ends any pending pull-to-refresh.
     */
    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();
        exitEditMode();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.searchEdit.setFocusable(false);
        Log.d("MobclickAgent", "\u5df2\u70b9onWindowsLostSelected");
        com.umeng.analytics.MobclickAgent.onPause(this);
        this.listView.onRefreshComplete();
    }

    /**
     * Removes every listener and the receiver registered in onCreate so the singleton manager and
     * the system stop calling into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccompanyDownloadManager am = AccompanyDownloadManager.getInstance();
        if (this.statusListener != null) {
            am.removeStatusListener(this.statusListener);
            this.statusListener = null;
        }
        if (this.progressListener != null) {
            am.removeProgressListener(this.progressListener);
            this.progressListener = null;
        }
        if (this.mediaReceiver != null) {
            unregisterReceiver(this.mediaReceiver);
            this.mediaReceiver = null;
        }
        am.removeChangeListener(this.taskChangeListener);
        this.listView = null;
        this.adapter = null;
        Logger2.log("YidianTabActivityLOG", "onDestroy");
    }

    /**
     * These three overrides ignore activityId and forward the fixed id 5 to the parent group, so
     * they require a parent group to exist.
     */
    @Override
    protected void onStackPush(int activityId) {
        getParentGroup().onWindowCreated(5);
    }

    @Override
    protected void onStackPop(int activityId) {
        getParentGroup().onWindowDestroyed(5);
    }

    @Override
    protected void onStackClear(int activityId) {
        getParentGroup().onWindowPaused(5);
    }

    /**
     * Only reports the pause when analyticsPending is set, which happens right before a recording
     * screen is launched.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger2.log("Umeng", "\u5df2\u70b9onPause");
        if (this.analyticsPending) {
            com.umeng.analytics.MobclickAgent.onPause(this);
        }
    }

    /**
     * One handler serves the delete button in the bottom menu and the three search box controls.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_menu_bttn_delete:
                onDeleteClick();
                break;
            case R.id.new_searchbox_edit:
                // Focus is requested both ways and the cursor moved to the end so the keyboard
                // opens on the field after its earlier non-focusable state.
                this.searchEdit.setFocusable(true);
                this.searchEdit.requestFocus();
                this.searchEdit.requestFocusFromTouch();
                this.searchEdit.setSelection(this.searchEdit.length());
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.searchEdit, 0);
                break;
            case R.id.new_searchbox_clear:
                this.searchEdit.getText().clear();
                break;
            // The action button toggles edit mode, but entering it needs at least one item in the
            // adapter.
            case R.id.new_searchbox_button:
                if (this.editMode) {
                    exitEditMode();
                } else if (this.adapter.getAllItemCount() > 0) {
                    enterEditMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Installs this activity as the adapter's selector only once; the adapter then asks matches()
     * to draw each row's tick state.
     */
    final void enterEditMode() {
        this.actionButton.setText("\u5b8c\u6210");
        this.editMode = true;
        if (this.selectedTracks == null) {
            this.selectedTracks = new ArrayList<>();
        } else {
            this.selectedTracks.clear();
        }
        if (this.adapter.getSelector() == null) {
            this.adapter.setSelector(this);
        }
        this.adapter.setEditMode(true);
    }

    /**
     * Clears the selection and hides the delete menu before turning off the adapter's edit flag.
     */
    final void exitEditMode() {
        this.actionButton.setText("\u7ba1\u7406");
        if (this.selectedTracks != null) {
            this.selectedTracks.clear();
        }
        hideBottomMenu();
        this.adapter.setEditMode(false);
        this.editMode = false;
    }

    /**
     * Returns true only when the very same track object is in selectedTracks; an equal but
     * different object does not match, and a null or empty list gives false.
     */
    @Override
    public boolean matches(AccompanyTrack track) {
        if (this.selectedTracks != null) {
            int size = this.selectedTracks.size();
            if (size != 0) {
                int i = 0;
                while (i < size) {
                    if (this.selectedTracks.get(i) != track) {
                        i++;
                    } else {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Shows the delete menu when the first track is added and hides it when the list empties.
     * Adding the same track twice stores it twice, and a removal drops only one copy.
     */
    public void setTrackSelected(AccompanyTrack track, boolean selected) {
        if (selected) {
            if (this.selectedTracks == null) {
                this.selectedTracks = new ArrayList<>();
            }
            this.selectedTracks.add(track);
            if (this.selectedTracks.size() == 1) {
                showBottomMenu();
            }
        } else if (this.selectedTracks != null) {
            this.selectedTracks.remove(track);
            if (this.selectedTracks.size() == 0) {
                hideBottomMenu();
            }
        }
    }

    public void onItemChildClick(View child, AccompanyTrack track) {
        // Any child click clears analyticsPending, so a pending pause/resume report is cancelled.
        this.analyticsPending = false;
        switch (child.getId()) {
            case R.id.new_accompany_item_chckbx_select:
                if (((CheckBox) child).isChecked()) {
                    if (this.selectedTracks == null) {
                        this.selectedTracks = new ArrayList<>();
                    }
                    this.selectedTracks.add(track);
                    if (this.selectedTracks.size() == 1) {
                        showBottomMenu();
                    }
                } else if (this.selectedTracks != null) {
                    this.selectedTracks.remove(track);
                    if (this.selectedTracks.size() == 0) {
                        hideBottomMenu();
                    }
                }
                break;
            case R.id.new_accompany_item_img_head:
                // The singer screen opens only outside edit mode and when the track has a non-zero
                // singer id; target and targetStr are passed on as onCreate received them.
                if (!this.editMode && track.getSingerId() != 0) {
                    Bundle args = new Bundle();
                    args.putInt("ActivityStatus", 1);
                    args.putInt("list_type", 1);
                    args.putString("artist_name", track.getSingerName());
                    args.putInt("artist_id", track.getSingerId());
                    args.putInt("target", this.target);
                    if (this.target == 1) {
                        args.putString("targetStr", this.targetStr);
                    }
                    Intent intent = new Intent(this, AccompanyListActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates and shows the menu only when none is showing, so repeated calls do not stack popups.
     */
    final void showBottomMenu() {
        if (this.bottomMenu == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottom_munu_delete, null);
            layout.findViewById(R.id.bottom_menu_bttn_delete).setOnClickListener(this);
            this.bottomMenu = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.bottomMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.trans_up_in));
        }
    }

    private void hideBottomMenu() {
        if (this.bottomMenu != null) {
            this.bottomMenu.dismiss();
            this.bottomMenu = null;
        }
    }

    /**
     * Needs a non-null selectedTracks, which holds because the delete button lives in the bottom
     * menu that only appears after a track is added; the message embeds the current selection
     * count.
     */
    private void onDeleteClick() {
        hideBottomMenu();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.bottom_delete_confirm_popup, null);
        ((TextView) layout.findViewById(R.id.bottom_delete_confirm_popup_title)).setText("\u5220\u9664\u4f34\u594f");
        ((TextView) layout.findViewById(R.id.bottom_delete_confirm_popup_content)).setText("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u9009\u4e2d\u7684" + this.selectedTracks.size() + "\u9996\u4f34\u594f\u5417\uff1f");
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        AnimatedPopup popup = new DeletePopup(this, this, layout, lParams, R.anim.trans_up_in, R.anim.trans_down_out);
        popup.setDismissListener(new PopupDismissListener(this));
        Button btnOK = (Button) layout.findViewById(R.id.bottom_delete_confirm_popup_bttn_delete);
        Button btnCancel = (Button) layout.findViewById(R.id.bottom_delete_confirm_popup_bttn_cancle);
        // Cancel and confirm share one listener that also holds the popup.
        BottomDeleteClickListener bottomDeleteClickListener = new BottomDeleteClickListener(this, popup);
        btnCancel.setOnClickListener(bottomDeleteClickListener);
        btnOK.setOnClickListener(bottomDeleteClickListener);
        // The layout params above place the content at the bottom.
        popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("YidianTabActivityLOG", "dispatchKeyEvent activityname = " + getClass().getName() + "  action = " + event.getAction());
        // Back key down first clears an active search, then leaves edit mode,
        // and is consumed in either case so the screen stays open.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.searchEdit != null && !this.searchEdit.getText().toString().equals("")) {
                Log.d("YidianTabActivityLOG", "\u9000\u51fa\u641c\u7d22\u6a21\u5f0f");
                this.searchEdit.setText("");
                this.searchEdit.setFocusable(false);
                // The event is still passed to super so views see it, but true is returned so the
                // back key is not treated as unhandled.
                super.dispatchKeyEvent(event);
                return true;
            } else if (this.editMode) {
                Log.d("YidianTabActivityLOG", "\u9000\u51fa\u7ba1\u7406\u6a21\u5f0f");
                exitEditMode();
                super.dispatchKeyEvent(event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The threshold is the bottom of the search box relative to the container's top. Example: box
     * top 300 and height 100 on screen, container top 200, gives 200; a touch at y=150 passes
     * through, one at y=250 hides the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int[] searchBoxLocation = new int[2];
        this.searchBoxLayout.getLocationOnScreen(searchBoxLocation);
        int[] containerLocation = new int[2];
        this.container.getLocationOnScreen(containerLocation);
        // Touches below the search box close the soft keyboard
        if (event.getY() <= ((float) ((searchBoxLocation[1] + this.searchBoxLayout.getMeasuredHeight()) - containerLocation[1]))) {
            return super.dispatchTouchEvent(event);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean consumed = imm.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.searchEdit.setFocusable(false);
        // When the keyboard was actually hidden the touch is consumed, so that first tap below the
        // box only closes the keyboard.
        if (consumed) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    /**
     * Releases resources and stops any current recording first, then needs a logged-in user;
     * without one it shows a toast and launches nothing.
     */
    void startSilentRecording(String type) {
        AppCleanup.release();
        RecordingsManager.getInstance().stopRecording(false);
        UserInfoEntity ui = AccountManager.getInstance().getCurrentUser(this);
        if (ui == null) {
            ToastUtils.showShort(this, "\u5f53\u524d\u6ca1\u6709\u8d26\u6237\u4fe1\u606f\uff0c\u8bf7\u767b\u5f55\u540e\u518d\u8bd5\uff01");
            return;
        }
        int uid = ui.getUserid();
        String uname = ui.getUsername();
        String nick = ui.getUsernick();
        String userHead = ui.getUserhead();
        RecordingAty.RecordingIntentBuilder builder = new RecordingAty.RecordingIntentBuilder(this);
        builder.withUser(uid, uname, nick, userHead).withRecordingInfo(RecordingAty.RecordingType.SILENT_ACCOMPANY, this.songName, "").withAccompany(0, null, 0, StoragePaths.silentAudioV0, null, RecordingAty.LyricType.NO_LYRIC, null, null);
        // Set before startActivity so the onPause caused by the launch reports to analytics and
        // the return's onResume reports back.
        this.analyticsPending = true;
        startActivity(builder.build());
    }

    /**
     * Arms the analytics report for the next onPause/onResume pair.
     */
    @Override
    public void onComplete() {
        this.analyticsPending = true;
    }
}
