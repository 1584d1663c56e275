/*
 * Feeds a home-screen list whose first four positions are fixed header views supplied by the
 * caller and whose later positions are news items. getItemViewType gives positions 0 to 3 their
 * own types. getView returns the matching stored header view for those positions. For every other
 * position it reuses or inflates a news item view and binds items.get(position - 4). clearItems
 * and addItems change the very list object the constructor received.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.FriendsLatestNewsBar;
import com.pelmezo.ktvdaren.model.FriendsRecentNewsItemView;
import com.pelmezo.ktvdaren.model.MyFamilyWrapperItemView;
import com.pelmezo.ktvdaren.model.MyLiveRoomWrapperItemView;
import com.pelmezo.ktvdaren.model.RecentAccessWrapperItemView;
import com.pelmezo.ktvdarenlib.model.MediaDetail;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {

	private List<MediaDetail> items;//朋友圈新闻列表

	private LayoutInflater inflater;
	private RecentAccessWrapperItemView recentAccessView;//最近浏览
	private MyLiveRoomWrapperItemView liveRoomView;//直播房间
	private MyFamilyWrapperItemView familyView;//家庭圈
	private FriendsLatestNewsBar newsBar; //朋友圈新闻标题

	public HomeListAdapter(Context context, RecentAccessWrapperItemView recentAccessView,
			MyLiveRoomWrapperItemView liveRoomView, MyFamilyWrapperItemView familyView, FriendsLatestNewsBar newsBar,
			List<MediaDetail> items) {
		this.inflater = LayoutInflater.from(context);
		this.recentAccessView = recentAccessView;
		this.liveRoomView = liveRoomView;
		this.familyView = familyView;
		this.newsBar = newsBar;
		this.items = items;
	}

	//0,1,2,3分别对应不同的view
	@Override
	public int getItemViewType(int position) {
		// Positions 0 to 3 map to types 0 to 3; every later position, a news item, gets -1.
		int result = -1;
		switch (position) {
		case 0:
			result = 0;
			break;
		case 1:
			result = 1;
			break;
		case 2:
			result = 2;
			break;
		case 3:
			result = 3;
			break;
		default:
			result = -1;
			break;
		}
		return result;
	}

	@Override
	public int getCount() {
		// A null list gives only the first three headers, and an empty list adds the news bar for
		// a count of 4. With 10 news items the count is 4 + 10 = 14.
		return (items == null) ? 3 : (items.size() == 0 ? 4 : (4 + items.size()));
	}

	@Override
	public Object getItem(int position) {
		// Position 4 maps to news item 0, because the four fixed rows come first.
		return (items == null) ? null : items.get(position - 4);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("HEHE", "position = " + position);
		View v = null;
		if (getItemViewType(position) == 0) {
			Log.d("HEHE", "RECENT_ACCESS.position = " + position);
			v = recentAccessView;
		} else if (getItemViewType(position) == 1) {
			Log.d("HEHE", "MY_LIVE.position = " + position);
			v = liveRoomView;
		} else if (getItemViewType(position) == 2) {
			Log.d("HEHE", "MY_FAMILY.position = " + position);
			v = familyView;
		} else if (getItemViewType(position) == 3) {
			Log.d("HEHE", "FRIENDS_NEWS.position = " + position);
			v = newsBar;
		} else {
			FriendsRecentNewsItemView newsItemCache;
			// Only news rows are recycled; the header rows always return the same instances held
			// in the fields.
			if (convertView != null && convertView instanceof FriendsRecentNewsItemView) {
				newsItemCache = (FriendsRecentNewsItemView) convertView;
			} else {
				newsItemCache = (FriendsRecentNewsItemView) inflater.inflate(
						R.layout.dt_friends_latest_item_view, parent, false);
			}
			v = newsItemCache;
			Log.d("HAOYOU", "mList.size = " + items.size() + ", position = " + position);
			newsItemCache.setItem(items.get(position - 4));
		}
		return v;
	}

	//清空列表内容
	public void clearItems() {
		items.clear();
	}

	public void addItems(List<MediaDetail> items) {
		this.items.addAll(items);
	}
}
