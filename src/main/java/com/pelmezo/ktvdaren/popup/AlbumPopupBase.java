/*
 * Shows a focusable popup at the bottom of the screen that lists PhotoInfo albums, optionally
 * headed by a synthetic default row, and leaves every action to a subclass through four abstract
 * hooks. The constructor inflates the layout and shows the window, then calls initViews, which
 * wires the add button, attaches the inner adapter, sizes the list from the album count and places
 * the arrow. Row taps reach onItemClick with the adapter position, and the add button reaches
 * onAddAlbum. setAlbums swaps the list the adapter reads, and refresh redraws it.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.PullnReleaseListView;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AlbumPopupBase extends BasePopup {
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private View contentView;
	private ImageView addAlbumButton;
	private PullnReleaseListView listView;
	private ImageView arrowView;
	private AlbumListAdapter adapter;
	
	private Context context;
	private List<PhotoInfo> albums;
	/**
	 * Compared with each row's PhotoInfo height to pick the icon; at -2 the default row, whose
	 * height is -1, shows unselected.
	 */
	private int selectedId = -2;

	private boolean showAddItem = true;
	
	public AlbumPopupBase (Context c, boolean withAddItem, List<PhotoInfo> a) {
		context = c;
		showAddItem = withAddItem;
		
		albums = a;
		// A null list becomes empty, so getCount and the height calculation never read null.
		if (albums == null) {
			albums = new ArrayList<PhotoInfo>();
		}
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		contentView = inflater.inflate(R.layout.photo_move_popup, null,false);  
		popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0); 
		// initViews calls getArrowOffset while this constructor is still running, before any
		// subclass field initializers, so an override must not depend on them.
		initViews(contentView);
		
		popupWindow.setFocusable(true);  
		popupWindow.update();  		
	}
	
	public void initViews(View contentView) {   
	    	addAlbumButton = (ImageView) contentView.findViewById(R.id.photo_move_addalbum);	    		    	
	    	addAlbumButton.setOnClickListener(new AddAlbumClickListener());
	    	
	    	listView = (PullnReleaseListView) contentView.findViewById(R.id.photo_move_filelist);
	    	adapter = new AlbumListAdapter();
	    	listView.setAdapter(adapter);
	    	LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
	    	// At most five album rows are shown, or four when the default row takes a slot, so the
	    	// list never exceeds five rows.
	    	int albumShowCount = 5;
	    	if (showAddItem) {
	    		albumShowCount = 4;
	    	}
	    	int listHeight = 0;
	    	if (showAddItem) {
	    		// With the default row, 2 albums give 3 rows and 10 albums give the cap of 4 plus
	    		// the default row, so 5.
	    		listHeight = albums.size() >= albumShowCount ? albumShowCount + 1 : 1 + albums.size();
	    	}
	    	else {
	    		// Without the default row, 3 albums give 3 rows, 8 give 5, and 0 give a
	    		// zero-height list.
	    		listHeight = albums.size() >= albumShowCount ? albumShowCount : 0 + albums.size();	    			
	    	}
	    	// Each row takes 75 units scaled by density over 1.5, so at density 3.0 five rows come
	    	// to 75*5*3/1.5 = 750 px. This height is fixed from the album count at construction
	    	// and is not recomputed by setAlbums or refresh.
	    	lp.height = (int) (75 * listHeight * context.getResources().getDisplayMetrics().density / 1.5);
	    	listView.setLayoutParams(lp);
	    	
	    	arrowView = (ImageView) contentView.findViewById(R.id.photo_move_triangle);
	    	if (arrowView != null) {
		    	FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
		    	arrowParams.gravity = Gravity.TOP;
		    	arrowParams.setMargins(getArrowOffset(), 0, 0, 0);
		    	arrowView.setLayoutParams(arrowParams);
	    	}
	}
	
	@Override
	public void dismiss() {
		// The guard skips a window that is already closed, but onDismissed still runs on every
		// call.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		onDismissed();
		super.dismiss();
	}
	
	/**
	 * position is the adapter position; when addItem is true, 0 is the default row and album i
	 * sits at position i+1.
	 */
	public abstract void onItemClick(int position, boolean addItem);
	public abstract int getArrowOffset();
	public abstract void onDismissed();
	public abstract void onAddAlbum();
	
	/**
	 * This only replaces the backing list, so call refresh to redraw; the list height stays as
	 * initViews set it.
	 */
	public void setAlbums(List<PhotoInfo> a) {	
		albums = a;	
		if (albums == null) {
			albums = new ArrayList<PhotoInfo>(10);
		}
	}
	
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	public AlbumListAdapter getAdapter() {
		return adapter;
	}
	public void scrollToPosition(int position) {
		if (listView != null) {
			if (adapter != null) {
				// Clamps into range: with 6 rows a request for 9 becomes 5, and with no rows the
				// -1 from count-1 is lifted to 0.
				if (position >= adapter.getCount()) {
					position = adapter.getCount() - 1;
				}
				if (position < 0) position = 0;
				listView.setSelection(position);
			}
		}		
	}
	
	private class AlbumListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (showAddItem)?(1 + albums.size()):albums.size();
		}

		@Override
		public Object getItem(int position) {
			if (showAddItem) {
				// Position 0 builds a fresh PhotoInfo on each call, with its label in the
				// thumb-url field and -1 in likes and height; later positions shift down by one
				// into albums.
				if (position == 0) {
					PhotoInfo p = new PhotoInfo();
					p.setThumbUrl("相册首页(默认)");
					p.setLikes(-1);
					p.setHeight(-1);
					return p;
				}
				else {
					return albums.get(position - 1);
				}
			}
			else {
				return albums.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			LinearLayout itemLayout;
			TextView nameView;
			ImageView iconView;
			public LinearLayout getItemLayout() {
				return itemLayout;
			}
			public void setItemLayout(LinearLayout itemLayout) {
				this.itemLayout = itemLayout;
			}
			public TextView getNameView() {
				return nameView;
			}
			public void setNameView(TextView nameView) {
				this.nameView = nameView;
			}
			public ImageView getIconView() {
				return iconView;
			}
			public void setIconView(ImageView iconView) {
				this.iconView = iconView;
			}			
		}
		
		/**
		 * Captures the position at bind time, and getView makes a new one on every bind, so a
		 * recycled row reports its current position.
		 */
		class ItemClickListener implements android.view.View.OnClickListener {
			private int position;
			
			public ItemClickListener(int pos)
			{
				this.position = pos;
			}
			
			@Override
			public void onClick(View v) {
				AlbumPopupBase.this.onItemClick(position, showAddItem);				
			}			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	if (convertView == null) {
	    		convertView = LayoutInflater.from(context).inflate(R.layout.album_filechoose_listitem, null);  
	    		holder = new ViewHolder();
	    		holder.setItemLayout((LinearLayout) convertView.findViewById(R.id.delete_album_filechoose_listitem));		    		
	    		holder.setNameView((TextView) convertView.findViewById(R.id.delete_album_filechoose_name));
	    		holder.setIconView((ImageView) convertView.findViewById(R.id.delete_album_filechoose_icon));	    		
	    		convertView.setTag(holder);
	    	}
	    	else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}	    	
	    	
	    	PhotoInfo p = (PhotoInfo) getItem(position);
	    	if (holder != null && p != null) {
	    		//相册项单击响应
	    		holder.getItemLayout().setOnClickListener(new ItemClickListener(position));    	
	    		
	    		holder.getNameView().setText((p.getThumbUrl() == null) ? "" : p.getThumbUrl());
	    		holder.getIconView().setVisibility(View.VISIBLE);
	    		// The icon is made visible and then switched on every bind, so a recycled row
	    		// never keeps the previous row's icon.
	    		if ((int)selectedId == p.getHeight()) {
	    			holder.getIconView().setImageResource(R.drawable.album_file_selected);
	    		}
	    		else {
	    			holder.getIconView().setImageResource(R.drawable.album_file_unselected);
	    		}
	    	}
	    	
	    	return convertView;  
		}		
	}
	
	class AddAlbumClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.photo_move_addalbum:	
				AlbumPopupBase.this.onAddAlbum();				
				break;				
			}
		}	
	}
}
