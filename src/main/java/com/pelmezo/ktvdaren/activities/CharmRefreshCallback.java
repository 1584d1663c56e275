/*
 * Network task that loads a page of badge info for the charm list adapter. onParse keeps the
 * parsed badges and the total count. onResponse appends any badges to the activity's adapter,
 * notifies it, and posts the optional callback. On a timeout the callback is still posted, on the
 * main looper, and a timeout toast is shown.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.BadgeInfoHandler;
import com.pelmezo.ktvdarenlib.model.BadgeInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class CharmRefreshCallback extends AbstractTask {
    private ArrayList<BadgeInfo> items;
    /**
     * Total badge count from the last successful parse; it stays -1 until a parse succeeds.
     */
    private int total = -1;
    final Runnable callback;
    final CharmActivity.ListAdapter owner;
    
    CharmRefreshCallback(CharmActivity.ListAdapter parent, Runnable callback) {
        owner = parent;
        this.callback = callback;
    }
    
    @Override
    public void onResponse(byte[] bytes)
    {
        // Null or empty items leave the adapter unchanged, but the callback below still runs.
        if(items != null && items.size() >0)
        {
            owner.activity.adapter.addBadges(items);
            owner.activity.adapter.notifyDataSetChanged();
        }
        if(callback != null) {
            // new Handler() binds to the calling thread's looper, so the callback runs on the
            // thread that delivered the response.
            Handler handler = new Handler();
            handler.post(callback);
        }
    }

    @SuppressLint("ParserError")
    @Override
    public void onParse(byte[] chunk) {
        try
        {
            BadgeInfoHandler handler = (BadgeInfoHandler) new XmlParser<BadgeInfoHandler>().parse(new BadgeInfoHandler(), chunk);
            if(items == null)
                items = new ArrayList<BadgeInfo>();
            else
                items.clear();
            // Whatever the branch above did, items becomes the handler's list, and total takes the
            // handler's count.
            items = handler.getBadges();
            total = handler.getTotalCount();
        }  catch(Exception e)
        {
            // A parse failure leaves items and total as they were before this parse.
            e.printStackTrace();
            ToastUtils.showShort(owner.activity, "网络错误，加载数据失败！");
        }
    }

    @Override
    public void onTimeout() {
        Logger2.log(BaseAty.TAG, "网络超时");
        if(callback != null) {
            // The main looper is used explicitly, so the callback runs on the UI thread whichever
            // thread reports the timeout.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(callback);
        }
        ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(R.string.network_timeout));
    }
}
