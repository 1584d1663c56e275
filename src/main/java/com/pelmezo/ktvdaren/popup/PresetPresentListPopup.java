/*
 * Shows a drop-down list of CodeLabel entries below an anchor view, with each row showing the code
 * and its label. An item click is passed to the caller's listener and then closes the popup.
 * Closing it for any reason notifies the optional DismissListener. The list is kept by reference,
 * so callers change it and call refresh to redraw.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.CodeLabel;

import java.util.List;

public class PresetPresentListPopup {

	/**
	 * Passing a null view leaves no anchor, and show will then never display the popup.
	 */
	public static PresetPresentListPopup create(Context context, View view, List<CodeLabel> presentList){
		return new PresetPresentListPopup(context,view,presentList);
	}
	
	private View contentView;
	private ListView listView;
	PopupWindow popupWindow;
	private List<CodeLabel> presents;
	private int yOffset;//整个popup 相对于view的y的偏移
	private View anchor;
	AdapterView.OnItemClickListener itemClickListener;
	private PresentAdapter adapter;
	private Context context;
	DismissListener dismissListener;
	public static interface DismissListener{
		void onDismiss();
	}
	private PresetPresentListPopup(Context context,View view,List<CodeLabel> presentList){
		this.context = context;
		this.presents = presentList;
		contentView = LayoutInflater.from(context).inflate(R.layout.preset_present_list_pop_win, null, false);
		// The last argument makes the window focusable. The background drawable set next is what
		// lets outside touches close the window.
		popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		setup(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The offset and the anchor are set only for a non-null view. With a null view, yOffset
		// stays 0 and anchor stays null.
		if(view!=null){
			yOffset = (int) this.context.getResources().getDimension(R.dimen.preset_list_off_y);
			anchor = view;
		}
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(dismissListener!=null){
					dismissListener.onDismiss();
				}
			}
		});
	}
	public void show(){
		popupWindow.update();
		// Without an anchor, show only calls update and the popup stays hidden.
		if(anchor!=null)
			popupWindow.showAsDropDown(anchor, 0, yOffset);
	}
	
	public void refresh(){
		adapter.notifyDataSetChanged();
	}
	
	public void setDismissListener(DismissListener listener){
		this.dismissListener = listener;
	}
	public void setItemClickListener(AdapterView.OnItemClickListener listener){
		this.itemClickListener = listener;
	}
	
	/**
	 * The constructor calls this with the inflated content view. The list must be found first,
	 * because both the click relay and the adapter attach to it.
	 */
	public void setup(View summaryView){
		findViews(summaryView);
		bindListeners();
		setupAdapter();
	}
	private void bindListeners(){
		// The relay reads itemClickListener at click time, so it may be set after setup, but it
		// must be set before the first click.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				itemClickListener.onItemClick(parent, view, position, id);
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
	}
	
	private void setupAdapter(){
		adapter = new PresentAdapter();
		listView.setAdapter(adapter);
	}
	private void findViews(View contentView) {
		listView = (ListView) contentView.findViewById(R.id.lv_preset_num);
	}
	private static class ViewHolder{
		TextView realNum;
		TextView meaning;
	}
	private class PresentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are shown.
			return presents==null?0:presents.size();
		}

		@Override
		public Object getItem(int position) {
			return presents==null?null:presents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must use the position, not the id, to find the
			// clicked item.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated, with its two TextViews cached in a ViewHolder tag, only when
			// there is no recycled view to reuse.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.preset_present_list_item, parent, false);
				holder = new ViewHolder();
				holder.realNum = (TextView) convertView.findViewById(R.id.tv_real_num);
				holder.meaning = (TextView) convertView.findViewById(R.id.tv_num_mean);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			CodeLabel present = presents.get(position);
			// A null entry leaves whatever text the recycled row already had.
			if(present != null){
				holder.meaning.setText(present.getLabel());
				// Appending "" turns the code into text, so a code of 3 is shown as "3".
				holder.realNum.setText(present.getCode()+"");
			}
			return convertView;
		}
		
	}

}
