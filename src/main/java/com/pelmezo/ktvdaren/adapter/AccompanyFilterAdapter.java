/*
 * Lists the accompaniment tracks held by the download manager and narrows them by a keyword
 * through an Android Filter. The constructor reads the task list once. notifyDataSetChanged is
 * overridden to rerun the filter with the stored keyword, and the filter's publishResults swaps in
 * the new rows and calls the base notify through notifyListChanged. performFiltering runs under a
 * lock on the adapter and both reads and writes its keyword. getView binds each row, asks the
 * download manager for missing files, and shows selection through the AccompanyPredicate only in
 * edit mode.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.NewAccompanyItemView;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class AccompanyFilterAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Decides which tracks show as selected while edit mode is on.
	 */
	public interface AccompanyPredicate {
		boolean matches(AccompanyTrack accompany);
	}

	private LayoutInflater inflater;
	/**
	 * Source list from the download manager, used as given; filteredItems holds the rows currently
	 * shown.
	 */
	private List<AccompanyTrack> allItems = null;
	private ArrayList<AccompanyTrack> filteredItems = null;
	private ListFilter filter;
	private boolean editMode;
	private AccompanyPredicate selector;
	private int type;
	private String typeExtra;
	/**
	 * Last keyword the filter ran with, upper-cased, or null before the first run.
	 * notifyDataSetChanged reruns the filter with it.
	 */
	String keyword;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The current context. Must not be null.
	 */
	public AccompanyFilterAdapter(Context context) {
		super();
		AccompanyDownloadManager dlManager = AccompanyDownloadManager.getInstance();
		allItems = dlManager.getTasks();
		
		inflater = LayoutInflater.from(context.getApplicationContext());
	}

	public int getAllItemCount() {
		return (null == allItems ? 0 : allItems.size());
	}

	@Override
	public int getCount() {
		return (null == filteredItems ? 0 : filteredItems.size());
	}

	public AccompanyTrack getItemAt(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}

		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		AccompanyTrack item = getItemAt(position);
		// Rows with no track get id 0.
		return (null == item ? 0 : item.getBzId());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewAccompanyItemView item = null;
		if (null == convertView || !(convertView instanceof NewAccompanyItemView)) {
			item = (NewAccompanyItemView) inflater.inflate(R.layout.new_accompany_list_item, parent, false);
		} else {
			item = (NewAccompanyItemView) convertView;
		}
		AccompanyTrack track = getItemAt(position);
		item.bindItem(track, type, typeExtra);
		// Binding a row also asks the download manager for the track's missing files, so every
		// redraw of a row can start that request.
		AccompanyDownloadManager.getInstance().downloadMissingFiles(track);
		item.setEditMode(editMode);
		if (editMode) {
			// With no selector set, no row shows as selected.
			boolean selected = (null == selector ? false : selector.matches(track));
			item.setAccompanySelected(selected);
		} else {
			item.setAccompanySelected(false);
		}
		return item;
	}

	@Override
	public void notifyDataSetChanged() {
		// getFilter() creates the filter if needed. Clearing its last results makes the next run
		// read allItems again instead of narrowing results taken from the old data.
		getFilter();
		filter.resetResults();
		filter.filter(keyword);
	}

	void notifyListChanged() {
		// Calls the base notify directly, because the overridden notifyDataSetChanged would start
		// another filter run.
		super.notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, whatever getCount() returns.
		return false;
	}

	/*
	 * Filters the accompany tracks by keyword prefix. It is instantiated and
	 * used by getFilter().
	 */
	class ListFilter extends Filter {
		/**
		 * Results of the previous run. They are used as the source when the new keyword extends
		 * the old one.
		 */
		FilterResults	lastResults;

		@Override
		protected FilterResults performFiltering(CharSequence charseq) {
			synchronized (AccompanyFilterAdapter.this) {

				// The keyword is upper-cased, so a track field matches only where it starts with
				// the same upper-case text.
				String keyword = (charseq == null ? "" : charseq.toString().toUpperCase());

				FilterResults result = new FilterResults();
				if (null == allItems) {
					result.values = null;
					result.count = 0;
				} else if (MiscUtils.isEmptyString(keyword, false)) {
					// An empty keyword yields a copy of all tracks, so later changes to allItems
					// do not alter the shown rows.
					result.values = new ArrayList<AccompanyTrack>(allItems);
					result.count = (null == allItems ? 0 : allItems.size());
				} else {
					ArrayList<AccompanyTrack> filteredItems = new ArrayList<AccompanyTrack>();

					List<AccompanyTrack> trackSource = null;
					
					// A longer keyword only narrows the previous results, so start from them
					if (null == AccompanyFilterAdapter.this.keyword || keyword.startsWith(AccompanyFilterAdapter.this.keyword)) {
						// Example: after "A" gave 40 matches, "AB" scans only those 40. After an
						// empty keyword the stored keyword is "", which every keyword extends, so
						// the copy of all tracks is scanned.
						trackSource = (ArrayList<AccompanyTrack>) (null == lastResults ? null : lastResults.values);
					}
					
					if (null == trackSource) {
						// A keyword that does not extend the previous one, or a missing previous
						// result, means every track is scanned.
						trackSource = allItems;
					}

					int count = trackSource.size();

					for (int i = 0; i < count; i++) {
						AccompanyTrack track = trackSource.get(i);
						
						if (matchesKeyword(track, keyword)) {
							filteredItems.add(track);
						}
					}

					result.values = filteredItems;
					result.count = (null == filteredItems ? 0 : filteredItems.size());
				}

				// Stored before returning so the next run can compare against it; the lock keeps
				// the keyword and lastResults updated together.
				AccompanyFilterAdapter.this.keyword = keyword;
				this.lastResults = result;

				return result;
			}
		}

		/**
		 * A track matches when its lyric file, tsl file, caption, singer name or sort key starts
		 * with the keyword. The comparison is case-sensitive against the upper-cased keyword, and
		 * null fields are skipped.
		 */
		boolean matchesKeyword(AccompanyTrack accompany, String keyword) {
			if (MiscUtils.isEmptyString(keyword, false)) {
				return true;
			}
			
			if (null == accompany) {
				return false;
			}
			
			String lyricsFile = accompany.getLyricFile();
			String tslFile = accompany.getTslFile();
			String caption = accompany.getCaption();
			String singerName = accompany.getSingerName();
			String sortKey = accompany.getSortKey();
			
			if ((null != lyricsFile && lyricsFile.startsWith(keyword))
					|| (null != tslFile && tslFile.startsWith(keyword))
					|| (null != caption && caption.startsWith(keyword))
					|| (null != singerName && singerName.startsWith(keyword))
					|| (null != sortKey && sortKey.startsWith(keyword))) {
				return true;
			}
			
			return false;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (null == results || null == results.values) {
				filteredItems = null;
				notifyDataSetChanged();
			} else {
				filteredItems = (ArrayList<AccompanyTrack>) results.values;
				notifyListChanged();
			}
		}

		void resetResults() {
			lastResults = null;
		}

	}

	public void setEditMode(boolean enabled) {
		// Only a real change redraws, and it does so by refiltering through notifyDataSetChanged.
		if (enabled == editMode) {
			return;
		}
		
		editMode = enabled;
		
		notifyDataSetChanged();
	}

	public void setSelector(AccompanyPredicate selector) {
		this.selector = selector;
	}

	public AccompanyPredicate getSelector() {
		return selector;
	}

	@Override
	public Filter getFilter() {
		// Created once, and the delayer is installed only at that moment.
		if (null == filter) {
			filter = new ListFilter();
			installDelayer(filter);
		}
		
		return filter;
	}
	
	// Installs the hidden Filter.Delayer through reflection
	private void installDelayer(Filter filter) {
		 // Any reflection failure is printed and ignored, leaving the filter without the delayer.
		 try {
			Class<?> delayerType = Class.forName("android.widget.Filter$Delayer");
			Object delayer = Proxy.newProxyInstance(delayerType.getClassLoader(), new Class<?>[] { delayerType },
					new PostingDelayHandler(this));
			Method setDelayer = Filter.class.getMethod("setDelayer", delayerType);
			setDelayer.setAccessible(true);
			setDelayer.invoke(filter, delayer);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public void setType(int type, String extraId) {
		this.type = type;
		// typeExtra is replaced only for type 1. For other types it keeps its previous value and
		// is still passed to each row.
		if (this.type == 1) {
			this.typeExtra = extraId;
		}
	}
}
