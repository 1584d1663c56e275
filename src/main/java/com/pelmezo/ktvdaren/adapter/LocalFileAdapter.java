/*
 * Lists scanned directories and files in two row layouts and tracks which unimported files the
 * user has picked. Selection lives in each item's pending flag, which isItemSelected reads, and
 * selectedItems keeps the picked FileItems in pick order. setItemSelected changes both without
 * redrawing. setItems, clearItems and clearSelection empty selectedItems and redraw.
 * refreshFromRepository updates imported flags from the AudioDatabase singleton.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.LocalFileItemViewDir;
import com.pelmezo.ktvdaren.model.LocalFileItemViewFile;
import com.pelmezo.ktvdaren.recording.scan.AudioDatabase;
import com.pelmezo.ktvdaren.recording.scan.AudioItem;
import com.pelmezo.ktvdaren.recording.scan.DirectoryItem;
import com.pelmezo.ktvdaren.recording.scan.FileItem;
import com.pelmezo.ktvdaren.recording.scan.LyricItem;
import com.pelmezo.ktvdaren.recording.scan.ScanItem;

import java.util.ArrayList;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter {
	private Context context;
	private List<ScanItem> items;
	/**
	 * Reaches the file rows only as the flag mode==0.
	 */
	private int mode;
	
	/**
	 * Follows the pending flags of the items, in the order they were picked.
	 */
	private List<FileItem> selectedItems = new ArrayList<FileItem>();
	
	public LocalFileAdapter(Context context) {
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
		// 0 for directories, 1 for anything else, -1 when the position has no item;
		// getViewTypeCount returns 2 to match the two non-negative values.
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
		// Each branch reuses convertView only if it is already the matching row class and
		// otherwise inflates a new row, so a directory row is never rebound as a file row.
		if(item instanceof DirectoryItem){
			if(convertView != null && convertView instanceof LocalFileItemViewDir ){
				rowView = (LocalFileItemViewDir) convertView;
			}else{
				rowView = (LocalFileItemViewDir) LayoutInflater.from(context).inflate(R.layout.local_file_dir_item, null);
			}
			((LocalFileItemViewDir)rowView).setItem((DirectoryItem)item);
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
		// Out-of-range positions, directory rows, imported items and items not flagged unimported
		// are all left unchanged.
		if(position < 0 || position >= getCount())
			return;
		int itemViewType = getItemViewType(position);
		if(itemViewType == 0){
			return ;
		}
		ScanItem item = getItemAt(position);
		if(item.isImported()){
			return;
		}
		if(!item.isUnimported()){
			return;
		}
		if(selected){
			// The pending check keeps an item from being added to selectedItems twice.
			if(!isItemSelected(position)){
				((FileItem)item).setPending(true);
				selectedItems.add((FileItem)item);
				// Select the audio's lyric too when it follows directly
				if(item instanceof AudioItem){
					LyricItem lrc = ((AudioItem)item).getLyric();
					if(lrc != null){
						// Example: selecting an audio at 3 whose lyric sits at 4 also selects 4. A
						// lyric elsewhere in the list is left alone, and deselecting never
						// cascades.
						if(lrc == getItemAt(position+1)){
							setItemSelected(position+1, true);
						}
					}
				}
			}
		}else{
			if(isItemSelected(position)){
				((FileItem)item).setPending(false);
				selectedItems.remove(item);
			}
		}
	}
	
	public boolean isItemSelected(int position){
		ScanItem item = getItemAt(position);
		return item.isPending();
	}
	
	public void setItems(List<ScanItem> items) {
		this.items = items;
		// Only the picked list is cleared; pending flags already set on the new items are kept.
		selectedItems.clear();
		this.notifyDataSetChanged();
	}
	
	public void clearItems(){
		if(items != null)
			items.clear();
		selectedItems.clear();
		this.notifyDataSetChanged();
	}
	
	public List<FileItem> getSelectedItems(){
		// Returns the adapter's live list, so changes made through it also change
		// getSelectedCount.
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
	/**
	 * Refreshes the imported flag of each audio and lyric file from the shared AudioDatabase,
	 * then redraws.
	 */
	public void refreshFromRepository(){
		if(items == null)
			return;
		AudioDatabase adb = AudioDatabase.getInstance();
		ScanItem item;
		for(int i=0,l=items.size();i<l;i++){
			item = items.get(i);
			if(item instanceof AudioItem){
				((AudioItem)item).setImported(adb.hasAudioFile(item.getFile()));
			}else if(item instanceof LyricItem){
				((LyricItem)item).setImported(adb.hasLyricFile(item.getFile()));
			}
		}
		this.notifyDataSetChanged();
	}
	
}
