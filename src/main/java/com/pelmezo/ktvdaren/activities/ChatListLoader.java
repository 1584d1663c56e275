/*
 * Background thread that reads the stored conversations and drops those with an invalid or
 * unsupported chat form. It posts the remaining list to the activity's handler as message 1. When
 * startServices is set, it then sends IMService one update request for each conversation that
 * needs sync. The handler receives the same list object that this thread goes on reading for those
 * requests.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Message;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.IMTextSession;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.model.message.Playlist;

import java.util.Iterator;
import java.util.List;

class ChatListLoader extends Thread {
	 /**
     * 重新装载ChatList时是否需要更新服务器端Chat<p>
     * 默认等于{@link ChatListLoader#startServicesOnLoad}
     */
    boolean startServices;
	final IMChatsActivity activity;
	 /**
     * 重新装载ChatList时是否需要更新服务器端Chat
     */
    final boolean startServicesOnLoad;
	/**
	 * Both flags start equal. startServices can be changed afterwards, while startServicesOnLoad
	 * keeps the value given here.
	 */
	ChatListLoader(IMChatsActivity activity, boolean startServices) {
		super();
		this.activity = activity;
		startServicesOnLoad = startServices;
		this.startServices = startServices;
	}
	@Override
    public void run() {
        // The query is made with a null name. If it returns null, or the activity has no handler,
        // the run ends with nothing posted and no service started.
        List<ChatMessage> contacts = IMDatabaseHelper.getContactsByName(activity, null, 0.0, 0);
        if (contacts != null && activity.handler != null) {
            // 过滤掉无效的session，以及暂时不支持的类型（7、8）
            for (Iterator<ChatMessage> itr = contacts.iterator(); itr.hasNext();) {
                ChatMessage contact = itr.next();
                int chatForm = contact.getChatForm();
                if (contact == null || !MessageFactory2.isValidType(chatForm) || chatForm == 7
                        || chatForm == 8) {
                    // Removal goes through the iterator so the list can shrink while it is being
                    // walked.
                    itr.remove();
                }
            }
            // Any pending message 1 is removed first, so when loads overlap only the newest list
            // waits in the queue.
            activity.handler.removeMessages(1);
            Message msg = activity.handler.obtainMessage();
            msg.what = 1;
            msg.obj = contacts;
            activity.handler.sendMessage(msg);
            // 启动服务，以便更新最新的聊天显示
            if (startServices) {
                int chatCount = contacts.size();
                for (int i = 0; i < chatCount; i++) {
                    ChatMessage entity = contacts.get(i);
                    // Only entries whose needsSync returns true get a request, so a fully synced
                    // list starts no service.
                    if (entity.needsSync()) {
                        Intent intent = new Intent(activity, IMService.class);
                        intent.setAction(IMService.ACTION_UPDATE_CHAT_INFO);
                        int chatForm = entity.getChatForm();
                        intent.putExtra("chatForm", chatForm);
                        // The target id comes from a getter that depends on the form: forms 1 and
                        // 6 use getTargetId and form 2 uses the playlist title. Any other form
                        // sends no chatTargetId extra.
                        switch (chatForm) {
                        case 1:
                            intent.putExtra("chatTargetId", ((FamilyMessage)entity).getTargetId());
                            break;
                        case 2:
                            intent.putExtra("chatTargetId", ((Playlist)entity).getTitle());
                            break;
                        case 6:
                            intent.putExtra("chatTargetId", ((IMTextSession)entity).getTargetId());
                            break;
                        default:
                            break;
                        }
                        intent.putExtra("chatId", entity.getId());
                        activity.startService(intent);
                    }
                }
            }
        }
    }
}
