/*
 * Shows the user's QR business card as the only row of a pull-to-refresh list, with a back button
 * and a menu to change, save or share the code. The adapter reports one row and keeps the view it
 * last returned in itemView, which refreshCard reuses, so refreshCard needs getView to have run
 * first. While the list scrolls, onScroll compares the first child's offset with the last one to
 * tell direction and, outside flings, calls onStackPush or onStackPop with code 21. Those calls
 * reach the parent group only when the code equals getActivityId().
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.QRCardItemView;
import com.pelmezo.ktvdaren.popup.PopupMenu;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.util.ScreenUtil2;

import java.util.ArrayList;
import java.util.List;

public class QRCodeCardActivity extends BasicActivity implements AbsListView.OnScrollListener {

	private ImageButton backButton;

	/**
	 * 更多按钮
	 */
	private ImageButton moreButton;

	private PullToRefreshListView listView;
	private CardListAdapter listAdapter;

	/**
	 * Last state from onScrollStateChanged; onScroll reads it to skip stack notifications while
	 * flinging.
	 */
	volatile int scrollState;
	/**
	 * 第一个可见项的位置及其top值
	 */
	private int lastFirstVisible = 0;
	private int lastTop = 0;

	/**
	 * 上拉下拉标记
	 */
	volatile boolean scrollingUp;

	/**
	 * Row view last returned by getView; null until the list first builds its row.
	 */
	QRCardItemView itemView;
	ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodecard_activity);

		findViewById(R.id.qrcodecard_activity_layout).setBackgroundResource(R.drawable.new_set_bg);
		findViewById(R.id.qrcodecard_activity_layout).setPadding(0, 0, 0, 0);
		setupViews();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the onPause call below.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * 执行其他初始化任务
	 */
	private void setupViews() {
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);

		backButton.setOnClickListener(new TopbarClickListener());

		TextView topBarTitle = (TextView) findViewById(R.id.topbar_txt_title);
		topBarTitle.setText("二维码名片");

		moreButton = (ImageButton) findViewById(R.id.topbar_btn_right1);
		moreButton.setImageResource(R.drawable.more_dots);
		// Back and more share the same listener class; onClick tells them apart by view id.
		moreButton.setOnClickListener(new TopbarClickListener());

		// 列表
		listView = (PullToRefreshListView) findViewById(R.id.qrcodecard_listview);
		listAdapter = new CardListAdapter();
		listView.setAdapter(listAdapter);
		// 设置滚动监听器
		listView.setOnScrollListener(this);
	}

	/**
	 * Refreshes the stored row view and tells the list to rebind it.
	 */
	public void refreshCard() {

		itemView.refresh();
		listAdapter.notifyDataSetChanged();
	}

	class TopbarClickListener implements View.OnClickListener {
		final QRCodeCardActivity activity = QRCodeCardActivity.this;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				finish();
				break;
			case R.id.topbar_btn_right1:
				// Menu entries in this order: change code, save to phone, share; selections go to
				// QRCodeShareListener, which is given this listener rather than the activity.
				List<CharSequence> items = new ArrayList<CharSequence>();
				items.add("换一张二维码");
				items.add("保存二维码到手机");
				items.add("分享二维码");
				PopupMenu.Builder builder = new PopupMenu.Builder(QRCodeCardActivity.this,
						new QRCodeShareListener(this));
				PopupMenu window = builder.setItems(items).setWidth(180).build();
				// Shifts the menu 150 dp left of the more button and 20 pixels down.
				window.showAsDropDown(moreButton, ScreenUtil2.dpToPx(QRCodeCardActivity.this, -150), 20);
				break;
			}
		}

	}


	/**
	 * One-row adapter; getItem and getItemId just return the position.
	 */
	public class CardListAdapter extends BaseAdapter {
		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses convertView only when it is already a QRCardItemView; otherwise it inflates a
			// new row with no parent.
			if (convertView != null && (convertView instanceof QRCardItemView)) {
				itemView = (QRCardItemView) convertView;
			} else {
				itemView = (QRCardItemView) LayoutInflater.from(QRCodeCardActivity.this).inflate(R.layout.qrcodecard_list_item, null);
			}

			// Every row returned is bound, whether reused or new.
			itemView.bindData();

			return itemView;
		}

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * Scroll direction comes from the first child's top. For example, lastTop 0 and a new top of
	 * -30 mean scrollingUp. Upward scrolling pops when the list sits below its parent's top and
	 * pushes otherwise, and downward scrolling pops. Stack calls are skipped while flinging.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		final int firstVisiblePosition = view.getFirstVisiblePosition();
		View child = view.getChildAt(0);
		// An empty list has no child to measure, so nothing is tracked.
		if (child == null)
			return;
		final int top = child.getTop();
		if (!(firstVisiblePosition == lastFirstVisible && lastTop == top)) {
			if (top < lastTop) {
				scrollingUp = true;
				if (listView.getTop() > 0) {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPop(21);
					}
					// Returning here leaves lastFirstVisible and lastTop unchanged, so the next
					// callback still compares against the older position.
					return;
				} else {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPush(21);
					}
				}
			}
			if (top > lastTop) {
				scrollingUp = false;
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					onStackPop(21);
				}
			}

			// Saved only after a real change, so repeated callbacks at the same position do
			// nothing.
			lastFirstVisible = firstVisiblePosition;
			lastTop = top;
		}
	}


	// Forwarded to the parent group only when the code matches this activity
	@Override
	protected void onStackPush(int activityId) {
		if (activityId == getActivityId()) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowCreated(activityId);
			}
		}
	}


	@Override
	protected void onStackPop(int activityId) {
		if (activityId == getActivityId()) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowDestroyed(activityId);
			}
		}
	}

	@Override
	protected void onStackClear(int activityId) {
		// A matching clear is reported to the parent group as onWindowPaused.
		if (activityId == getActivityId()) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowPaused(activityId);
			}
		}
	}
}
