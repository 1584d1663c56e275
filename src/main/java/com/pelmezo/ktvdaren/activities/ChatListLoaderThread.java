/*
 * Loads the chat list from IMDatabaseHelper on a background thread, drops null entries and entries
 * whose chat form MessageFactory2 rejects, and sends the filtered list to the activity's handler
 * as message 1. When pendingStartServices is set, it then starts IMService with
 * ACTION_UPDATE_CHAT_INFO for each remaining entry that reports needsInfoUpdate. Nothing is sent
 * or started if the query returns null or the activity has no handler.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Message;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;

import java.util.Iterator;
import java.util.List;

class ChatListLoaderThread extends Thread
{
	final MyFriendsSearchChatActivity activity;

	boolean pendingStartServices;

	final boolean startServices;

	ChatListLoaderThread(final MyFriendsSearchChatActivity activity, final boolean startService)
	{

		this.activity = activity;
		// Both flags start from the same argument; only pendingStartServices is read in run.
		this.startServices = pendingStartServices = startService;
	}

	@Override
	public void run()
	{
		final List<ChatMessage> chatMessages = IMDatabaseHelper.getContactsBySearch(activity, "2");
		if (chatMessages != null && activity.handler != null)
		{
			final Iterator<ChatMessage> iterator = chatMessages.iterator();
			while (iterator.hasNext())
			{
				final ChatMessage aMessage = iterator.next();
				if (!(aMessage != null && MessageFactory2.isValidType(aMessage.getChatForm())))
				{
					// 过滤非法的对话列表项
					iterator.remove();
				}
			}
			// Removing queued message 1 first drops a list still waiting from an earlier load, so
			// the handler gets the newest one.
			activity.handler.removeMessages(1);
			final Message msg = activity.handler.obtainMessage();
			msg.what = 1;
			msg.obj = chatMessages;
			activity.handler.sendMessage(msg);

			if (pendingStartServices)
			{

				// This runs after the filtering above, so the casts below only meet entries of
				// valid forms.
				final int count = chatMessages.size();
				for (int i = 0; i < count; i++)
				{

					final ChatMessage chatMessage = chatMessages.get(i);
					if (chatMessage.needsInfoUpdate())
					{
						final Intent intent = new Intent(activity, IMService.class);
						intent.setAction(IMService.ACTION_UPDATE_CHAT_INFO);
						intent.putExtra("chatForm", chatMessage.getChatForm());
						// Forms 1 and 6 send getTargetId and form 2 sends the title; any other
						// form gets no chatTargetId extra.
						switch (chatMessage.getChatForm())
						{
						case 1:
							intent.putExtra("chatTargetId", ((com.pelmezo.ktvdarenlib.model.message.IMTextSession) chatMessage).getTargetId());
							break;
						case 2:
							intent.putExtra("chatTargetId", ((com.pelmezo.ktvdarenlib.model.message.Playlist) chatMessage).getTitle());
							break;

						case 6:
							intent.putExtra("chatTargetId", ((com.pelmezo.ktvdarenlib.model.message.FamilyMessage) chatMessage).getTargetId());
							break;
						}
						intent.putExtra("chatId", chatMessage.getChatId());
						activity.startService(intent);
					}
				}
			}
		}
	}
}
