/*
 * Click handler for the clear-conversation option in the chat info popup. It closes the popup,
 * shows a "clearing" progress window on the chat info activity, and starts a local data loader
 * that deletes the current session's conversation. ClearChatListener receives the loader result,
 * and ClearChatCallback receives the window's dispose event.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

class ClearConversationClickListener implements View.OnClickListener {
    final ChatInfoActivity.ChatInfoAdapter.ItemClickListener holder;
    final AnimatedPopup dialog;
    
    ClearConversationClickListener(ChatInfoActivity.ChatInfoAdapter.ItemClickListener holder, AnimatedPopup dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        holder.adapter.activity.popupWindow = new CommonPopupWindow(holder.adapter.activity);
        // The progress window is stored on the activity so that the clear callbacks can reach it
        // and dismiss it.
        holder.adapter.activity.popupWindow.showFor("正在清空,请稍后！", 500, 0, false, new ClearChatCallback(this));
        if(holder.adapter.activity.popupWindow != null) {
            holder.adapter.activity.popupWindow.showNow();
        }
        // The loader argument names the session as "SessionId:" followed by the id, e.g.
        // "SessionId:42".
        String currentSession = "SessionId:" + holder.adapter.activity.sessionId;
        LocalDataLoader<ChatMessage2> loader = new LocalDataLoader<ChatMessage2>(holder.adapter.activity, "LocalService_IM_DeleteConversation", currentSession);
        loader.execute(new ClearChatListener(this));
        
    }
}
