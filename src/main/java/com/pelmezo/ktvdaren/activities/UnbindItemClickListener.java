/*
 * Item click handler that toggles a share platform's binding. An already authenticated platform
 * gets a confirmation dialog whose positive button unbinds it through UnbindConfirmListener. An
 * unauthenticated platform is bound at once. Items that are null or have no platform are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.util.ShareChannel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

class UnbindItemClickListener implements AdapterView.OnItemClickListener
{

    final BindingSharePlatformActivity activity;

    UnbindItemClickListener(BindingSharePlatformActivity activity)
    {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id)
    {
        // The item is read from the list view's adapter by position and cast to ShareChannel.
        ShareChannel item = (ShareChannel) activity.platformListView
                .getAdapter().getItem(position);
        if (item != null)
        {
            SHARE_MEDIA platform = item.getPlatform();
            if (platform != null)
            {
                // Umeng's stored authorization for this platform decides which branch runs.
                boolean alreadyBind = OauthHelper.isAuthenticated(activity, platform);
                if (alreadyBind)
                {
                    // The message states that unbinding affects only sharing, not the account's
                    // link to that platform.
                    String msg = "确认要解除对" + item.getChannelName()
                            + "的绑定吗(只针对分享操作，对当前账号与"
                            + item.getChannelName() + "的账号绑定关系无影响)?";
                    ConfirmPwDialog dialog = new ConfirmPwDialog.ConfirmPwBuilder(
                            activity, new UnbindConfirmListener(this, platform))
                            .setTitle("提示").setMessage(msg).build();
                    dialog.show();
                }
                else
                {
                    activity.bindPlatform(platform);
                }
            }
        }

    }
}
