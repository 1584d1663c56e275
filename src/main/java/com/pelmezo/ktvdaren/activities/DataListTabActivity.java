/*
 * Abstract base for an activity that shows a paged, pull-to-refresh list of TYPE items from a
 * remote service. onCreate sets the layout, finds the views and wires the list, footer and
 * adapter; subclasses supply the adapter, the service and method names, the query, the callback
 * and the data handling. loadData cancels the previous request, works out the page index from
 * requestMode (0 is the next page, 1 is the first page), adds any cached items and runs a
 * ServiceRequest. Its DataCallback parses the reply and then updates the adapter and footer.
 * Scrolling the last child to the bottom while the footer status is 0 starts a mode 0 load.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.ArrayListAdapter;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

public abstract class DataListTabActivity<TYPE>extends BasicActivity implements AbsListView.OnScrollListener{
    private LoadingDataProgress loadingProgress;
    /**
     * 加载数据任务
     */
    private Runnable reloadTask = new ListRefreshRunnable(this);    

    /** 指定每页读取项目个数 */
    protected int pageSize;
    /** 列表实例对象 */
    protected PullToRefreshListView listView;
    /** 下拉更多列表页脚对象 */
    protected ListFooterLoadView footerView;
    /** 列表内容适配器 */
    protected ArrayListAdapter<TYPE> adapter;
    
    /**
     * Handle of the request in flight, cancelled when loadData runs again.
     */
    private ServiceRequest.RequestHandle currentRequest = null;
    
    boolean refreshing = false;
    
    /**
     * Drops any pending reload before posting a new one 200 ms ahead, so bursts of calls become a
     * single run.
     */
    protected void scheduleReload(){
        Handler handler = CacheImageUtil.getMainHandler();
        handler.removeCallbacks(reloadTask);
        handler.postDelayed(reloadTask,200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks up its views, and initViews has to run
        // before initListView, which uses them.
        setContentView(R.layout.listview_activity);
        initViews();
        initListView();
    }
    
    private void initViews(){
    	listView = (PullToRefreshListView) findViewById(R.id.listview_listview);
    	loadingProgress = (LoadingDataProgress)findViewById(R.id.listview_loading);
    	loadingProgress.setVisibility(View.INVISIBLE);
    	// Inflated without a parent; it is added to the list in initListView.
    	footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
    }
    
    /**
     * Only shows the loading indicator; this method queues no load itself.
     */
    protected void initListView(){
    	listView.setTopHeadHeight(0);
        listView.setBottomFooterHeight(0);
        listView.setHeaderDividersEnabled(false);
        // Pull-to-refresh runs ListLoadRunnable.
        ListLoadRunnable task = new ListLoadRunnable(this);
        listView.setTask(task);
        View hintView = LayoutInflater.from(this).inflate(R.layout.list_header_hint,null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_hintview_height));
        hintView.setLayoutParams(params);
        listView.setPullnReleaseHintView(hintView);
        footerView.hideAll();
        footerView.setOnClickListener(new FooterLoadClickListener3(this));
        listView.addFooterView(footerView);
        // createAdapter is called once, here, and the adapter is used for the life of the
        // activity.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        if (loadingProgress != null)
        {
            loadingProgress.setEnable(true);
            loadingProgress.showLoading("移动练歌房", 0);
        }
    }
    
    /**
     * 加载数据
     * @param finishTask
     * @param requestMode
     */
    public void loadData(Runnable finishTask, int requestMode){
    	// Cancelled before the mode check, so an unknown mode still stops the request in flight.
    	if(null != currentRequest)
    	{
    		currentRequest.cancel();
    	}
    	int pageIndex;
    	switch (requestMode)
    	{
	    	case 0:
	    		// Next page after the stored items. Example: pageSize 20 with 45 items gives (45 +
	    		// 19) / 20 + 1 = 4, and 40 items gives 3.
	    		pageIndex = (adapter.getSize() + pageSize - 1) / pageSize + 1;
	    		break;
	    	case 1:
	    		pageIndex = 1;
	    		break;
	    	default:
	            return;
    	}
    	// Cached items are added on every call, before the request goes out; the default supplies
    	// none.
    	List<TYPE> cache = loadCachedItems();
    	if(null != cache)
    	{
    		adapter.addItems(cache);
    	}
    	String serviceName = getServiceName(requestMode);
    	String methodName = getMethodName(requestMode);
    	String requestParam = buildQuery(requestMode, pageIndex);
    	ServiceRequest service = new ServiceRequest(serviceName,methodName,requestParam, new Object[0]);
    	DataCallback callback = createCallback(finishTask, requestMode);
    	currentRequest = service.execute(callback);
    }
    
    /**
     * 查询服务器满足调用
     *
     */
    public abstract class DataCallback extends AbstractTask{
    	protected int totalCount = -1;
        protected List<TYPE> items;
        private int loadMode;
        private Runnable finishTask;
        
        public DataCallback(Runnable finishTask, int requestMode){
        	this.finishTask = finishTask;
        	loadMode = requestMode;
        }
        
        /**
         * Implementations are expected to set items and totalCount from the raw reply.
         */
        protected abstract void parseItems(byte[] data);
        
        @Override
        public void onResponse(byte[] data){
        	if ((items != null) && (items.size() > 0))
            {
                if (loadMode == 1) // 第一次进来或更新时
                {
                	adapter.setTotalCount(totalCount);
                	adapter.clearItems();
                	adapter.addItems(items);// 添加搜索到的第一页数据
                	adapter.notifyDataSetChanged();
                    if (footerView != null)
                    {
                        footerView.hideAll();
                    }
                }
                else if (loadMode == 0) // 上拉加载更多
                {
                    // The adapter holds the total count here. When adding this page
                    // would go past the total, the page is dropped and the footer shows no more.
                    if (adapter.getTotalCount() < adapter.getSize()+items.size())
                    {
                        if (footerView != null)
                        {
                            footerView.showNoMore();
                        }
                    }
                    else
                    {
                        // Example: total 50 with 30 shown and 20 arriving gives 50 < 50 as false,
                        // so the page is appended.
                        adapter.addItems(items);
                        if (footerView != null)
                        {
                            footerView.hideAll();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // After a load-more, a list scrolled exactly to the top is notified once more.
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    View child = listView.getChildAt(0);
                    int top = child.getTop();
                    if (firstVisiblePosition == 0 && top == 0)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else
            {
                // An empty first page counts as a network error unless totalCount is exactly 0;
                // the -1 default also takes the error path.
                if (loadMode == 1)
                {
                    if (totalCount != 0)
                    {
                        Log.d("#################", getClass().getName() + "  mTotalNum = " + totalCount);
                        ToastUtils.showShort(DataListTabActivity.this , getString(R.string.network_error));
                    }
                    else
                    {
                    	adapter.setTotalCount(0);
                    	adapter.clearItems();
                        adapter.notifyDataSetChanged();
                        ToastUtils.showShort(DataListTabActivity.this ,"当前无数据！");
                    }
                    footerView.hideAll();
                }
                else if (loadMode == 0)
                {
                    if (adapter.getTotalCount() == adapter.getSize())
                    {
                        // 显示查找到所有数据
                        footerView.showNoMore();
                    }
                    else
                    {
                        footerView.showFailed();
                    }
                }
            }
            // The loading indicator is hidden after every response, whichever branch ran.
            if (loadingProgress != null && loadingProgress.isLoadingEnabled())
            {
                loadingProgress.hideLoading();
            }
            if (finishTask != null)
            {
                // finishTask runs on the main thread only after the adapter and footer are
                // updated.
                Handler mainHandler = CacheImageUtil.getMainHandler();
                mainHandler.post(finishTask);
            }
        }

		@Override
		public void onParse(byte[] data) {
			// items is reset before parsing, but totalCount keeps any earlier value. handleData
			// runs only when items is non-empty or totalCount is 0 or more.
			items = null;
            parseItems(data);
            if ((items != null && items.size() > 0 )|| totalCount >= 0)
            {
            	handleData(data, loadMode);
                return;
            }
		}
        
		@Override
		public void onTimeout() {			
			// A timeout still posts finishTask. Load-more marks the footer as failed, while a
			// first-page load hides the footer and shows a timeout toast.
			Handler handler = CacheImageUtil.getMainHandler();
	    	if(null != finishTask)
	    	{
	    		handler.post(finishTask);
	    	}
	    	if(null != loadingProgress && loadingProgress.isLoadingEnabled())
	    	{
	    		loadingProgress.showLoadingBriefly("",0);
	    	}
	        if(loadMode == 0)
	        {
	        	footerView.showFailed();
	        }
	        else
	        {
	        	footerView.hideAll();
	        	ToastUtils.showShort(DataListTabActivity.this, getString(R.string.network_timeout));
	        	return;
	        }			
		}
    }
    
    public abstract void handleData(byte []data, int pageMode);
    
    public abstract String getMethodName(int pageMode);
    
    public abstract String getServiceName(int pageMode);
    
    
    public abstract String buildQuery(int requestMode, int pageIndex);
    
    public abstract DataCallback createCallback(Runnable finishTask,int requestMode);
    
    public abstract ArrayListAdapter<TYPE> createAdapter();
    
    /**
     * Default supplies no cache; subclasses can override it to fill the list before the server
     * replies.
     */
    protected List<TYPE> loadCachedItems()
    {
        return null;
    }
    
    @Override
    protected void onStackPush(int key){
    
    }

    @Override
    protected void onStackPop(int key){
    
    }

    @Override
    protected void onStackClear(int key){
    
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount){
        // Pages when the footer belongs to this list and the last child's bottom is at or below
        // the list's height. Example: list height 800 with a last child bottom of 800 qualifies.
        if (footerView.getParent() == listView && listView.getChildAt(listView.getChildCount() - 1).getBottom()>=listView.getHeight())
        {
            if (footerView.getStatus() == 0)
            {
                footerView.showLoading();
                loadData(null, 0);
            }
        }
        else if (footerView.getStatus() == 2
                || footerView.getStatus() == 3)
        {
            footerView.hideAll();
        }
    }
    
    @Override
    public void clearSelection(){
        // Restores the whole window view tree through BitmapViewHelper after the base handling.
        super.clearSelection();
        BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
    }

    @Override
    public void notifySelectionChanged(){
        // Recycles the whole window view tree through BitmapViewHelper after the base handling.
        super.notifySelectionChanged();
        BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
    }
}
