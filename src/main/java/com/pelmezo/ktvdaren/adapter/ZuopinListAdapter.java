/*
 * Lists recordings and filters them by a typed prefix. allItems holds every entry and
 * displayedItems holds the filtered subset that is shown. Each mutator changes allItems on the
 * main thread, or posts a runnable to the main handler when called from another thread. It then
 * clears the filter's cached results and runs the filter again with the last search text.
 * SearchFilter matches by pinyin or song-name prefix, reuses its last results when a query extends
 * the previous one, and publishes a new list that replaces displayedItems. A reflective delayer is
 * installed on the filter when it is first created.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.NewLuyinItemView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZuopinListAdapter extends BaseAdapter implements Filterable {

    private Context context;

    /**
     * Stays null until the first filter publish, so getCount returns 0 until then.
     */
    private ArrayList<ZuopinEntity> displayedItems;

    /**
     * The handler and thread id are captured when the adapter is built; mutators compare the
     * calling thread's id with mainThreadId to decide whether to post.
     */
    private Handler mainHandler = CacheImageUtil.getMainHandler();
    private long mainThreadId = CacheImageUtil.getMainThreadId();

    /**
     * Holds every entry whatever the search; performFiltering reads it on the Filter's worker
     * thread.
     */
    ArrayList<ZuopinEntity> allItems = new ArrayList<ZuopinEntity>();

    SearchFilter searchFilter;

    /**
     * The upper-cased text of the last filtered query, written by performFiltering and passed to
     * filter again after each data change.
     */
    String searchText;

    private boolean editMode;
    private SelectionChecker selectionChecker;

    @Override
    public Object getItem(int position) {
        return getDisplayedItem(position);
    }

    public void setContextFromView(ListView view) {
        // With a null view the context is cleared, and getView then inflates with the application
        // context.
        if (view == null) {
            this.context = null;
        } else {
            this.context = view.getContext();
        }
    }

    @Override
    public int getCount() {
        return displayedItems == null ? 0 : displayedItems.size();
    }

    public int getAllCount() {
        return allItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ZuopinEntity getDisplayedItem(int position) {
        // Only a null list returns null; once displayedItems is set, an out-of-range position
        // reaches ArrayList.get.
        return displayedItems == null ? null : displayedItems.get(position);
    }
    public ZuopinEntity getAllItem(int position) {
        // Positions at or past the end return null.
        return position >= allItems.size() ? null : allItems.get(position);
    }

    public void addItem(ZuopinEntity item) {
        if (Thread.currentThread().getId() == mainThreadId) {
            // A single new item goes to the front, while addItems and addItemArray append at the
            // end.
            allItems.add(0,item);
                // getFilter makes sure searchFilter exists before resetFilter is called on it.
                getFilter();
                // Dropping the cached results forces the next pass to scan allItems, because those
                // results came from the old data.
                searchFilter.resetFilter();
                searchFilter.filter(searchText);
        } else {
            // Off the main thread, the same call is repeated on the main thread by a posted
            // runnable.
            mainHandler.post(new AddEntityRunnable(this, item));
        }
    }

    public void addItems(ArrayList<ZuopinEntity> items) {
        if (Thread.currentThread().getId() == mainThreadId) {
            allItems.addAll(items);
            getFilter();
            searchFilter.resetFilter();
            searchFilter.filter(searchText);
        } else {
            mainHandler.post(new AddAllRunnable(this, items));
        }
    }

    public void addItemArray(ZuopinEntity[] items,int count) {
        if (Thread.currentThread().getId() == mainThreadId) {
            // Only the first count entries are copied; a count above items.length throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < count; i++) {
                allItems.add(items[i]);
            }
            getFilter();
            searchFilter.resetFilter();
            searchFilter.filter(searchText);
        } else {
            mainHandler.post(new AddArrayRunnable(this, count, items));
        }
    }
    
    public void clearItems()  {
        if (Thread.currentThread().getId() == mainThreadId) {
            allItems.clear();
            getFilter();
            searchFilter.resetFilter();
            searchFilter.filter(searchText);
        } else {
            mainHandler.post(new ClearRunnable(this));
        }
    }

    public void removeItems(Collection<ZuopinEntity> items) {
        if (Thread.currentThread().getId() == mainThreadId) {
            // The filter runs again only if removeAll actually changed the list.
            if (allItems.removeAll(items)) {
                getFilter();
                searchFilter.resetFilter();
                searchFilter.filter (searchText);
            }
        } else {
            mainHandler.post(new RemoveAllRunnable(this, items));
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewLuyinItemView item;
        // A recycled row is reused only when it is a NewLuyinItemView; otherwise
        // new_luyin_listitem is inflated.
        if (convertView != null && convertView instanceof NewLuyinItemView) {
            item = (NewLuyinItemView) convertView;
        } else {
            item = (NewLuyinItemView) LayoutInflater.from(context == null ? KtvDarenApplication.application : context).inflate(R.layout.new_luyin_listitem, null);
        }
        ZuopinEntity zuopinEntity = getDisplayedItem(position);
        item.bind(zuopinEntity, position);
        item.setEditMode(editMode);
        // Without a SelectionChecker, every row is drawn unselected.
        item.setRecordingSelected(selectionChecker == null ? false : selectionChecker.isSelected(zuopinEntity));
        return item;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily, once, and the delayer is installed only at that moment.
        if (searchFilter == null) {
            this.searchFilter = new SearchFilter();
            installDelayer(searchFilter);
        }
        return searchFilter;
    }

    private void installDelayer(Filter filter) {
        try {
            // Filter$Delayer is not public API, so it is looked up by name and implemented with a
            // dynamic proxy backed by DelayInvocationHandler.
            Class delayerClass = Class.forName("android.widget.Filter$Delayer");
            Object delayer = Proxy.newProxyInstance(delayerClass.getClassLoader(),
                    new Class[] { delayerClass }, 
                    new DelayInvocationHandler(this));
            Method setDelayer = Filter.class.getMethod("setDelayer", delayerClass);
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


    /**
     * Lets the owner decide, per entity, whether a row is drawn selected.
     */
    public interface SelectionChecker {
        boolean isSelected(ZuopinEntity record);
    }

    class SearchFilter extends Filter {

        /**
         * Results of the previous performFiltering, used as the source when a query extends the
         * last one.
         */
        Filter.FilterResults lastResults;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is upper-cased before matching, while record fields are compared as stored
            // with a case-sensitive startsWith.
            String searchText = constraint == null ? "" : constraint.toString().toUpperCase();
            Filter.FilterResults results = new Filter.FilterResults();

            if (allItems == null) {
                results.values = null;
                results.count = 0;
            } else if (MiscUtils.isEmptyString(searchText, false)) {
                // An empty query publishes a copy of allItems, so displayedItems only changes
                // when results are published.
                results.values = new ArrayList<ZuopinEntity>(allItems);
                results.count = allItems == null ? 0 : allItems.size();
            } else {
                ArrayList<ZuopinEntity> filteredRecords = new ArrayList<ZuopinEntity>();
                // a search that extends the previous one reuses its results
                List<ZuopinEntity> source =
                    (ZuopinListAdapter.this.searchText != null && !searchText.startsWith(ZuopinListAdapter.this.searchText) ? allItems :
                        lastResults==null || lastResults.values == null ? allItems : (ArrayList<ZuopinEntity>)lastResults.values);
                // Example: after "AB", a query "ABC" scans only the "AB" matches, while "A" or
                // "XY" go back to allItems; after an empty query the cached copy of allItems is
                // scanned.
                int s = source.size();
                for (int i = 0; i < s; i++) {
                    ZuopinEntity record = source.get(i);
                    if (matchesPrefix(record, searchText)) {
                        filteredRecords.add(record);
                    }
                }
                results.values = filteredRecords;
                results.count = filteredRecords == null ? 0 : filteredRecords.size();
            }
            // Written on the worker thread; the mutators pass this value back to filter.
            ZuopinListAdapter.this.searchText = searchText;
            this.lastResults = results;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null result clears the list, so getCount drops to 0.
            if (results == null || results.values == null) {
                displayedItems = null;
                notifyDataSetChanged();
            } else {
                displayedItems = (ArrayList<ZuopinEntity>) results.values;
                notifyDataSetChanged();
            }
        }

        boolean matchesPrefix(ZuopinEntity record, String searchText) {
            // An empty query matches every record, including null ones.
            if (MiscUtils.isEmptyString(searchText, false)) {
                return true;
            } else if (record == null) {
                return false;
            } else {
                boolean include = false;
                String quanpin = record.getQuanpin();
                String jianpin = record.getJianpin();
                String songName = record.getSongName();
                // The fields are tried in order, quanpin, then jianpin, then song name, and the
                // first prefix match wins; null fields are skipped.
                if (quanpin != null && quanpin.startsWith(searchText)) {
                    include = true;
                } 
                if (!include) {
                    if (jianpin != null && jianpin.startsWith(searchText)) {
                        include = true;
                    } 
                }
                if (!include) {
                    if (songName != null && songName.startsWith(searchText)) {
                        include = true;
                    } 
                }
                return include;
            }
        }

        void resetFilter() {
            lastResults = null;
        }

    }

    @Override
    public boolean isEmpty() {
        // Counts allItems, so the adapter is not reported empty while a search hides every item.
        return getAllCount() == 0;
    }

    public void setEditMode(boolean editMode) {
        // The list is redrawn only when the mode actually changes.
        if (this.editMode != editMode) {
            this.editMode =editMode;
            notifyDataSetChanged();
        }
    }

    public void setSelectionChecker(SelectionChecker selectionChecker) {
        this.selectionChecker = selectionChecker;
    }
    
    public SelectionChecker getSelectionChecker() {
        return this.selectionChecker;
    }

}
