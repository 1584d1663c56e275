/*
 * Lists chat conversations so the user can pick one, and returns the picked ChatMessage to the
 * caller as the activity result under "chatentity". A ChatListLoaderThread is started on every
 * resume. List data reaches the screen only through MessageHandler, which runs on the main looper
 * and swaps the list in ChatAdapter when it gets message 1. While the activity exists it tells
 * IMService that the chat UI is in the foreground, sending true in onCreate and false in
 * onDestroy. Scrolling drives the top menu bar: three consecutive scroll events in one direction
 * hide it or show it.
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
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ChatshareItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;

import java.util.List;

public class MyFriendsSearchChatActivity extends BaseAty implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	private static final String TAG = MyFriendsSearchChatActivity.class
			.getSimpleName( );
	private View backButton;
	private BasicTopMenubar menuBar;
	private PullToRefreshListView listView;
	private ChatAdapter adapter;
	private View emptyView;
	private int headHeight;
	/**
	 * Created in onCreate and emptied in onPause. Loader results are delivered through it, so
	 * anything queued before a pause is dropped and the next onResume loads again.
	 */
	MessageHandler handler;

	// moving threshold determine if autohide
	private int upScrollCount;
	private int downScrollCount;
	/**
	 * Position and top offset of the first visible row at the previous onScroll call. Both start
	 * at 0, so the first event is compared against row 0 at offset 0.
	 */
	private int lastFirstVisible;
	private int lastTop;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.msgfriendsearch_chat_activity );

		initViews( );
		initListeners( );

		handler = new MessageHandler( );
		// The flag is delivered as a service start carrying an action rather than through a bind.
		// onDestroy sends the same intent with false.
		Intent sendIntent = new Intent( IMService.ACTION_UI_FOREGROUND );
		sendIntent.putExtra( "isIMUIForeground", true );
		sendIntent.setClass( MyFriendsSearchChatActivity.this, IMService.class );
		startService( sendIntent );
		ImHelper.resendPending( this );
	}

	@Override
	protected void onResume( )
	{
		super.onResume( );
		// Reloads on every resume, not only on create, so returning to the screen refreshes the
		// conversation list. Each call starts a new thread.
		startLoading( true );
	}

	@Override
	protected void onPause( )
	{
		super.onPause( );
		if ( handler != null )
		{
			// Passing null removes every queued callback and message, so a list delivered while
			// the activity is paused is discarded instead of being applied.
			handler.removeCallbacksAndMessages( null );
		}
	}

	private void initViews( )
	{
		menuBar = ( BasicTopMenubar ) findViewById( R.id.msgfriendsearch_chat_menubar );
		backButton = menuBar
				.findViewById( R.id.msgfriendsearch_chat_menubar_back );
		listView = ( PullToRefreshListView ) findViewById( R.id.msgfriendsearch_chat_listview );
		emptyView = findViewById( R.id.msgfriendsearch_chat_txt_no_chat );
	}

	private void initListeners( )
	{
		backButton.setOnClickListener( this );

		headHeight = ScreenUtil2.getTopBarFullHeight( this );
		// The list's head height is the full top bar height minus two divider heights. For
		// example, a 120 px bar with 1 px dividers gives 118.
		listView.setTopHeadHeight( headHeight
				- listView.getDividerHeight( ) * 2 );

		listView.setHeaderDividersEnabled( false );
		listView.setOnScrollListener( this );
		adapter = new ChatAdapter( this );
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( this );
		// When the adapter reports zero items, including before the first load while chats is
		// null, the list shows the no-chat text instead.
		listView.setEmptyView( emptyView );

		( ( View ) listView.getParent( ) )
				.setBackgroundResource( R.drawable.new_set_bg );
		( ( View ) listView.getParent( ) ).setPadding( 0, 0, 0, 0 );
	}

	@Override
	protected void onDestroy( )
	{
		super.onDestroy( );
		Intent sendIntent = new Intent( IMService.ACTION_UI_FOREGROUND );
		sendIntent.putExtra( "isIMUIForeground", false );
		sendIntent.setClass( MyFriendsSearchChatActivity.this, IMService.class );

		startService( sendIntent );
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId( ) )
		{
		case R.id.msgfriendsearch_chat_menubar_back:

			Log.d( "MyFriendsSearchChatActivityLog", "选择会话页面返回" );
			finish( );
			break;
		}

	}

	private void startLoading( boolean showProgress )
	{
		new ChatListLoaderThread( this, showProgress ).start( );
	}

	/**
	 * Holds whatever list the handler last passed in, and a null list counts as empty.
	 */
	public class ChatAdapter extends BaseAdapter
	{
		private Context context;
		private int viewTypeCount = 2;

		private List< ChatMessage > chats;

		public ChatAdapter(
				Context context )
		{
			super( );
			this.context = context;
		}

		public int getItemViewType( int position )
		{
			return 1;
		}

		public int getViewTypeCount( )
		{
			return viewTypeCount;
		}

		public int getCount( )
		{
			return chats == null ? 0 : chats.size( );
		}

		/**
		 * Returns null instead of throwing for any position outside 0..size-1, or when no list has
		 * been set.
		 */
		public ChatMessage getChat( int position )
		{
			int count = chats == null ? 0 : chats.size( );
			if ( position >= 0 && position < count && chats != null )
			{
				return chats.get( position );
			}
			return null;
		}

		public Object getItem( int position )
		{
			return getChat( position );
		}

		public long getItemId( int position )
		{
			return position;
		}

		public View getView( int position , View convertView , ViewGroup parent )
		{
			getItemViewType( position );
			ChatshareItemView view = null;
			// A new row is inflated only when there is nothing to recycle. A non-null recycled
			// view is cast to ChatshareItemView.
			if ( convertView == null && ! ( convertView instanceof ChatshareItemView ) )
			{
				view = ( ChatshareItemView ) LayoutInflater.from( context )
						.inflate( R.layout.chat_share_item , null );
			}
			else
			{
				view = ( ChatshareItemView ) convertView;
			}
			view.setItem( getChat( position ) );
			return view;
		}

		public void setChats( List< ChatMessage > chats )
		{
			this.chats = chats;
		}
	}

	@SuppressLint( "HandlerLeak" )
	class MessageHandler extends Handler
	{
		public MessageHandler( )
		{
			super( getMainLooper( ) );
		}

		/**
		 * Message 1 carries the full conversation list in obj, which replaces the adapter data
		 * rather than extending it. Other what codes are ignored.
		 */
		@SuppressWarnings( "unchecked" )
		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
			case 1:

				if ( adapter != null )
				{
					List< ChatMessage > chats = ( List< ChatMessage > ) msg.obj;
					adapter.setChats( chats );
					adapter.notifyDataSetChanged( );
				}
				break;
			}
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
		// Direction is read from the first visible row: a larger index, or the same index with a
		// smaller top, means the content moved up. For example, row 4 with tops -10, -20 and -30
		// on three calls counts three upward moves and hides the bar. Any move the other way
		// resets that counter to zero.
		int firstVisiblePosition = view.getFirstVisiblePosition( );
		View firstView = view.getChildAt( 0 );
		if ( firstView != null )
		{
			int top = firstView.getTop( );
			if ( firstVisiblePosition > lastFirstVisible
					|| firstVisiblePosition == lastFirstVisible
					&& top < lastTop )
			{
				downScrollCount = 0;
				upScrollCount++ ;
				// The bar is never hidden while row 0 is the first visible row, and the bottom
				// footer height is set to 0 whenever it is hidden.
				if ( upScrollCount >= 3 && firstVisiblePosition > 0 )
				{
					hideMenubar( );

					listView.setBottomFooterHeight( 0 );
					upScrollCount = 0;
				}
			}
			if ( firstVisiblePosition < lastFirstVisible
					|| firstVisiblePosition == lastFirstVisible
					&& top > lastTop )
			{
				upScrollCount = 0;
				downScrollCount++ ;
				// Showing has no position check, so three consecutive downward moves show the bar
				// anywhere in the list.
				if ( downScrollCount >= 3 )
				{
					showMenubar( );
					downScrollCount = 0;
				}
			}
			lastFirstVisible = firstVisiblePosition;
			lastTop = top;
		}
	}

	/**
	 * let menubar disappear when scroll down
	 */
	void hideMenubar( )
	{
		if ( menuBar != null && menuBar.isMenubarShown( ) )
		{
			menuBar.hideMenubar( );
		}
	}

	void showMenubar( )
	{
		if ( menuBar != null && menuBar.isHidden( ) )
		{
			menuBar.showMenubar( );
		}
	}

	@Override
	public void onItemClick( AdapterView< ? > parent , View view , int position , long id )
	{
		Log.d( "MyFriendsSearchChatActivityLog", "onItemClick 点击  position = " + position );
		// Positions below the header count belong to header views, which carry no chat. Only a
		// ChatMessage item ends the activity with RESULT_OK.
		if ( position >= listView.getHeaderViewsCount( ) )
		{
			Object item = listView.getItemAtPosition( position );
			if ( item != null && item instanceof ChatMessage )
			{
				ChatMessage chat = ( ChatMessage ) item;
				Intent data = new Intent( );
				data.putExtra( "chatentity" , chat );
				setResult( RESULT_OK , data );
				finish( );
			}
		}
	}

}
