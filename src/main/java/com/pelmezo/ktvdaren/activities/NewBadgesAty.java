/*
 * Shows a user's badges three to a row in a pull-to-refresh list and opens a badge's detail screen
 * on tap. The activity and BadgeAdapter share one badges list: the adapter's constructor creates
 * or clears it, and cached XML records fill it first in setupViews. The reload runnable is then
 * posted 200 ms later through scheduleLoad. Paging uses 30 badges per page, the footer triggers
 * the next page when the list bottom is reached, and loadPage cancels any request still held in
 * the adapter's task before starting a new one. The UserID and WoStatus extras decide whose badges
 * are requested.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BadgesItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.XMLHandler.BadgeInfoHandler;
import com.pelmezo.ktvdarenlib.model.BadgeInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.Locale;

public class NewBadgesAty extends BaseAty implements AbsListView.OnScrollListener
{

	PullToRefreshListView listView;
	BadgeAdapter adapter;
	ArrayList< BadgeInfo > badges;
	LoadingDataProgress loadingView;
	ListFooterLoadView footerView;
	private ImageButton backButton;
	/**
	 * Defaults to 1 when the intent carries no WoStatus. It selects the query parameters built in
	 * requestUserBadges.
	 */
	private int woStatus = 1;
	/**
	 * UserID from the intent, 0 if absent. It is sent with user badge requests and passed on to
	 * the detail screen.
	 */
	int userId = 0;
	private int listMode = 0;
	private Handler handler = new Handler( );
	/**
	 * Posted through handler by scheduleLoad and never run directly here.
	 */
	private Runnable loadRunnable = new NewBadgesReloadRunnable( this );

	// moving threshold determine if autohide
	private int upScrollCount;
	private int downScrollCount;
	private int lastFirstVisible;
	private int lastTop;

	ArrayList< BadgeInfo > tempBadges = new ArrayList< BadgeInfo >( );

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.new_badges_aty );

		Bundle bundle = getIntent( ).getExtras( );
		if ( bundle != null )
		{
			userId = bundle.getInt( "UserID" , 0 );
			woStatus = bundle.getInt( "WoStatus" , 1 );
		}

		findViews( );
		// The adapter must exist before setupViews, which calls adapter.loadLocalData, and that
		// method reads the adapter field in turn.
		setupAdapter( );

		setupViews( );
		setupListeners( );
	}

	private void findViews( )
	{
		listView = ( PullToRefreshListView ) findViewById( R.id.lv_badge );
		backButton = ( ImageButton ) findViewById( R.id.topbar_btn_back );
		loadingView = ( LoadingDataProgress ) findViewById( R.id.tip_loading );
	}

	private void setupAdapter( )
	{
		adapter = new BadgeAdapter( );
		listView.setAdapter( adapter );
	}

	private void setupListeners( )
	{

		BackClickListener backListener = new BackClickListener( );
		backButton.setOnClickListener( backListener );
		listView.setOnScrollListener( this );
	}

	private void setupViews( )
	{
		TextView className = ( TextView ) findViewById( R.id.topbar_txt_title );
		className.setText( "勋章馆" );

		footerView = ( ListFooterLoadView ) LayoutInflater.from( this )
				.inflate( R.layout.list_footer_loader_view , null );
		footerView.hideAll( );
		footerView.setOnClickListener( new NewBadgesLoadMoreListener( this ) );

		listView.addFooterView( footerView );
		listView.setHeaderDividersEnabled( false );
		listView.setDivider( null );

		NewBadgesRefreshRunnable task = new NewBadgesRefreshRunnable( this );
		listView.setTask( task );

		View headView = LayoutInflater.from( this ).inflate(
				R.layout.list_header_hint , null );
		headView.setLayoutParams( new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT , getResources( ).getDimensionPixelSize(
						R.dimen.list_hintview_height ) ) );
		listView.setPullnReleaseHintView( headView );

		loadingView.setVisibility( View.GONE );
		// Whether cache loading succeeded only decides if the loading view is enabled. The reload
		// is scheduled either way.
		if ( adapter.loadLocalData( ) )
		{
			Logger2.log( "NewBadgesAty" , "载入本地数据成功" );
			if ( loadingView != null )
			{
				loadingView.setEnable( false );
			}
		}
		else
		{
			Logger2.log( "NewBadgesAty" , "载入本地数据失败" );
			if ( loadingView != null )
			{
				loadingView.setEnable( true );
			}
		}
		loadingView.setVisibility( View.GONE );
		loadingView.showLoading( "正在加载数据，请稍后" , View.VISIBLE );
		scheduleLoad( );
	}

	private void scheduleLoad( )
	{
		if ( loadRunnable != null )
		{

			// Removing before posting collapses repeated calls into a single run, 200 ms after the
			// last call.
			handler.removeCallbacks( loadRunnable );
			handler.postDelayed( loadRunnable , 200 );
		}
	}

	private class BackClickListener implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			switch ( v.getId( ) )
			{
			case R.id.topbar_btn_back:
				finish( );
				break;

			default:
				break;
			}

		}
	}

	class BadgeAdapter extends BaseAdapter
	{
		final NewBadgesAty activity = NewBadgesAty.this;
		private int mode;
		ServiceRequest.RequestHandle task;

		public BadgeAdapter( )
		{
			// The adapter does not own its list. It reuses the activity's badges field, creating
			// it if null or emptying it otherwise, so every adapter method sees the same list.
			if ( badges == null )
			{
				badges = new ArrayList< BadgeInfo >( );
			}
			else
			{
				badges.clear( );
			}
		}

		public int getMode( )
		{
			return mode;
		}

		public void setMode( int mode )
		{
			this.mode = mode;
		}

		/**
		 * Appends each new badge to the shared list in order and returns the new total, keeping
		 * duplicates. A null argument only returns the current size and triggers no refresh.
		 */
		public int appendBadges( ArrayList< BadgeInfo > newBadges )
		{
			if ( badges == null )
			{
				badges = new ArrayList< BadgeInfo >( );
			}
			if ( newBadges == null )
			{
				return badges.size( );
			}
			else
			{
				for ( int i = 0 ; i < newBadges.size( ) ; i++ )
				{
					NewBadgesAty.this.badges.add( newBadges.get( i ) );
				}
			}
			notifyDataSetChanged( );
			return badges.size( );
		}

		public void clearBadges( )
		{
			if ( badges != null )
			{
				badges.clear( );
			}
			else
			{
				badges = new ArrayList< BadgeInfo >( );
			}
		}

		public int getBadgeCount( )
		{
			return badges == null ? 0 : badges.size( );
		}

		/**
		 * Counts rows, not badges, by rounding the badge count up to whole rows of three. For
		 * example, 7 badges give (7+2)/3 = 3 rows, and the last row holds one badge.
		 */
		@Override
		public int getCount( )
		{
			if ( badges == null )
			{
				badges = new ArrayList< BadgeInfo >( );
			}
			return ( badges.size( ) + 3 - 1 ) / 3;
		}

		@Override
		public Object getItem( int position )
		{
			if ( badges == null )
			{
				badges = new ArrayList< BadgeInfo >( );
			}
			if ( position < 0 )
			{
				return null;

			}
			// Returns the first badge of the row, at index position*3, or null for a negative
			// position or a row past the end.
			int innerIndex = position * 3;
			if ( innerIndex < badges.size( ) )
			{
				return badges.get( innerIndex );
			}
			else
			{
				return null;
			}

		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		final void requestUserBadges( final Runnable searchCallback ,
				int startFrom , int startf )
		{
			// Page to request: 1 for a fresh load; for more, the number of full or partial
			// 30-badge pages already held plus one. For example, 45 badges give (45+29)/30+1 = 3.
			// Any other startFrom returns without a request.
			int startPage = 1;
			switch ( startFrom )
			{
			case 0:
				startPage = 1;
				break;
			case 1:// 更多
				startPage = ( adapter.getBadgeCount( ) + 30
						- 1 ) / 30 + 1;
				break;

			default:
				return;
			}

			String params = "";
			// For woStatus 1 or 2 the query asks for 60 records from startPage, and any other
			// value sends an empty parameter string.
			if ( woStatus == 1 )
			{
				params = String.format( Locale.getDefault( ) , "UserID=%d&RecordStart=%d&RecordCount=%d" ,
						userId , startPage , 60 );
			}
			else if ( woStatus == 2 )
			{
				params = String.format( Locale.getDefault( ) ,
						"UserID=%d&RecordStart=%d&RecordCount=%d" , userId , startPage ,
						60 );
			}
			// The handle is kept in task so that the next loadPage call can cancel it.
			this.task = new ServiceRequest( "BadgeService.aspx" ,
					"searchuserphotobadge" , params , new Object[ 0 ] ).execute( new BadgeListCallback(
							this , startFrom , searchCallback ) );
		}

		final void markOwnedBadges( ArrayList< BadgeInfo > allBadges ,
				ArrayList< BadgeInfo > ownedBadges )
		{
			// Leaves both lists untouched if either is null. Flags are only ever set, never
			// cleared, so a badge marked earlier stays marked.
			if ( allBadges == null || ownedBadges == null )
			{
				return;
			}
			for ( int i = 0 ; i < allBadges.size( ) ; i++ )
			{
				for ( int j = 0 ; j < ownedBadges.size( ) ; j++ )
				{
					// Sets the flag on each badge in allBadges whose id appears in ownedBadges; the
					// inner loop stops at the first match.
					if ( ownedBadges.get( j ).getBadgeId( ) == allBadges.get( i ).getBadgeId( ) )
					{
						allBadges.get( i ).setInAll( true );
						break;
					}
				}
			}
		}

		/**
		 * loadtype 0-fresh 1 - morepage
		 * 
		 * @param searchCallback
		 */
		final void loadPage( final Runnable searchCallback ,
				int loadType )
		{
			int startPage = 1;
			// Cancelling first means at most one request is tracked at a time. Even an unknown
			// loadType cancels the pending request before returning.
			if ( this.task != null )
			{
				this.task.cancel( );
			}
			switch ( loadType )
			{
			case 0:
				startPage = 1;
				break;
			case 1:// 更多
				startPage = ( adapter.getBadgeCount( ) + 30
						- 1 ) / 30 + 1;
				break;

			default:
				return;
			}

			String params = "";
			// The system badge list is paged at 30 records, matching the page size used to compute
			// startPage.
			params = "RecordStart=" + startPage + "&RecordCount=30";
			this.task = new ServiceRequest( "BadgeService.aspx" ,
					"searchsystembadge" , params , new Object[ 0 ] ).execute( new BadgeAllCallback(
							this , loadType , searchCallback ) );
		}

		public boolean loadLocalData( )
		{
			// re stays false unless every cached record parses into at least one badge. An empty
			// record clears allLoaded, and a parse exception skips the assignment below.
			boolean re = false;
			boolean allLoaded = true;
			ArrayList< byte [ ] > datas = CacheImageUtil.readCachedRecords(
					StoragePaths.offlineDataDir , "kongjianbadgeallinfo.xml" );
			ArrayList< BadgeInfo > badges = new ArrayList< BadgeInfo >( );
			if ( datas != null && datas.size( ) > 0 )
			{
				// The shared list is cleared only when cached records exist, so with no cache the
				// earlier badges remain.
				adapter.clearBadges( );
				try
				{
					for ( int i = 0 ; i < datas.size( ) ; i++ )
					{
						BadgeInfoHandler handler = ( BadgeInfoHandler ) new XmlParser< BadgeInfoHandler >( )
								.parse( new BadgeInfoHandler( ) , datas.get( i ) );
						if ( badges == null )
						{
							badges = new ArrayList< BadgeInfo >( );
						}
						else
						{
							badges.clear( );
						}

						badges = handler.getBadges( );

						int count = handler.getTotalCount( );
						if ( badges != null && badges.size( ) > 0 )
						{
							// Only the first record's total count is stored as the adapter mode.
							if ( ( i ) == 0 )
							{
								adapter.setMode( count );

							}
							adapter.appendBadges( badges );
						}
						else
						{
							allLoaded = false;
						}
					}
					// only a complete pass over the cached records counts as loaded
					re = allLoaded;
				}
				catch ( Exception e )
				{
					e.printStackTrace( );
				}
			}

			adapter.notifyDataSetChanged( );
			badges.clear( );
			return re;
		}

		/**
		 * 自定义的继承了OnClickListener的监听器，用于处理勋章点击 将位置传入监听器 通过 ListView的FindViewWithTag
		 * 找到对应的勋章项View 从勋章项View中找到勋章 点击勋章 进入勋章详情页
		 */
		public class BadgeItemClickListener implements View.OnClickListener
		{
			private int position;

			public BadgeItemClickListener( int pos )
			{
				this.position = pos;
			}

			@Override
			public void onClick( View v )
			{
				int offset = -1;
				switch ( v.getId( ) )
				{
				// Fall-through is intentional: one gives offset 0, two gives 1, three gives -1, so
				// badgeIndex is 1, 2 or 0.
				case R.id.badge_item_one:
					offset = 0;
				case R.id.badge_item_two:
					offset++ ;
				case R.id.badge_item_three:

					int badgeIndex = offset + 1;
					// The row is found by its tag, so this depends on the row view being tagged
					// with its row position. If no such view is on screen, the click does nothing.
					View view = listView.findViewWithTag( position );
					if ( view instanceof BadgesItemView )
					{
						BadgesItemView item = ( BadgesItemView ) view;
						BadgeInfo badge = item.getBadgeEntityAt( badgeIndex );
						if ( badge != null )
						{
							Bundle bundle = new Bundle( );

							int badgeId = badge.getBadgeId( );
							// ownBadge carries the flag that markOwnedBadges sets.
							bundle.putBoolean( "ownBadge" , badge.isInAll( ) );
							bundle.putInt( "badgeid" , badgeId );
							bundle.putInt( "userid" , userId );
							Intent intent = new Intent( NewBadgesAty.this ,
									DetailMedalActivity.class );
							intent.putExtras( bundle );
							startActivity( intent );
						}
					}
					break;

				default:
					break;
				}
			}
		}

		@Override
		public View getView( int position , View convertView , ViewGroup parent )
		{
			BadgesItemView view = null;
			// A fresh row is inflated only when nothing is recycled, and a recycled view is cast
			// to BadgesItemView.
			if ( convertView == null )
			{
				view = ( BadgesItemView ) LayoutInflater.from( NewBadgesAty.this )
						.inflate( R.layout.badges_listitem , null );
			}
			else
			{
				view = ( BadgesItemView ) convertView;
			}
			view.bindBadges( badges , position , listMode );

			// Listeners go only on slots that hold a badge. In the last row of 7 badges, at
			// position 2, only j = 0 (index 6) qualifies.
			for ( int j = 0 ; j < 3 ; j++ )
			{
				if ( position * 3 + j < badges.size( ) )
				{
					view.getBadgesLinear( j ).setOnClickListener(
							new BadgeItemClickListener( position ) );
				}
			}
			return view;
		}
	}

	@Override
	public void onScrollStateChanged( AbsListView view , int scrollState )
	{

	}

	@Override
	public void onScroll( AbsListView view , int firstVisibleItem ,
			int visibleItemCount , int totalItemCount )
	{
		final ListFooterLoadView footer = this.footerView;
		// footer attached and the last row reaches the bottom of the list
		if ( footer.getParent( ) == listView
				&& listView.getChildAt( listView.getChildCount( ) - 1 ).getBottom( ) >= listView.getHeight( ) )
		{
			// Only footer status 0 starts a load, and loadPage(null, 1) asks for the next 30-badge
			// page with no callback.
			if ( footer.getStatus( ) == 0 )
			{
				footer.showLoading( );
				adapter.loadPage( null , 1 );
			}
		}
		else if ( footer.getStatus( ) == 2
				|| footer.getStatus( ) == 3 )
		{
			footer.hideAll( );
		}
		int firstVisiblePosition = view.getFirstVisiblePosition( );
		View firstView = view.getChildAt( 0 );
		if ( firstView != null )
		{
			int top = firstView.getTop( );
			// Consecutive scroll events are counted by direction, as in the menu bar logic
			// elsewhere. Here a counter only resets to zero after it passes 3, and nothing is
			// shown or hidden.
			if ( firstVisiblePosition > lastFirstVisible
					|| firstVisiblePosition == lastFirstVisible
					&& top < lastTop )
			{
				downScrollCount = 0;
				upScrollCount++ ;
				if ( upScrollCount > 3 && firstVisiblePosition != 0 )
				{
					upScrollCount = 0;
				}
			}
			if ( firstVisiblePosition < lastFirstVisible
					|| firstVisiblePosition == lastFirstVisible
					&& top > lastTop )
			{
				upScrollCount = 0;
				downScrollCount++ ;
				if ( ( downScrollCount > 3 ) )
				{
					downScrollCount = 0;
				}
			}
			lastFirstVisible = firstVisiblePosition;
			lastTop = top;
		}

	}

}
