/*
 * Lists friends' recent works in a pull-to-refresh list with a load-more footer. The paging
 * position is the id cursor lastId. The first load and each footer tap ask NewsFetchTask for
 * PAGE_SIZE items after it. A pull-down goes through FriendsNewsLoader, with prepareRefresh
 * resetting the cursor to 0, and updateLastId moves it forward. Results go into newsList, which
 * NewsAdapter reads directly.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.FriendsRecentNewsItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.TopBarController;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.MediaDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友动态: the latest works of the people a user follows, 20 a page. Pulling down reloads from
 * the start; the footer loads the page after the last id shown. Opened from a user's space with
 * the extra "userID".
 */
public class FriendsLatestNewsAty extends BaseAty {
	static final int PAGE_SIZE = 20;

	int userId;
	/**
	 * 0 means starting from the first page.
	 */
	private int lastId = 0;
	/**
	 * Final, so the list object is kept and only its contents change; the adapter always reads the
	 * same list.
	 */
	final List<MediaDetail> newsList = new ArrayList<MediaDetail>();
	NewsAdapter newsAdapter;
	PullToRefreshListView refreshView;
	ListFooterLoadView footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_latest_news);
		TopBarController topBar = new TopBarController(this);
		topBar.setTitle("好友动态", null, 0);

		userId = getIntent().getIntExtra("userID", 0);
		// 0, which is also the default when the extra is missing, falls back to the logged-in
		// user's id.
		if (userId == 0) {
			userId = AccountManager.getInstance().getCurrentUid(this);
		}

		refreshView = (PullToRefreshListView) findViewById(R.id.friends_news_listview);
		// Inflated without a parent, then added as the list's footer before the adapter is set.
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.setOnClickListener(new FriendsNewsFooterClickListener(this));
		refreshView.addFooterView(footerView);
		newsAdapter = new NewsAdapter();
		refreshView.setAdapter(newsAdapter);
		refreshView.setTask(new FriendsNewsLoader(this));

		// The footer shows its loading state for the first page before the request starts.
		footerView.showLoading();
		requestNews(null, lastId, PAGE_SIZE);
	}

	/** Loads one page after lastId; callback runs when the request is done, whatever the result. */
	final void requestNews(Runnable callback, int lastId, int pageSize) {
		new NewsFetchTask(this, lastId, pageSize, callback).execute();
	}

	/** A pull-down refresh starts again from the first page. */
	final void prepareRefresh() {
		lastId = 0;
	}

	final int getLastId() {
		return lastId;
	}

	final void updateLastId(int lastId) {
		this.lastId = lastId;
	}

	class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendsRecentNewsItemView itemView;
			// instanceof is also false for null, so a missing or foreign view is replaced by a
			// freshly inflated row.
			if (convertView instanceof FriendsRecentNewsItemView) {
				itemView = (FriendsRecentNewsItemView) convertView;
			} else {
				itemView = (FriendsRecentNewsItemView) LayoutInflater.from(FriendsLatestNewsAty.this)
						.inflate(R.layout.dt_friends_latest_item_view, parent, false);
			}
			itemView.setItem(newsList.get(position));
			return itemView;
		}
	}
}
