/*
 * Shows one chat message as a row with a rounded icon and a title. setItem uses the message title,
 * or "会话" when it has none. For the icon, message types 3, 4, 5 and 9 get a fixed drawable from
 * iconForType, and any other type shows the message's own icon or the default head image. When
 * that icon is not loaded yet, a HeadImageLoader loads it on a worker thread. Back on the UI
 * thread it cross-fades the icon in only if the view still holds a message with the same id. The
 * view tracks at most one loader at a time, in loadTask.
 */
package com.pelmezo.ktvdaren.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;

public class ChatshareItemView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;

    private ChatMessage item;
    /**
     * The background icon load for the current message, or null; applyResult sets it back to null
     * when the load finishes.
     */
    private HeadImageLoader loadTask;

    public ChatshareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are looked up only once, after inflation, so setItem must not run before
        // that or titleView and iconView are still null.
        iconView = (ImageView) findViewById(R.id.chat_share_icon);
        titleView = (TextView) findViewById(R.id.chat_share_title);
    }

    
    public void setItem(ChatMessage item){
        this.item = item;
        // A null message clears the title and shows the default head image but leaves a running
        // loader alone; its result is dropped later because applyResult checks item for null.
        if (item == null){
            showBitmap(null,false);
            titleView.setText("");
        }else{
            String title = item.getTitle();
            if (title == null || "".equals(title))
                titleView.setText("会话");
            else{
            	titleView.setText(title);
            }
            
            Bitmap icon = iconForType(getContext(), item.getType());
            if (icon != null){
                // 分享位置的类型不是用户，直接采用icon的图标作为显示
                showBitmap(icon,false);
            }else{
                // 如果分享的类型是用户，则尝试从当前的用户的头像
                Bitmap shareIcon = item.getIcon(getContext());
                if (shareIcon != null){
                    showBitmap(shareIcon,false);
                }else{
                    showBitmap(null,false);
                }
                
                // A cancelled AsyncTask does not run onPostExecute, so the older load can no
                // longer swap the icon or reset loadTask after the new one starts.
                if (!item.isIconLoaded() ){
                    // 尝试在后台加载用户的头像内容
                    if (loadTask != null){
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                    loadTask = new HeadImageLoader();
                    loadTask.startLoad(item);
                }

            }
        }
    }


    /**
     * Set while the default head image is on screen, so repeated null calls skip decoding and
     * rounding it again; any real bitmap clears it.
     */
    private boolean defaultIconShown = false;
    private void showBitmap(Bitmap bitmap , boolean animate){
        if (bitmap == null){
            if (!defaultIconShown){
                Bitmap defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.personalinfo_defaultheadimage_style2)).getBitmap();
                Bitmap roundedBitmap = BitmapUtils.roundCorners(defaultIcon, 0.2f);
                iconView.setImageBitmap(roundedBitmap);
                defaultIconShown = true;
            }
        }else{
            Bitmap roundedBitmap = BitmapUtils.roundCorners(bitmap, 0.2f);
            // Only icons coming back from the background loader animate; the cross-fade starts
            // from the current bitmap when the ImageView holds a BitmapDrawable, and from null
            // otherwise.
            if (animate){
                Drawable drawable = iconView.getDrawable();
                Bitmap old = drawable == null ? null : drawable instanceof BitmapDrawable==false ? null : ((BitmapDrawable) drawable).getBitmap();
                CacheImageUtil.crossFadeBitmaps(iconView, old, roundedBitmap);                
            }else{
                iconView.setImageBitmap(roundedBitmap);
            }
            defaultIconShown = false;
        }
    }
    
    /**
     * 根据位置分享的类型获取对应的图标
     */
    private static Bitmap iconForType(Context ctx , int type){
        Bitmap result = null;
        // Any type not listed returns null, which setItem takes as the cue to use the message's
        // own icon instead.
        switch(type){
        case 3: 
            result = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap(); 
            break;
        case 4: 
            result = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.im_icon_personal_notification)).getBitmap(); 
            break;
        case 5: 
            result = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.im_icon_friend_inviting)).getBitmap(); 
            break;
        case 9: 
            result = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.im_icon_footprints)).getBitmap(); 
            break;
        }
        return result;
    }
    
    class HeadImageLoader extends AsyncTask<ChatMessage, Void, Boolean>{

        /**
         * Id of the message this task loads, recorded in loadShareInfo so applyResult can tell
         * whether the row was rebound to another message in the meantime, as happens when list
         * rows are reused.
         */
        private int shareId;
        @Override
        protected Boolean doInBackground(ChatMessage... params) {
            return loadShareInfo(params);
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            applyResult(result);
        }

        protected Boolean loadShareInfo(ChatMessage... params){
            // With no argument or a null message the task reports failure and nothing new is
            // shown.
            if (params.length == 0 || params[0] == null)
                return false;
            
            shareId = params[0].getId();
            return params[0].loadIcon(getContext());
        }
        
        protected void applyResult(Boolean result){
            // Example: the task loads message 7, and the row is rebound to message 9 without this
            // task being cancelled; item.getId() is 9, not 7, so the loaded icon is not applied.
            if (result && item!=null && item.getId() == shareId){
                Bitmap bitmap = item.getIcon(getContext());
                if (bitmap != null){
                    showBitmap(bitmap, true);
                }
            }
            loadTask = null;
        }
        
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        void startLoad(ChatMessage item){
            try {
                // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread
                // pool executor lets several rows load their icons in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,item);
                else
                    execute(item);
            } catch (Exception e) {
                // A failure to start, such as executing the same task twice, is only printed, and
                // the row keeps the icon it already shows.
                e.printStackTrace();
            }
        }

    }
    

	
}
