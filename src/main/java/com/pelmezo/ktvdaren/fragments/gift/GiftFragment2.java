/*
 * Shows the purchasable gifts of one type in a pull-to-refresh list, three per row, loaded from
 * ApiRequests.getGifts in pages of 30. onCreateView wires the list, reads the user id, music id
 * and gift type from the hosting activity's intent, then requests page 1. GiftLoadCallback appends
 * each page and advances the page counter. Scrolling past the header with an idle footer requests
 * the next page, a footer click retries after a failure, and pull-to-refresh through
 * RefreshRunnable restarts at page 1. Tapping a gift opens a GiftPopup, which onStop dismisses.
 */
package com.pelmezo.ktvdaren.fragments.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PresentItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.GiftPopup;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.message.GiftMessage;
import com.pelmezo.ktvdarenlib.network.ApiRequests;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物列表fragment
 */
public class GiftFragment2 extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Scroll position from the previous onScroll call, used to tell the scroll direction.
     */
    private int lastFirstVisible;
    private int lastTop;
    /**
     * Counts consecutive onScroll steps that move toward later items, and is reset when the
     * direction reverses.
     */
    private int upScrollCount;
    private int downScrollCount;

    Context context;
    PullToRefreshListView listView;
    GiftAdapter adapter;
    /**
     * Backing list of every gift loaded so far; the adapter shows it three per row.
     */
    List<GoodsEntityV1> gifts;
    ListFooterLoadView footerView;
    /**
     * Gift type code from the intent extras, sent with each request and mapped to
     * GiftMessage.GiftType for purchases.
     */
    int giftType;
    private int userId;
    private int musicId;
    private Drawable priceIcon;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A null activity is rejected because context is used for every inflation and toast.
        if (activity == null) {
            throw new IllegalArgumentException("GiftFragAttachException");
        }
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gift_frag, container, false);
        // Order matters: setupListView finds listView before initData sets its task and adapter,
        // and initData resets page to 1 before loadFirstPage reads it; without that reset the
        // first request would use page 0.
        setupListView(rootView);
        initData();
        bindListeners();
        loadFirstPage();
        return rootView;
    }

    protected void setupListView(View root) {
        listView = (PullToRefreshListView) root.findViewById(R.id.lv);
        // The footer is added before initData sets the adapter, and starts hidden until a load
        // shows its loading, failure or no-more state.
        footerView = (ListFooterLoadView) LayoutInflater.from(context).inflate(R.layout.list_footer_loader_view, null);
        listView.addFooterView(footerView);
        footerView.hideAll();
        View pullHeader = LayoutInflater.from(context).inflate(R.layout.list_header_hint, null);
        // The pull header is inflated without a parent, so it gets an explicit height from
        // list_hintview_height.
        pullHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
        listView.setPullnReleaseHintView(pullHeader);
    }

    protected void bindListeners() {
        listView.setOnScrollListener(this);
        footerView.setOnClickListener(new LoadMoreClickListener(this));
    }

    protected void initData() {
        // The extras come from the hosting activity's intent, not from getArguments; a missing key
        // leaves userId, musicId or giftType at 0.
        Bundle args = getActivity().getIntent().getExtras();
        if (args != null) {
            userId = args.getInt("userid");
            musicId = args.getInt("musicid");
            giftType = args.getInt("type");
        }
        priceIcon = getResources().getDrawable(R.drawable.img_live_present_price);

        // Sized for one page of 30, the page size requested in loadGifts.
        gifts = new ArrayList<GoodsEntityV1>(30);
        RefreshRunnable refreshRunnable = new RefreshRunnable(this);
        listView.setTask(refreshRunnable);
        adapter = new GiftAdapter();
        listView.setAdapter(adapter);
        resetPage();
    }

    protected void loadFirstPage() {
        loadGifts(getPage(), giftType);
    }

    /**
     * The page number is passed twice: once in the request, and once as the callback's type, which
     * the callback uses to tell whether this is the first page.
     */
    void loadGifts(int page, int type) {
        GiftLoadCallback callback = new GiftLoadCallback(this, ApiRequests.getGifts(page, 30, type),
                page);
        callback.dispatch(getClass().getName());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A load starts only when the footer is attached and the first visible row is past the
        // headers; with one header, row 2 or later must be at the top.
        if (footerView.getParent() == listView
                && listView.getFirstVisiblePosition() > listView.getHeaderViewsCount()) {
            // footer idle: load the next page
            if (footerView.getStatus() == 0) {
                footerView.showLoading();
                loadGifts(getPage(), giftType);
            }
        } else {
            if (footerView.getStatus() == 2) {
                footerView.showFailed();
            }
        }

        // after three consecutive scroll steps down the list, collapse the pull header and footer
        int currentFirstVisible = listView.getFirstVisiblePosition();
        View currentFirstChild = listView.getChildAt(0);
        if (currentFirstChild != null) {
            int currentTop = currentFirstChild.getTop();
            // Example: the first visible row stays 4 while its top moves from -20 to -60, so the
            // content moved up; on the third such call in a row, with the first visible row not 0,
            // the pull header and footer heights are set to 0 and the count restarts, while at the
            // top of the list the count keeps growing.
            if (currentFirstVisible > lastFirstVisible
                    || (currentFirstVisible == lastFirstVisible && currentTop < lastTop)) {
                downScrollCount = 0;
                upScrollCount++;
                if (upScrollCount >= 3) {
                    if (currentFirstVisible != 0) {
                        listView.setBottomFooterHeight(0);
                        listView.setTopHeadHeight(0);
                        upScrollCount = 0;
                    }
                }
            }

            if (currentFirstVisible < lastFirstVisible
                    || (currentFirstVisible == lastFirstVisible && currentTop > lastTop)) {
                upScrollCount = 0;
                downScrollCount++;
                if (downScrollCount >= 3) {
                    downScrollCount = 0;
                }
            }
            // The previous position is updated only when a child view exists, so an empty list
            // keeps the old values.
            lastFirstVisible = currentFirstVisible;
            lastTop = currentTop;
        }
    }

    /**
     * Called only after a page returns gifts, so a failed or empty page is requested again with
     * the same number.
     */
    final void incrementPage() {
        page++;
    }

    final void resetPage() {
        page = 1;
    }

    final int getPage() {
        return page;
    }

    /**
     * Current page to request; it is 0 until resetPage sets it to 1 in initData.
     */
    private int page;
    private View rootView;

    public GiftPopup purchaseDialog = null;

    @Override
    public void onStop() {
        // The popup is dismissed when the fragment stops, but the reference to it is kept.
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    class GiftAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GiftAdapter() {
            this.inflater = LayoutInflater.from(GiftFragment2.this.context);
        }

        @Override
        public Object getItem(int position) {
            return getRowItems(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            // The row count is rounded up: 7 gifts give (7 + 2) / 3 = 3 rows, and 0 gifts give 0.
            return gifts != null ? (gifts.size() + 2) / 3 : 0;
        }

        /**
         * For a position in range it returns a three-slot array, with null slots after the last
         * gift of a short row.
         */
        public GoodsEntityV1[] getRowItems(int position) {
            GoodsEntityV1[] rowItems = null;
            int size = gifts.size();
            if (position >= 0 && position <= size) {
                rowItems = new GoodsEntityV1[3];
                int endPos = 0;
                int startPos = 0;
                int countNum = getCount();
                // Example with 7 gifts: row 0 covers indexes 0 to 2 and row 1 covers 3 to 5
                // because later rows exist; row 2 is the last and 7 % 3 = 1, so it holds only
                // index 6. With 3 or fewer gifts the single row takes indexes 0 to size - 1.
                if (countNum == 1) {
                    startPos = 0;
                    endPos = size;
                } else if (countNum > position + 1 || size % 3 == 0) {
                    startPos = position * 3;
                    endPos = startPos + 3;
                } else {
                    startPos = position * 3;
                    endPos = startPos + size % 3;
                }

                int index = 0;
                for (int i = startPos; i < endPos; i++) {
                    rowItems[index++] = gifts.get(i);
                }
            }
            return rowItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PresentItemView rowView = null;
            // Rows are recycled, so every slot is rebound in full, including its visibility and
            // click listener.
            if (null == convertView) {
                rowView = (PresentItemView) inflater.inflate(R.layout.present_item_view, null);
            } else {
                rowView = (PresentItemView) convertView;
            }
            GoodsEntityV1[] rowItems = getRowItems(position);
            for (int i = 0; i < rowItems.length; i++) {
                GoodsEntityV1 entity = rowItems[i];
                if (entity != null) {
                    rowView.getItemLayout(i).setVisibility(View.VISIBLE);
                    final String giftName = entity.getName();
                    final String giftPrice = "" + entity.getPrice();
                    // A new listener on each bind ties the click to the gift now in this slot, not
                    // to a gift from a recycled row.
                    final PresentClickListener ls = new PresentClickListener(entity);
                    final String imageUrl = entity.getSmallImgUrl();

                    // The price icon is drawn to the left of the price, with 10 pixels of padding.
                    rowView.getItemNum(i).setCompoundDrawablesWithIntrinsicBounds(priceIcon, null, null, null);
                    rowView.getItemNum(i).setCompoundDrawablePadding(10);
                    rowView.getItemName(i).setText(giftName);
                    rowView.getItemNum(i).setText(giftPrice);
                    rowView.getItemImage(i).loadUrlWithResource(imageUrl, 0);
                    rowView.getItemLayout(i).setOnClickListener(ls);
                } else {
                    // Empty slots are INVISIBLE rather than GONE, so they still take their space
                    // and the filled slots keep their positions.
                    rowView.getItemLayout(i).setVisibility(View.INVISIBLE);
                }
            }
            return rowView;
        }
    }

    /**
     * Opens the purchase popup for one gift.
     */
    private class PresentClickListener implements View.OnClickListener {
        private GoodsEntityV1 goods;

        public PresentClickListener(GoodsEntityV1 entity) {
            this.goods = entity;
        }

        @Override
        public void onClick(View v) {
            // Any popup from an earlier tap is dismissed first, so only the newest one stays open.
            if (null != purchaseDialog) {
                purchaseDialog.dismiss();
            }
            // The popup gets the gift, the type converted from giftType, and the user and music
            // ids read in initData.
            purchaseDialog = new GiftPopup(GiftFragment2.this.context, goods,
                    GiftMessage.GiftType.fromCode(GiftFragment2.this.giftType), userId, musicId);
            purchaseDialog.show();
        }
    }
}
