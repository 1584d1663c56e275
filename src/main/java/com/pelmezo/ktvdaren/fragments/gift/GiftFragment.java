/*
 * Shows received gifts as a grid of three per row, for a user and optionally one piece of music,
 * both read from the host activity's intent. Pages of 30 are requested through GiftListCallback,
 * which appends results to the shared presents list, advances currentPage and sets the footer
 * state. Scrolling away from the top loads the current page when the footer status is 0. Tapping
 * the footer reloads it when the status is 2. Pull-to-refresh and tab refresh reset to page 1, and
 * tapping a gift opens its detail screen.
 */
package com.pelmezo.ktvdaren.fragments.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.GiftActivity;
import com.pelmezo.ktvdaren.intergral.ReceivedPresentDetailAty;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PresentItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdarenlib.model.PresentEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's scroll listener, which drives load-more and the footer look, and as the
 * host's TabRefreshListener, so the host can trigger a reload from page 1.
 */
public class GiftFragment extends Fragment implements AbsListView.OnScrollListener, GiftActivity.TabRefreshListener {

    /**
     * Set from the attached activity in onAttach and used for inflating, for the detail intent and
     * for GiftListCallback's toast, so it must be set before onCreateView runs.
     */
    Context context;
    /**
     * 当前数据的页号
     */
    private int currentPage;
    /**
     * Package-private so GiftListCallback can clear and append it; the adapter builds its rows
     * from it three items at a time.
     */
    List<PresentEntity> presents;
    GiftAdapter adapter;
    PullToRefreshListView listView;
    /**
     * Its status decides, in onScroll and LoadMoreListener, whether a load starts;
     * GiftListCallback sets it to hidden, failed or no-more after each request.
     */
    ListFooterLoadView footerView;
    private int userId;

    /**
     * 0, also the value when the extra is missing, means no music filter, and buildRequest then
     * uses the plain received-list request.
     */
    private int musicId;
    private int flowerNumber;

    private View rootView;
    /**
     * Scroll-direction state for onScroll: consecutive down and up callbacks, plus the previous
     * first visible position and its top offset to compare against.
     */
    private int downScrollCount;
    private int lastTopOffset;
    private int lastFirstVisible;
    private int upScrollCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once on a null activity, since every later inflation and request depends on
        // context.
        if (activity == null) {
            throw new IllegalArgumentException("GiftFragAttachException");
        }
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The next steps depend on their order: views must exist before listeners are set on them,
        // and the adapter and page reset must come before the first request.
        rootView = inflater
                .inflate(R.layout.gift_frag, container, false);
        initViews(rootView);
        setListeners();
        initData();
        loadData();
        return rootView;
    }

    protected void initViews(View v) {
        listView = (PullToRefreshListView) v
                .findViewById(R.id.lv);
        footerView = (ListFooterLoadView) LayoutInflater
                .from(context)
                .inflate(R.layout.list_footer_loader_view,
                        null);
        // The footer is added here, before initData sets the adapter, because older ListView
        // versions accept footers only before an adapter is set.
        listView.addFooterView(footerView);
        footerView.hideAll();
        // The pull-and-release hint row gets the full width and a fixed height taken from the
        // list_hintview_height dimension.
        View hintView = LayoutInflater.from(context).inflate(R.layout.list_header_hint, null);
        hintView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
        listView.setPullnReleaseHintView(hintView);
    }

    protected void setListeners() {
        listView.setOnScrollListener(this);
        footerView
                .setOnClickListener(new LoadMoreListener(this));
    }

    protected void initData() {

        // Extras come from the host activity's intent, not from fragment arguments; each missing
        // key leaves its id at 0.
        Bundle args = getActivity().getIntent().getExtras();
        if (args != null) {
            musicId = args.getInt("musicid", 0);
            userId = args.getInt("userid", 0);
            flowerNumber = args.getInt("flower_number", 0);
        }

        presents = new ArrayList<PresentEntity>(30);
        // Pull-to-refresh runs RefreshTask, which calls refresh.
        listView.setTask(new RefreshTask(this));
        adapter = new GiftAdapter();
        listView.setAdapter(adapter);
        // Ensures the first loadData asks for page 1.
        resetPage();
    }

    /**
     * The callback for page 1 clears the old items before appending, so the previous list stays
     * visible until the new first page arrives.
     */
    public void refresh() {
        resetPage();
        loadPage(this.currentPageNumber());
    }

    protected void loadData() {
        loadPage(currentPageNumber());
    }

    /**
     * Reads the currentPage field directly and always asks for 30 items. Example: musicId 0,
     * userId u and currentPage 2 give getRecList(u, 2, 30).
     */
    private RequestSpec buildRequest() {
        RequestSpec spec;
        if (musicId == 0) {
            spec = ApiRequests.getRecList(userId, currentPage, 30);
        } else {
            spec = ApiRequests.getRecListWithMusic(userId, musicId, currentPage, 30);
        }
        return spec;
    }

    /**
     * pageIndex only travels to the callback, which checks it for a first page; the page number
     * sent to the server comes from currentPage inside buildRequest.
     */
    void loadPage(int pageIndex) {
        new GiftListCallback(this, buildRequest(), pageIndex).dispatch(this
                .getClass().getName());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer counts as present when the list is its parent. When the first visible item is
        // at or before the header count, only a status-2 footer is redrawn as failed. Further
        // down, a status-0 footer starts loading currentPage, which the last non-empty page
        // already advanced.
        if (footerView.getParent() == listView) {
            if (listView.getFirstVisiblePosition() <= listView.getHeaderViewsCount()) {
                if (footerView.getStatus() == 2) {
                    footerView.showFailed();
                }
            } else {
                // 加载更多
                if (footerView.getStatus() == 0) {
                    footerView.showLoading();
                    this.loadPage(currentPage);
                }
            }

        } else if (footerView.getStatus() == 2) {
            footerView.showFailed();
        }
        // Direction comes from the first visible row: a larger position, or the same position with
        // a smaller top offset, means content moved toward later items. Example: previous 4 at -10
        // and now 4 at -30 counts as down.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            int topRowVerticalPosition = firstChild.getTop();

            if (lastFirstVisible < firstVisiblePosition
                    || (lastFirstVisible == firstVisiblePosition && lastTopOffset > topRowVerticalPosition)) {
                this.upScrollCount = 0;
                this.downScrollCount++;
                // After three consecutive down callbacks away from position 0, the pull header and
                // bottom footer heights collapse to 0 and the count starts over.
                if (this.downScrollCount >= 3
                        && firstVisiblePosition != 0
                        ) {
                    listView.setBottomFooterHeight(0);
                    listView.setTopHeadHeight(0);

                    this.downScrollCount = 0;
                }

            }
            // Movement the other way resets the down count; upScrollCount only wraps back to 0 at
            // three.
            if (lastFirstVisible > firstVisiblePosition
                    || (lastFirstVisible == firstVisiblePosition && lastTopOffset < topRowVerticalPosition)) {
                this.downScrollCount = 0;
                this.upScrollCount++;
                if (this.upScrollCount >= 3) {
                    this.upScrollCount = 0;
                }

            }
            // Stored only when a child exists, so an empty list keeps the previous values.
            lastFirstVisible = firstVisiblePosition;
            lastTopOffset = topRowVerticalPosition;
        }
    }

    /**
     * Called by GiftListCallback only after a non-empty page.
     */
    final void nextPage() {
        currentPage += 1;
    }

    private void resetPage() {
        currentPage = 1;
    }

    final int currentPageNumber() {
        return currentPage;
    }

    /**
     * Opens ReceivedPresentDetailAty for one gift, passing the fragment's user and music ids plus
     * the gift's name, description, id and large image url; a null gift does nothing.
     */
    private class GiftClickListener implements View.OnClickListener {
        private PresentEntity gift;

        public GiftClickListener(PresentEntity gift) {
            this.gift = gift;
        }

        @Override
        public void onClick(View v) {
            if (gift != null) {
                String pname = gift.getGiftname();
                String desc = gift.getDesc();
                int pid = gift.getGiftid();
                Bundle bundle = new Bundle();

                bundle.putInt("userid", userId);
                bundle.putInt("musicid", musicId);
                bundle.putString("title", pname);
                bundle.putString("desc", desc);
                bundle.putInt("giftid", pid);
                bundle.putString("url", gift.getBigImgUrl().toString());

                Intent intent = new Intent(context,
                        ReceivedPresentDetailAty.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }

    /**
     * Maps the flat presents list to rows of three, with each list row one PresentItemView holding
     * three cells.
     */
    class GiftAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public Object getItem(int position) {
            return this.getRowItems(position);
        }

        @Override
        public int getCount() {
            // Rounds up to whole rows: 7 gifts give (7+2)/3 = 3 rows, 6 give 2 and 0 give 0.
            return presents == null ? 0 : ((presents.size() + 2) / 3);

        }

        /**
         * Returns a three-slot array for the row, with unused trailing slots left null; a position
         * outside the checked range returns null.
         */
        public PresentEntity[] getRowItems(int position) {
            PresentEntity[] items = null;
            int dsize = presents.size();
            if (position >= 0 && position <= dsize) {
                int colCount = 3;
                int startCol = 0;
                int endCol = colCount;
                int maxCount = this.getCount();
                // A single row takes every item: with 2 gifts, slots 0 and 1 are filled and slot 2
                // stays null.
                if (maxCount == 1) {
                    startCol = 0;

                    endCol = dsize;
                } else if (maxCount <= position + 1
                        && (dsize % colCount != 0)) {
                    startCol = position * colCount;
                    endCol = startCol + (dsize % colCount);
                } else {
                    startCol = position * colCount;
                    endCol = startCol + colCount;
                }
                items = new PresentEntity[colCount];
                for (int i = startCol; i < endCol; i++) {
                    items[i - startCol] = presents.get(i);

                }

            }
            return items;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Reuses the recycled row view when one is given, otherwise inflates a new
            // PresentItemView.
            PresentItemView holder = null;
            if (contentView == null) {
                holder = (PresentItemView) inflater
                        .inflate(R.layout.present_item_view, null);
            } else {
                holder = (PresentItemView) contentView;
            }

            PresentEntity[] itemData = this.getRowItems(position);
            // Filled cells get the name, total and small image plus a fresh click listener. Null
            // cells become INVISIBLE, which keeps their space so the columns stay aligned and
            // hides data left in a recycled row.
            for (int i = 0; i < itemData.length; i++) {
                PresentEntity gift = itemData[i];
                if (gift != null) {
                    holder.getItemLayout(i).setVisibility(View.VISIBLE);
                    String pname = gift.getGiftname();

                    String gifttotal = gift.getGifttotal() + "";

                    String url = gift.getSmallImgUrl();
                    View.OnClickListener giftClickListener = new GiftClickListener(
                            gift);

                    holder.getItemName(i).setText(pname);
                    holder.getItemNum(i).setText(gifttotal);
                    holder.getItemImage(i).loadUrlWithResource(url, 0);
                    holder.getItemLayout(i).setOnClickListener(
                            giftClickListener);
                } else {
                    holder.getItemLayout(i).setVisibility(View.INVISIBLE);
                }

            }
            return holder;
        }

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    /**
     * Tab refresh from the host behaves the same as pull-to-refresh.
     */
    public void onRefresh() {
        this.refresh();
    }


}
