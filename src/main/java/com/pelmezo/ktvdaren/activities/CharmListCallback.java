/*
 * Network task that fetches the user's badge list as XML and shows the first badge's image.
 * onParse fills charms, or sets it to null on failure. onResponse reads what onParse left: it
 * takes only the first badge and posts a CharmDataRunnable with that badge's photo path to the
 * handler. A missing or empty list, and a timeout, show a network-error toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.UserBadgeXmlHandler;
import com.pelmezo.ktvdarenlib.model.UserBadge;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class CharmListCallback extends AbstractTask
{
    private ArrayList<UserBadge> charms;
    final CharmActivity activity;
    final Handler handler;
    
    CharmListCallback(CharmActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

    }

    @Override
    public void onResponse(byte[] bytes) {
        if(charms != null && charms.size()>0) {
            // If the first badge has no photo path, a load-failure toast is shown instead.
            if(charms.get(0).photo == null) {
                ToastUtils.showShort(activity, "加载数据失败！");
            } else {
                final String path = charms.get(0).photo;
                // The image load is posted to the handler rather than run here, so it runs on that
                // handler's thread.
                handler.post(new CharmDataRunnable(this, path));
            }
        } else {
            ToastUtils.showShort(activity, activity.getResources().getString(R.string.network_error));
        }
    }

    @Override
    public void onParse(byte[] data) {
        try {
            UserBadgeXmlHandler  handler = (UserBadgeXmlHandler) new XmlParser<UserBadgeXmlHandler>().parse(new UserBadgeXmlHandler(), data);
            if(charms == null)
                charms = new ArrayList<UserBadge>();
            else
                charms.clear();
            // Whatever the branch above did, charms ends up as the handler's list.
            charms = handler.getBadges();
            
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(activity, activity.getResources().getString(R.string.network_error));
            // Null makes onResponse show the network-error toast.
            charms = null;
        }
    }

    @Override
    public void onTimeout() {
        ToastUtils.showShort(activity, activity.getResources().getString(R.string.network_error));
    }
    
}
