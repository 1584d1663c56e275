/*
 * Lists scanned files under group rows: a DirectoryItem heads a run of its children, and selecting
 * or clearing a group applies the same change to each child position after it. Per-file selection
 * lives in each FileItem's pending flag and in the ordered selectedItems list. setItemSelected
 * updates both without redrawing. Group rows are drawn by LocalFileItemViewGroup and file rows by
 * LocalFileItemViewFile, each given isItemSelected and the flag mode==0.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.LocalFileItemViewFile;
import com.pelmezo.ktvdaren.model.LocalFileItemViewGroup;
import com.pelmezo.ktvdaren.recording.scan.AudioItem;
import com.pelmezo.ktvdaren.recording.scan.DirectoryItem;
import com.pelmezo.ktvdaren.recording.scan.FileItem;
import com.pelmezo.ktvdaren.recording.scan.LyricItem;
import com.pelmezo.ktvdaren.recording.scan.ScanItem;

import java.util.ArrayList;
import java.util.List;

public class LocalFileGroupAdapter extends BaseAdapter {
	private Context context;
	private List<ScanItem> items;
	private int mode;
	
	private List<FileItem> selectedItems = new ArrayList<FileItem>();
	
	public LocalFileGroupAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public ScanItem getItemAt(int position){
		return items!=null && position<getCount() ? items.get(position) : null;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		ScanItem si = getItemAt(position);
		return si == null ? -1 : ( si instanceof DirectoryItem ? 0 : 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		ScanItem item = getItemAt(position);
		if(item instanceof DirectoryItem){
			if(convertView != null && convertView instanceof LocalFileItemViewGroup ){
				rowView = (LocalFileItemViewGroup) convertView;
			}else{
				rowView = (LocalFileItemViewGroup) LayoutInflater.from(context).inflate(R.layout.local_file_group_item, null);
			}
			((LocalFileItemViewGroup)rowView).setItem((DirectoryItem)item,isItemSelected(position),mode==0);
		}else if(item instanceof FileItem){
			if(convertView != null && convertView instanceof LocalFileItemViewFile ){
				rowView = (LocalFileItemViewFile) convertView;
			}else{
				rowView = (LocalFileItemViewFile) LayoutInflater.from(context).inflate(R.layout.local_file_file_item, null);
			}
			((LocalFileItemViewFile)rowView).setItem((FileItem)item,isItemSelected(position),mode==0);
		}
		return rowView;
	}
	
	public void setItemSelected(int position , boolean selected){
		// Out-of-range positions and imported items are ignored. This also stops a group's
		// recursion at the end of the list and skips imported children.
		if(position < 0 || position >= getCount())
			return;
		ScanItem item = getItemAt(position);
		if(item.isImported()){
			return;
		}
		// Only act when the selection state actually changes
		if(selected^item.isPending()){
			int itemViewType = getItemViewType(position);
			switch(itemViewType){
				case 0:
					// A group's children follow it directly in the list
					int j=0;
					List<FileItem> children = ((DirectoryItem)item).getChildren();
					if(children!=null){
						j = children.size();
					}
					// Example: a group at 2 with 3 children touches positions 3, 4 and 5; a null
					// children list touches none.
					for(int i=1;i<=j;i++){
						setItemSelected(position+i, selected);
					}
					break;
				case 1:
					if(selected){
						// Files join or leave selectedItems before their pending flag is updated.
						// Since the XOR check above only lets a file through when its state
						// changes, a pending file is never added twice.
						selectedItems.add((FileItem)item);
					}else{
						selectedItems.remove(item);
					}
					((FileItem)item).setPending(selected);
					// Only selecting cascades, and only to a lyric that sits directly after its
					// audio; deselecting an audio leaves its lyric picked.
					if(selected && item instanceof AudioItem){
						LyricItem lrc = ((AudioItem)item).getLyric();
						if(lrc != null){
							if(lrc == getItemAt(position+1)){
								setItemSelected(position+1, true);
							}
						}
					}
					break;
			}
		}
	}
	
	public boolean isItemSelected(int position){
		ScanItem item = getItemAt(position);
		return item.isPending();
	}
	
	public void setItems(List<ScanItem> items) {
		this.items = items;
		// Clears only the picked list; pending flags on the new items stay as they are.
		selectedItems.clear();
		this.notifyDataSetChanged();
	}
	
	public List<FileItem> getSelectedItems(){
		// Returns the live list, not a copy.
		return selectedItems;
	}
	
	public int getSelectedCount(){
		return selectedItems==null?0:selectedItems.size();
	}
	
	public void clearSelection(){
		if(items != null){
			for(int i=0,l=items.size();i<l;i++){
				ScanItem item = items.get(i);
				if(item instanceof FileItem){
					((FileItem)item).setPending(false);
				}
			}
		}
		selectedItems.clear();
		this.notifyDataSetChanged();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
