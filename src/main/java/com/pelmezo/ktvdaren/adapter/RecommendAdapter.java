/*
 * Lays out recommendation groups as list rows: each usable group gets one title row followed by
 * one or two rows of four entries. setSources stores the groups, rebuildRows prunes and trims them
 * and builds the row map, and notifyDataSetChanged then refreshes the list. getView reads a row's
 * type, group index and offset, and binds either a title view or a common item view to
 * sources.get(index). rebuildRows removes groups from the caller's list and trims their data lists
 * in place. Because of this, the stored group indexes match positions in the pruned list.
 */
package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.RecommendCommonItemView;
import com.pelmezo.ktvdaren.model.RecommendTitleLineItemView;
import com.pelmezo.ktvdarenlib.model.ResultInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter{
    private Context context;
    private List<ResultInfo> sources;
    private List<RecommendRow> rows;
    
    /* 持有是每一行的映射关系，比如，
     * 0 TopLine
     * 1 recommend(offset = 0,1,2,3)
     * 1 recommend(offset = 4,5,6,7) 
     */
    class RecommendRow {
        public RecommendRow(int type, int index, int offset) {
            this.type = type;
            this.index = index;
            this.offset = offset;
        }
        int type;   // 0 TopLine, 1 recommend
        int index;  // index which recommend it is //利用这个属性定位到具体是哪个标题栏
        int offset; // 每行最多4个，记录这行第一项的下标
    }
    
    public RecommendAdapter(Context context) {
        this.context = context;
    }

    /*setSources的时候就把rows重建一下*/
    public void setSources(List<ResultInfo> sources) {
        this.sources = sources;
        rebuildRows();
        notifyDataSetChanged();
    }
    
    public void rebuildRows() {
        if (sources == null) {
            rows = null;
            return;
        }
        
        if (sources.size() == 0) {
            // An empty list is dropped as well, so getSource then returns null for every index.
            sources = null;
            rows = null;
            return;
        }
        
        rows =  new ArrayList<RecommendRow>();
        //每个分类占一个标题行，占的行数是根据分类下的歌曲数来的，默认最多占2行
        for (int i = 0; i < sources.size(); i++) {
            ResultInfo s = sources.get(i);
            if (s == null) {
                // Groups with no object or no data are removed rather than given rows.
                sources.remove(i);
                i--;
                continue;
            }
            Object o = s.getData();
            if (o == null) {
                sources.remove(i);
                i--;
                continue;
            }
            switch(s.getType()) {
            case 0:
            case 1:
                // Types 0 and 1 must carry an ArrayList as data. Groups with fewer than 4 entries
                // are removed and get no rows.
                List list = (ArrayList)o;
                int size = list.size();
                if (size < 4) {
                    sources.remove(i);
                    i--;
                    break;  // break swith
                } else if (size > 8) { // only list the top 8 recommend.
                    for (int j = list.size() - 1; j >= 8; j--) {
                        list.remove(j);
                    }
                    size = 8;  // only 8 items.
                }
                
                final int itemOfRow = 4;
                // With size capped at 8, rowCount is 1 or 2.
                int rowCount = size / itemOfRow;
                int lastRowItemCount = list.size() % itemOfRow;
                if (lastRowItemCount != 0) {
                    // Cuts the list to whole rows: 7 entries give rowCount 1 and remainder 3, so
                    // entries 4 to 6 are removed, leaving 4.
                    for (int j = list.size() - 1; j >= rowCount * itemOfRow; j--) {
                        list.remove(j);
                    }
                }
                
                // One title row with offset 0 comes first, then item rows at offsets 0 and 4 for a
                // group of 8. i is the group's index after any earlier removals.
                rows.add(new RecommendRow(0, i, 0));
                for (int j = 0; j < rowCount; j++) {
                    rows.add(new RecommendRow(1, i, j * itemOfRow));
                }
                
                break;
                
            // Groups of type -1 are removed; any other type stays in sources but gets no rows.
            case -1:
                sources.remove(i);
                // step back so the item now at i is checked next
                i--;
                break;
            }
        }
    }
    
    @Override
    public int getViewTypeCount() {
        // Matches the two row types, 0 for titles and 1 for item rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Answers -1 when there are no rows or the position is out of range.
        return rows != null && position >= 0 && rows.size() > position ? rows.get(position).type : -1;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Needs rows to be non-null; getCount is 0 whenever it is null.
        RecommendRow row = rows.get(position);
        // index which recommend it is
        int index = row.index; 
        View view = null;
        
        switch(row.type) {
        case 0:
            RecommendTitleLineItemView top_item;
            if (convertView != null && convertView instanceof RecommendTitleLineItemView) {
                top_item = (RecommendTitleLineItemView) convertView;
            } else {
                top_item = (RecommendTitleLineItemView) LayoutInflater.from(context)
                        .inflate(R.layout.recommend_title_line_itemview, parent, false);
            }
            top_item.bind(sources.get(index), index);
            view = top_item;
            break;
        case 1:
            RecommendCommonItemView item;
            if (convertView != null && convertView instanceof RecommendCommonItemView) {
                item = (RecommendCommonItemView) convertView;
            } else {
                item = (RecommendCommonItemView) LayoutInflater.from(context)
                        .inflate(R.layout.recommend_common_itemview, parent, false);
            }
            item.bind(index, row.offset, sources.get(index));
            view = item;
            break;
        default:
            break;
        }
        return view;
    }
    
    public ResultInfo getSource(int index) {
        ResultInfo source = null;
        // Bounds-checked, so any index outside the pruned list, or a missing list, yields null.
        if (sources != null && index < sources.size() && index >= 0) {
            source = sources.get(index);
        }
        return source;
    }
}
