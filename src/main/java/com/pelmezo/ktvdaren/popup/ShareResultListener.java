/*
 * Receives the result of one share posted from ShareDialog. It toasts progress and outcome and
 * reports song shares for the signed-in user. It then passes every result to the dialog's
 * interceptor and dismisses the dialog.
 */
package com.pelmezo.ktvdaren.popup;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareResultListener implements SocializeListeners.SnsPostListener {
    final ShareDialog.ShareItemClickListener holder;
    final com.pelmezo.ktvdaren.util.ShareChannel callback;

    ShareResultListener(ShareDialog.ShareItemClickListener shareholder, com.pelmezo.ktvdaren.util.ShareChannel shareChannel) {
        super();
        holder = shareholder;
        callback = shareChannel;
    }

    @Override
    public void onStart()
    {
        holder.outer.showToast("分享中");
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity)
    {
        // Only status 200 counts as success.
        if(status == 200)
        {
            holder.outer.showToast("分享成功");
            UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(holder.outer.activity);
            if(userInfo != null)
            {
                int userId = userInfo.getUserid();
                // Only content whose getOrder is 0 is reported, and it is cast to SongInfo; other
                // orders report nothing.
                switch(holder.outer.shareContent.getOrder())
                {
                case 0:
                    {
                        SongInfo songInfo = (SongInfo) holder.outer.shareContent;
                        // platform.name() is the enum constant's name, sent as the platform label.
                        holder.outer.shareHelper.reportShare(holder.outer.activity, songInfo.getSongId(), userId, 0, platform.name());
                        break;
                    }
                default:
                    break;
                }
            }
        } else
        {
            Logger2.warn(holder.outer.tag, (new StringBuilder()).append("\u5206\u4EAB\u5931\u8D25:").append(status).toString());
            // Status 40000 is only logged; any other failure status is also toasted with the
            // status appended.
            if(status != 40000)
                holder.outer.showToast((new StringBuilder()).append("\u5206\u4EAB\u5931\u8D25:").append(status).toString());
        }
        // The interceptor sees every status, success or failure, before the dialog closes.
        if(holder.outer.interceptor != null)
            holder.outer.interceptor.onPlatformShare(callback, status, entity);
        if(holder.outer != null)
            holder.outer.dismiss();
    }
}
